/*
 * Supplies a UsbPrinterManager to Dagger by calling AppModule.provideUsbPrinter, through get() on
 * an instance or through the static method given the module.
 */
package com.obvito.logimaster.di;

import com.obvito.logimaster.printer.UsbPrinterManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideUsbPrinterFactory implements Factory<UsbPrinterManager> {
  private final AppModule module;

  public AppModule_ProvideUsbPrinterFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public UsbPrinterManager get() {
    return provideUsbPrinter(module);
  }

  public static AppModule_ProvideUsbPrinterFactory create(AppModule module) {
    return new AppModule_ProvideUsbPrinterFactory(module);
  }

  public static UsbPrinterManager provideUsbPrinter(AppModule instance) {
    // A null from the module method throws a NullPointerException here; each call reaches the
    // module again, with no caching.
    return Preconditions.checkNotNullFromProvides(instance.provideUsbPrinter());
  }
}
