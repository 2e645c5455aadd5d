/*
 * Declares the entry point through which the fragment-scoped component fills the injected fields
 * of a WaybillDetailFragment, by one method that takes that fragment.
 */
package com.obvito.logimaster.ui.waybill;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
@SuppressWarnings({"unchecked", "rawtypes", "KotlinInternal", "KotlinInternalInJava", "cast", "deprecation", "nullness:initialization.field.uninitialized"})
public interface WaybillDetailFragment_GeneratedInjector {
  void injectWaybillDetailFragment(WaybillDetailFragment waybillDetailFragment);
}
