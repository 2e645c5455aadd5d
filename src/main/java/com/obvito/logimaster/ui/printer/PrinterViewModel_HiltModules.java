/*
 * Registers PrinterViewModel with Hilt's view model lookup in two parts. KeyModule, in the
 * activity-retained component, adds the class to the key set, where the value true carries only
 * presence. BindsModule, in the view model component, maps the same class key to the
 * PrinterViewModel instance as a ViewModel, so both keys must name the same class.
 */
package com.obvito.logimaster.ui.printer;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PrinterViewModel_HiltModules {
  private PrinterViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PrinterViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(PrinterViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(PrinterViewModel vm);
  }
}
