/*
 * Single-method interface through which the fragment component injects MainHomeFragment.
 */
package com.obvito.logimaster.ui.main;

public interface MainHomeFragment_GeneratedInjector {
  void injectMainHomeFragment(MainHomeFragment mainHomeFragment);
}
