package com.obvito.logimaster.ui.excel;

import com.obvito.logimaster.data.api.LogiMasterApiService;
import com.obvito.logimaster.data.local.AgentSettingsManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.annotation.processing.Generated;
import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@Generated(
    value = "dagger.internal.codegen.ComponentProcessor",
    comments = "https://dagger.dev"
)
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ExcelImportViewModel_Factory implements Factory<ExcelImportViewModel> {
  private final Provider<LogiMasterApiService> apiServiceProvider;

  private final Provider<AgentSettingsManager> settingsManagerProvider;

  public ExcelImportViewModel_Factory(Provider<LogiMasterApiService> apiServiceProvider,
      Provider<AgentSettingsManager> settingsManagerProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.settingsManagerProvider = settingsManagerProvider;
  }

  @Override
  public ExcelImportViewModel get() {
    return newInstance(apiServiceProvider.get(), settingsManagerProvider.get());
  }

  public static ExcelImportViewModel_Factory create(
      Provider<LogiMasterApiService> apiServiceProvider,
      Provider<AgentSettingsManager> settingsManagerProvider) {
    return new ExcelImportViewModel_Factory(apiServiceProvider, settingsManagerProvider);
  }

  public static ExcelImportViewModel newInstance(LogiMasterApiService apiService,
      AgentSettingsManager settingsManager) {
    return new ExcelImportViewModel(apiService, settingsManager);
  }
}
