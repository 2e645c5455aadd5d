/*
 * Adapts AppModule.provideApiService to Dagger's Factory interface: get() pulls the context and
 * client from their providers and passes them, with the module, to the static provideApiService
 * helper. That helper calls the module method and returns its result after a null check.
 */
package com.obvito.logimaster.di;

import android.content.Context;

import com.obvito.logimaster.data.api.LogiMasterApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

/**
 * Dagger factory for LogiMasterApiService. The application context and the OkHttpClient are
 * resolved through their providers on every get() call.
 */
public final class AppModule_ProvideApiServiceFactory implements Factory<LogiMasterApiService> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  private final Provider<OkHttpClient> clientProvider;

  public AppModule_ProvideApiServiceFactory(AppModule module, Provider<Context> contextProvider,
      Provider<OkHttpClient> clientProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.clientProvider = clientProvider;
  }

  @Override
  public LogiMasterApiService get() {
    // No caching in this class: each call makes the module build a new Retrofit instance and
    // service.
    return provideApiService(module, contextProvider.get(), clientProvider.get());
  }

  public static AppModule_ProvideApiServiceFactory create(AppModule module,
      Provider<Context> contextProvider, Provider<OkHttpClient> clientProvider) {
    return new AppModule_ProvideApiServiceFactory(module, contextProvider, clientProvider);
  }

  public static LogiMasterApiService provideApiService(AppModule instance, Context context,
      OkHttpClient client) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideApiService(context, client));
  }
}
