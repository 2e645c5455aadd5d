/*
 * Supplies AuthRepository instances to Dagger. get() pulls the API service and session manager
 * from their providers and passes them to the constructor through newInstance, so every get() call
 * builds a new repository. create() only stores the two providers; it does not resolve them.
 */
package com.obvito.logimaster.data.repository;

import com.obvito.logimaster.data.api.LogiMasterApiService;
import com.obvito.logimaster.data.local.SessionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthRepository_Factory implements Factory<AuthRepository> {
  private final Provider<LogiMasterApiService> apiProvider;

  private final Provider<SessionManager> sessionProvider;

  public AuthRepository_Factory(Provider<LogiMasterApiService> apiProvider,
      Provider<SessionManager> sessionProvider) {
    this.apiProvider = apiProvider;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public AuthRepository get() {
    return newInstance(apiProvider.get(), sessionProvider.get());
  }

  public static AuthRepository_Factory create(Provider<LogiMasterApiService> apiProvider,
      Provider<SessionManager> sessionProvider) {
    return new AuthRepository_Factory(apiProvider, sessionProvider);
  }

  public static AuthRepository newInstance(LogiMasterApiService api, SessionManager session) {
    return new AuthRepository(api, session);
  }
}
