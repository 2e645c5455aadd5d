/*
 * Fills the agentSettingsManager field of a CourierSelectBottomSheet; injectMembers takes a value
 * from the provider on each call and passes it to the static setter, which writes the field
 * directly.
 */
package com.obvito.logimaster.ui.common;

import com.obvito.logimaster.data.local.AgentSettingsManager;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class CourierSelectBottomSheet_MembersInjector implements MembersInjector<CourierSelectBottomSheet> {
  /**
   * Consulted once per injectMembers call, not when the injector is built.
   */
  private final Provider<AgentSettingsManager> agentSettingsManagerProvider;

  public CourierSelectBottomSheet_MembersInjector(
      Provider<AgentSettingsManager> agentSettingsManagerProvider) {
    this.agentSettingsManagerProvider = agentSettingsManagerProvider;
  }

  public static MembersInjector<CourierSelectBottomSheet> create(
      Provider<AgentSettingsManager> agentSettingsManagerProvider) {
    return new CourierSelectBottomSheet_MembersInjector(agentSettingsManagerProvider);
  }

  @Override
  public void injectMembers(CourierSelectBottomSheet instance) {
    injectAgentSettingsManager(instance, agentSettingsManagerProvider.get());
  }

  @InjectedFieldSignature("com.obvito.logimaster.ui.common.CourierSelectBottomSheet.agentSettingsManager")
  public static void injectAgentSettingsManager(CourierSelectBottomSheet instance,
      AgentSettingsManager agentSettingsManager) {
    // A direct field write, possible because the field has no access modifier and this class
    // shares its package.
    instance.agentSettingsManager = agentSettingsManager;
  }
}
