/*
 * Hilt's generated fragment component implements this entry point; its single method performs
 * member injection on an ExcelImportFragment.
 */
package com.obvito.logimaster.ui.excel;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = ExcelImportFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface ExcelImportFragment_GeneratedInjector {
  void injectExcelImportFragment(ExcelImportFragment excelImportFragment);
}
