/*
 * Makes ExcelImportViewModel available to Hilt. BindsModule places the injected instance in the
 * ViewModel map, and KeyModule records its class key so Hilt's ViewModel factory will create it.
 */
package com.obvito.logimaster.ui.excel;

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

public final class ExcelImportViewModel_HiltModules {
  private ExcelImportViewModel_HiltModules() {
  }

  @Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Binds the constructor-injected ViewModel into the map under a lazily resolved class key.
     */
    @Binds
    @IntoMap
    @LazyClassKey(ExcelImportViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(ExcelImportViewModel vm);
  }

  @Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Only the key's presence in the key set is used; the true value just fills the map entry.
     */
    @Provides
    @IntoMap
    @LazyClassKey(ExcelImportViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
