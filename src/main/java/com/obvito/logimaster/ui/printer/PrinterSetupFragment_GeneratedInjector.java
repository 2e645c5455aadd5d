/*
 * Declares the one call that injects a PrinterSetupFragment's dependencies.
 */
package com.obvito.logimaster.ui.printer;

public interface PrinterSetupFragment_GeneratedInjector {
  void injectPrinterSetupFragment(PrinterSetupFragment printerSetupFragment);
}
