/*
 * Builds WaybillNumberService objects: get() asks the AgentSettingsManager provider and then the
 * OkHttpClient provider for a value on every call, and passes both to newInstance, which calls the
 * constructor.
 */
package com.obvito.logimaster.waybill;

import com.obvito.logimaster.data.local.AgentSettingsManager;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class WaybillNumberService_Factory implements Factory<WaybillNumberService> {
  private final Provider<AgentSettingsManager> agentSettingsProvider;

  private final Provider<OkHttpClient> httpClientProvider;

  public WaybillNumberService_Factory(Provider<AgentSettingsManager> agentSettingsProvider,
      Provider<OkHttpClient> httpClientProvider) {
    this.agentSettingsProvider = agentSettingsProvider;
    this.httpClientProvider = httpClientProvider;
  }

  @Override
  public WaybillNumberService get() {
    return newInstance(agentSettingsProvider.get(), httpClientProvider.get());
  }

  public static WaybillNumberService_Factory create(
      Provider<AgentSettingsManager> agentSettingsProvider,
      Provider<OkHttpClient> httpClientProvider) {
    return new WaybillNumberService_Factory(agentSettingsProvider, httpClientProvider);
  }

  /**
   * Arguments go to the constructor in the same order, settings first and HTTP client second;
   * newInstance adds no null checks of its own.
   */
  public static WaybillNumberService newInstance(AgentSettingsManager agentSettings,
      OkHttpClient httpClient) {
    return new WaybillNumberService(agentSettings, httpClient);
  }
}
