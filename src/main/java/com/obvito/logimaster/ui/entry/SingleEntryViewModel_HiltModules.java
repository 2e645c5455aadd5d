/*
 * Registers SingleEntryViewModel with Hilt in two parts. One module binds the instance into the
 * ViewModel map, and the other publishes its class key so the ViewModel can be supplied through
 * Hilt.
 */
package com.obvito.logimaster.ui.entry;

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

public final class SingleEntryViewModel_HiltModules {
  private SingleEntryViewModel_HiltModules() {
  }

  @Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Adds the injected instance to the ViewModel map, keyed lazily by class, within the ViewModel
     * component.
     */
    @Binds
    @IntoMap
    @LazyClassKey(SingleEntryViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(SingleEntryViewModel vm);
  }

  @Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The returned value is only a marker; the key entry in the activity-retained key set is what
     * matters.
     */
    @Provides
    @IntoMap
    @LazyClassKey(SingleEntryViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
