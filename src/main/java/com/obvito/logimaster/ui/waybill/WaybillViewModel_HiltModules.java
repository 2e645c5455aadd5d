/*
 * Registers WaybillViewModel for Hilt's view model lookup in two halves. BindsModule, in the
 * ViewModelComponent, puts the injected instance into the ViewModel map under the class key.
 * KeyModule, in the ActivityRetainedComponent, adds the same class key to the key set.
 */
package com.obvito.logimaster.ui.waybill;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class WaybillViewModel_HiltModules {
  /**
   * Private constructor; only the nested modules are used.
   */
  private WaybillViewModel_HiltModules() {
  }

  @Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(WaybillViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(WaybillViewModel vm);
  }

  @Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(WaybillViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
