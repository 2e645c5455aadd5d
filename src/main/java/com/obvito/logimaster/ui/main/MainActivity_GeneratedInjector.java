package com.obvito.logimaster.ui.main;

/**
 * Hilt entry point through which the generated base class injects this activity.
 */
public interface MainActivity_GeneratedInjector {
  /**
   * Implemented by the generated component; inject() casts the component to this type.
   */
  void injectMainActivity(MainActivity mainActivity);
}
