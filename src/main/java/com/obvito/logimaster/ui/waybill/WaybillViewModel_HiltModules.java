package com.obvito.logimaster.ui.waybill;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class WaybillViewModel_HiltModules {
  private WaybillViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Puts WaybillViewModel into the ViewModel map under its class key. The lazy key is the class
     * name, which avoids loading the class early.
     */
    @Binds
    @IntoMap
    @LazyClassKey(WaybillViewModel.class)
    public abstract ViewModel binds(WaybillViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The true entry under the same key records that this ViewModel is present.
     */
    @Provides
    @IntoMap
    @LazyClassKey(WaybillViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
