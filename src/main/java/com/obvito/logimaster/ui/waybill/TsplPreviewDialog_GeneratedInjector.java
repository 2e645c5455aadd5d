/*
 * Declares the one call that injects a TsplPreviewDialog's dependencies.
 */
package com.obvito.logimaster.ui.waybill;

public interface TsplPreviewDialog_GeneratedInjector {
  void injectTsplPreviewDialog(TsplPreviewDialog tsplPreviewDialog);
}
