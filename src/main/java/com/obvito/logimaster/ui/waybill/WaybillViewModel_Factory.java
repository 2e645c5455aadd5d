/*
 * Creates WaybillViewModel objects: get() takes a WaybillRepository from the provider on every
 * call and passes it to newInstance, so each call builds a fresh view model.
 */
package com.obvito.logimaster.ui.waybill;

import com.obvito.logimaster.data.repository.WaybillRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WaybillViewModel_Factory implements Factory<WaybillViewModel> {
  private final Provider<WaybillRepository> repositoryProvider;

  public WaybillViewModel_Factory(Provider<WaybillRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public WaybillViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static WaybillViewModel_Factory create(Provider<WaybillRepository> repositoryProvider) {
    return new WaybillViewModel_Factory(repositoryProvider);
  }

  /**
   * Calls the constructor directly, for callers that already hold a repository.
   */
  public static WaybillViewModel newInstance(WaybillRepository repository) {
    return new WaybillViewModel(repository);
  }
}
