/*
 * Supplies the KeyModule key-set entry as a Boolean by delegating to KeyModule.provide, which
 * returns true.
 */
package com.obvito.logimaster.ui.printer;

import dagger.internal.Factory;

public final class PrinterViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PrinterViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PrinterViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holds one shared factory, created on the first create() call because a nested class is
   * initialized only when first used.
   */
  private static final class InstanceHolder {
    private static final PrinterViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PrinterViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
