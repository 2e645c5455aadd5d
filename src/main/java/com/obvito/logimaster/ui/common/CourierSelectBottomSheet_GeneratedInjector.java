package com.obvito.logimaster.ui.common;

/**
 * Hilt entry point through which the generated base class injects this bottom sheet.
 */
public interface CourierSelectBottomSheet_GeneratedInjector {
  /**
   * Called by inject(), which lets it run only once per instance.
   */
  void injectCourierSelectBottomSheet(CourierSelectBottomSheet courierSelectBottomSheet);
}
