package com.obvito.logimaster.ui.entry;

import com.obvito.logimaster.data.local.AgentSettingsManager;
import com.obvito.logimaster.data.repository.WaybillRepository;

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
public final class SingleEntryViewModel_Factory implements Factory<SingleEntryViewModel> {
  private final Provider<WaybillRepository> waybillRepositoryProvider;

  private final Provider<AgentSettingsManager> settingsManagerProvider;

  public SingleEntryViewModel_Factory(Provider<WaybillRepository> waybillRepositoryProvider,
      Provider<AgentSettingsManager> settingsManagerProvider) {
    this.waybillRepositoryProvider = waybillRepositoryProvider;
    this.settingsManagerProvider = settingsManagerProvider;
  }

  @Override
  public SingleEntryViewModel get() {
    return newInstance(waybillRepositoryProvider.get(), settingsManagerProvider.get());
  }

  public static SingleEntryViewModel_Factory create(
      Provider<WaybillRepository> waybillRepositoryProvider,
      Provider<AgentSettingsManager> settingsManagerProvider) {
    return new SingleEntryViewModel_Factory(waybillRepositoryProvider, settingsManagerProvider);
  }

  public static SingleEntryViewModel newInstance(WaybillRepository waybillRepository,
      AgentSettingsManager settingsManager) {
    return new SingleEntryViewModel(waybillRepository, settingsManager);
  }
}
