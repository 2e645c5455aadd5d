/*
 * Supplies an OkHttpClient to Dagger by passing a SessionManager from its provider to
 * AppModule.provideOkHttpClient. A null result is rejected with a NullPointerException before it
 * reaches any caller.
 */
package com.obvito.logimaster.di;

import com.obvito.logimaster.data.local.SessionManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class AppModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final AppModule module;

  private final Provider<SessionManager> sessionProvider;

  public AppModule_ProvideOkHttpClientFactory(AppModule module,
      Provider<SessionManager> sessionProvider) {
    this.module = module;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public OkHttpClient get() {
    // The session is fetched from its provider on every get(), not in the constructor, so the
    // provider is not used until a client is actually requested, and each call builds the client
    // again through the module.
    return provideOkHttpClient(module, sessionProvider.get());
  }

  public static AppModule_ProvideOkHttpClientFactory create(AppModule module,
      Provider<SessionManager> sessionProvider) {
    return new AppModule_ProvideOkHttpClientFactory(module, sessionProvider);
  }

  public static OkHttpClient provideOkHttpClient(AppModule instance, SessionManager session) {
    return Preconditions.checkNotNullFromProvides(instance.provideOkHttpClient(session));
  }
}
