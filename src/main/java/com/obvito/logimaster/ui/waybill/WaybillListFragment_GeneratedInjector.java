/*
 * Declares the method through which Hilt injects WaybillListFragment's fields.
 */
package com.obvito.logimaster.ui.waybill;

public interface WaybillListFragment_GeneratedInjector {
  void injectWaybillListFragment(WaybillListFragment waybillListFragment);
}
