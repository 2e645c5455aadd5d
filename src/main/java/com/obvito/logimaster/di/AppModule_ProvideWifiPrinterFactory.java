/*
 * Supplies a WifiPrinterManager to Dagger by calling AppModule.provideWifiPrinter, through get()
 * on an instance or through the static method given the module.
 */
package com.obvito.logimaster.di;

import com.obvito.logimaster.printer.WifiPrinterManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideWifiPrinterFactory implements Factory<WifiPrinterManager> {
  private final AppModule module;

  public AppModule_ProvideWifiPrinterFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public WifiPrinterManager get() {
    return provideWifiPrinter(module);
  }

  public static AppModule_ProvideWifiPrinterFactory create(AppModule module) {
    return new AppModule_ProvideWifiPrinterFactory(module);
  }

  public static WifiPrinterManager provideWifiPrinter(AppModule instance) {
    // A null from the module method throws a NullPointerException here; each call reaches the
    // module again, with no caching done by this factory.
    return Preconditions.checkNotNullFromProvides(instance.provideWifiPrinter());
  }
}
