/*
 * Supplies WaybillRepository instances to Dagger. get() resolves the API service provider and
 * builds a new repository through newInstance on every call. create() only stores the provider.
 */
package com.obvito.logimaster.data.repository;

import com.obvito.logimaster.data.api.LogiMasterApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WaybillRepository_Factory implements Factory<WaybillRepository> {
  private final Provider<LogiMasterApiService> apiProvider;

  public WaybillRepository_Factory(Provider<LogiMasterApiService> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public WaybillRepository get() {
    return newInstance(apiProvider.get());
  }

  public static WaybillRepository_Factory create(Provider<LogiMasterApiService> apiProvider) {
    return new WaybillRepository_Factory(apiProvider);
  }

  public static WaybillRepository newInstance(LogiMasterApiService api) {
    return new WaybillRepository(api);
  }
}
