package com.obvito.logimaster.data.local;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory: every get() builds a new SessionManager over the same preferences file;
 * singleton scoping is applied elsewhere.
 */
public final class SessionManager_Factory implements Factory<SessionManager> {
  private final Provider<Context> contextProvider;

  public SessionManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SessionManager get() {
    // The context is taken from the provider on every call. This factory keeps no instance of its
    // own.
    return newInstance(contextProvider.get());
  }

  public static SessionManager_Factory create(Provider<Context> contextProvider) {
    return new SessionManager_Factory(contextProvider);
  }

  /**
   * Static entry point, so generated component code can build an instance without a factory
   * object.
   */
  public static SessionManager newInstance(Context context) {
    return new SessionManager(context);
  }
}
