package com.obvito.logimaster.data.local;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory: every get() builds a new AgentSettingsManager over the same preferences file;
 * singleton scoping is applied elsewhere.
 */
public final class AgentSettingsManager_Factory implements Factory<AgentSettingsManager> {
  private final Provider<Context> contextProvider;

  public AgentSettingsManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AgentSettingsManager get() {
    // The context is taken from the provider on each call, not held from construction.
    return newInstance(contextProvider.get());
  }

  public static AgentSettingsManager_Factory create(Provider<Context> contextProvider) {
    return new AgentSettingsManager_Factory(contextProvider);
  }

  /**
   * Static entry point, so generated component code can build an instance without creating a
   * factory object.
   */
  public static AgentSettingsManager newInstance(Context context) {
    return new AgentSettingsManager(context);
  }
}
