/*
 * Sets a TsplPreviewDialog's three injected fields from Dagger providers: the courier config
 * repository, the TSPL template engine and the agent settings manager. injectMembers draws one
 * value from each provider per call, in that order, and passes it to a static setter that assigns
 * the field directly. Callers that already hold the values can use the setters alone. The dialog's
 * background preview reads all three fields, so they must be set before its view is created.
 */
package com.obvito.logimaster.ui.waybill;

import com.obvito.logimaster.data.local.AgentSettingsManager;
import com.obvito.logimaster.data.repository.CourierConfigRepository;
import com.obvito.logimaster.printer.TsplTemplateEngine;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TsplPreviewDialog_MembersInjector implements MembersInjector<TsplPreviewDialog> {
  /**
   * Providers are stored instead of values, so each injectMembers call gets whatever the binding
   * supplies at that moment.
   */
  private final Provider<CourierConfigRepository> courierConfigRepoProvider;

  private final Provider<TsplTemplateEngine> tsplEngineProvider;

  private final Provider<AgentSettingsManager> agentSettingsManagerProvider;

  public TsplPreviewDialog_MembersInjector(Provider<CourierConfigRepository> courierConfigRepoProvider,
      Provider<TsplTemplateEngine> tsplEngineProvider,
      Provider<AgentSettingsManager> agentSettingsManagerProvider) {
    this.courierConfigRepoProvider = courierConfigRepoProvider;
    this.tsplEngineProvider = tsplEngineProvider;
    this.agentSettingsManagerProvider = agentSettingsManagerProvider;
  }

  public static MembersInjector<TsplPreviewDialog> create(
      Provider<CourierConfigRepository> courierConfigRepoProvider,
      Provider<TsplTemplateEngine> tsplEngineProvider,
      Provider<AgentSettingsManager> agentSettingsManagerProvider) {
    return new TsplPreviewDialog_MembersInjector(courierConfigRepoProvider, tsplEngineProvider, agentSettingsManagerProvider);
  }

  @Override
  public void injectMembers(TsplPreviewDialog instance) {
    injectCourierConfigRepo(instance, courierConfigRepoProvider.get());
    injectTsplEngine(instance, tsplEngineProvider.get());
    injectAgentSettingsManager(instance, agentSettingsManagerProvider.get());
  }

  public static void injectCourierConfigRepo(TsplPreviewDialog instance,
      CourierConfigRepository courierConfigRepo) {
    instance.courierConfigRepo = courierConfigRepo;
  }

  public static void injectTsplEngine(TsplPreviewDialog instance, TsplTemplateEngine tsplEngine) {
    instance.tsplEngine = tsplEngine;
  }

  public static void injectAgentSettingsManager(TsplPreviewDialog instance,
      AgentSettingsManager agentSettingsManager) {
    instance.agentSettingsManager = agentSettingsManager;
  }
}
