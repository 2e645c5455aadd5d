/*
 * Supplies a BluetoothPrinterManager to Dagger by calling AppModule.provideBtPrinter, either
 * through get() on a factory that holds the module or through the static method given the module
 * directly.
 */
package com.obvito.logimaster.di;

import com.obvito.logimaster.printer.BluetoothPrinterManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideBtPrinterFactory implements Factory<BluetoothPrinterManager> {
  private final AppModule module;

  public AppModule_ProvideBtPrinterFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public BluetoothPrinterManager get() {
    return provideBtPrinter(module);
  }

  public static AppModule_ProvideBtPrinterFactory create(AppModule module) {
    return new AppModule_ProvideBtPrinterFactory(module);
  }

  public static BluetoothPrinterManager provideBtPrinter(AppModule instance) {
    // A null from the module method fails here with a NullPointerException instead of being
    // injected; nothing is cached, so each get() calls the module again.
    return Preconditions.checkNotNullFromProvides(instance.provideBtPrinter());
  }
}
