/*
 * Builds PrinterManager for Dagger. The factory holds one provider per constructor argument, and
 * get() takes a value from each and hands them to newInstance, which calls the constructor. That
 * constructor restores the saved printer type and address from AgentSettingsManager, so each new
 * instance starts from the stored connection choice. get() keeps no instance of its own and builds
 * a fresh PrinterManager on every call.
 */
package com.obvito.logimaster.printer;

import com.obvito.logimaster.data.local.AgentSettingsManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PrinterManager_Factory implements Factory<PrinterManager> {
  private final Provider<BluetoothPrinterManager> btPrinterProvider;

  private final Provider<UsbPrinterManager> usbPrinterProvider;

  private final Provider<WifiPrinterManager> wifiPrinterProvider;

  private final Provider<AgentSettingsManager> settingsProvider;

  private final Provider<TsplTemplateEngine> tsplEngineProvider;

  public PrinterManager_Factory(Provider<BluetoothPrinterManager> btPrinterProvider,
      Provider<UsbPrinterManager> usbPrinterProvider,
      Provider<WifiPrinterManager> wifiPrinterProvider,
      Provider<AgentSettingsManager> settingsProvider,
      Provider<TsplTemplateEngine> tsplEngineProvider) {
    this.btPrinterProvider = btPrinterProvider;
    this.usbPrinterProvider = usbPrinterProvider;
    this.wifiPrinterProvider = wifiPrinterProvider;
    this.settingsProvider = settingsProvider;
    this.tsplEngineProvider = tsplEngineProvider;
  }

  @Override
  public PrinterManager get() {
    // The providers are read only here, when a PrinterManager is requested, and in the
    // constructor's parameter order: Bluetooth, USB, WiFi, settings, then the TSPL engine.
    return newInstance(btPrinterProvider.get(), usbPrinterProvider.get(), wifiPrinterProvider.get(), settingsProvider.get(), tsplEngineProvider.get());
  }

  public static PrinterManager_Factory create(
      Provider<BluetoothPrinterManager> btPrinterProvider,
      Provider<UsbPrinterManager> usbPrinterProvider,
      Provider<WifiPrinterManager> wifiPrinterProvider,
      Provider<AgentSettingsManager> settingsProvider,
      Provider<TsplTemplateEngine> tsplEngineProvider) {
    return new PrinterManager_Factory(btPrinterProvider, usbPrinterProvider, wifiPrinterProvider, settingsProvider, tsplEngineProvider);
  }

  /**
   * Passes ready-made dependencies straight to the constructor, with no null check like the module
   * factories' checkNotNullFromProvides.
   */
  public static PrinterManager newInstance(BluetoothPrinterManager btPrinter,
      UsbPrinterManager usbPrinter, WifiPrinterManager wifiPrinter,
      AgentSettingsManager settings, TsplTemplateEngine tsplEngine) {
    return new PrinterManager(btPrinter, usbPrinter, wifiPrinter, settings, tsplEngine);
  }
}
