/*
 * Declares the single hook through which SingleEntryFragment receives its injected fields.
 */
package com.obvito.logimaster.ui.entry;

public interface SingleEntryFragment_GeneratedInjector {
  void injectSingleEntryFragment(SingleEntryFragment singleEntryFragment);
}
