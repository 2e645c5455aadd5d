/*
 * Entry point that Hilt_AccountFragment casts its component to for injecting AccountFragment.
 */
package com.obvito.logimaster.ui.main;

public interface AccountFragment_GeneratedInjector {
  void injectAccountFragment(AccountFragment accountFragment);
}
