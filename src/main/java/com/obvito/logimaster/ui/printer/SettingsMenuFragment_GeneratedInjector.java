/*
 * Declares the one call that injects a SettingsMenuFragment's dependencies.
 */
package com.obvito.logimaster.ui.printer;

public interface SettingsMenuFragment_GeneratedInjector {
  void injectSettingsMenuFragment(SettingsMenuFragment settingsMenuFragment);
}
