/*
 * Exposes KeyModule's boolean as a Factory: get() and provide() both forward to KeyModule.provide,
 * and create hands back one shared instance.
 */
package com.obvito.logimaster.ui.waybill;

import dagger.internal.Factory;

public final class WaybillViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static WaybillViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return WaybillViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this holder class, and with it INSTANCE, only once, on the first call to
   * create.
   */
  private static final class InstanceHolder {
    private static final WaybillViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new WaybillViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
