/*
 * Supplies CourierConfigRepository instances to Dagger. get() resolves the application Context and
 * the OkHttpClient from their providers and builds a new repository through newInstance. Each
 * build runs the constructor's cache-directory setup again. create() only stores the providers; it
 * does not resolve them.
 */
package com.obvito.logimaster.data.repository;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class CourierConfigRepository_Factory implements Factory<CourierConfigRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<OkHttpClient> httpClientProvider;

  public CourierConfigRepository_Factory(Provider<Context> contextProvider,
      Provider<OkHttpClient> httpClientProvider) {
    this.contextProvider = contextProvider;
    this.httpClientProvider = httpClientProvider;
  }

  @Override
  public CourierConfigRepository get() {
    return newInstance(contextProvider.get(), httpClientProvider.get());
  }

  public static CourierConfigRepository_Factory create(Provider<Context> contextProvider,
      Provider<OkHttpClient> httpClientProvider) {
    return new CourierConfigRepository_Factory(contextProvider, httpClientProvider);
  }

  public static CourierConfigRepository newInstance(Context context, OkHttpClient httpClient) {
    return new CourierConfigRepository(context, httpClient);
  }
}
