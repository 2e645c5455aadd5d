/*
 * Fills SingleEntryFragment's eight @Inject fields for Dagger. Each dependency is held as a
 * Provider. injectMembers calls get() on each provider once and passes the result to a static
 * setter, which assigns the fragment's package-private field. The static setters can also be
 * called on their own, and create builds an instance from the same providers as the constructor.
 */
package com.obvito.logimaster.ui.entry;

import com.obvito.logimaster.data.local.AgentSettingsManager;
import com.obvito.logimaster.data.local.SessionManager;
import com.obvito.logimaster.data.repository.AuthRepository;
import com.obvito.logimaster.data.repository.CourierConfigRepository;
import com.obvito.logimaster.data.repository.WaybillRepository;
import com.obvito.logimaster.printer.PrinterManager;
import com.obvito.logimaster.printer.TsplTemplateEngine;
import com.obvito.logimaster.waybill.WaybillNumberService;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

/**
 * Implements Dagger's MembersInjector, whose injectMembers sets fields on an existing object
 * rather than constructing it.
 */
public final class SingleEntryFragment_MembersInjector implements MembersInjector<SingleEntryFragment> {
  /**
   * Providers are stored unresolved; whether get() returns a shared or a fresh instance depends on
   * how each binding is scoped, not on this class.
   */
  private final Provider<AgentSettingsManager> agentSettingsManagerProvider;

  private final Provider<PrinterManager> printerManagerProvider;

  private final Provider<CourierConfigRepository> courierConfigRepoProvider;

  private final Provider<WaybillNumberService> waybillNumberServiceProvider;

  private final Provider<TsplTemplateEngine> tsplEngineProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<WaybillRepository> waybillRepositoryProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  /**
   * Only stores the providers; nothing is resolved until injectMembers runs.
   */
  public SingleEntryFragment_MembersInjector(
      Provider<AgentSettingsManager> agentSettingsManagerProvider,
      Provider<PrinterManager> printerManagerProvider,
      Provider<CourierConfigRepository> courierConfigRepoProvider,
      Provider<WaybillNumberService> waybillNumberServiceProvider,
      Provider<TsplTemplateEngine> tsplEngineProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<WaybillRepository> waybillRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider) {
    this.agentSettingsManagerProvider = agentSettingsManagerProvider;
    this.printerManagerProvider = printerManagerProvider;
    this.courierConfigRepoProvider = courierConfigRepoProvider;
    this.waybillNumberServiceProvider = waybillNumberServiceProvider;
    this.tsplEngineProvider = tsplEngineProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.waybillRepositoryProvider = waybillRepositoryProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  /**
   * Static factory equivalent to the constructor, taking the providers in the same order; every
   * parameter has a different type, so a misordered call does not type-check.
   */
  public static MembersInjector<SingleEntryFragment> create(
      Provider<AgentSettingsManager> agentSettingsManagerProvider,
      Provider<PrinterManager> printerManagerProvider,
      Provider<CourierConfigRepository> courierConfigRepoProvider,
      Provider<WaybillNumberService> waybillNumberServiceProvider,
      Provider<TsplTemplateEngine> tsplEngineProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<WaybillRepository> waybillRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new SingleEntryFragment_MembersInjector(agentSettingsManagerProvider, printerManagerProvider, courierConfigRepoProvider, waybillNumberServiceProvider, tsplEngineProvider, authRepositoryProvider, waybillRepositoryProvider, sessionManagerProvider);
  }

  @Override
  public void injectMembers(SingleEntryFragment instance) {
    // Each field is resolved and assigned in turn, once per injectMembers call, and no setter
    // reads another field, so their order carries no dependency.
    injectAgentSettingsManager(instance, agentSettingsManagerProvider.get());
    injectPrinterManager(instance, printerManagerProvider.get());
    injectCourierConfigRepo(instance, courierConfigRepoProvider.get());
    injectWaybillNumberService(instance, waybillNumberServiceProvider.get());
    injectTsplEngine(instance, tsplEngineProvider.get());
    injectAuthRepository(instance, authRepositoryProvider.get());
    injectWaybillRepository(instance, waybillRepositoryProvider.get());
    injectSessionManager(instance, sessionManagerProvider.get());
  }

  @InjectedFieldSignature("com.obvito.logimaster.ui.entry.SingleEntryFragment.agentSettingsManager")
  public static void injectAgentSettingsManager(SingleEntryFragment instance,
      AgentSettingsManager agentSettingsManager) {
    instance.agentSettingsManager = agentSettingsManager;
  }

  @InjectedFieldSignature("com.obvito.logimaster.ui.entry.SingleEntryFragment.printerManager")
  public static void injectPrinterManager(SingleEntryFragment instance,
      PrinterManager printerManager) {
    instance.printerManager = printerManager;
  }

  @InjectedFieldSignature("com.obvito.logimaster.ui.entry.SingleEntryFragment.courierConfigRepo")
  public static void injectCourierConfigRepo(SingleEntryFragment instance,
      CourierConfigRepository courierConfigRepo) {
    instance.courierConfigRepo = courierConfigRepo;
  }

  @InjectedFieldSignature("com.obvito.logimaster.ui.entry.SingleEntryFragment.waybillNumberService")
  public static void injectWaybillNumberService(SingleEntryFragment instance,
      WaybillNumberService waybillNumberService) {
    instance.waybillNumberService = waybillNumberService;
  }

  @InjectedFieldSignature("com.obvito.logimaster.ui.entry.SingleEntryFragment.tsplEngine")
  public static void injectTsplEngine(SingleEntryFragment instance, TsplTemplateEngine tsplEngine) {
    instance.tsplEngine = tsplEngine;
  }

  @InjectedFieldSignature("com.obvito.logimaster.ui.entry.SingleEntryFragment.authRepository")
  public static void injectAuthRepository(SingleEntryFragment instance,
      AuthRepository authRepository) {
    instance.authRepository = authRepository;
  }

  @InjectedFieldSignature("com.obvito.logimaster.ui.entry.SingleEntryFragment.waybillRepository")
  public static void injectWaybillRepository(SingleEntryFragment instance,
      WaybillRepository waybillRepository) {
    instance.waybillRepository = waybillRepository;
  }

  /**
   * The quick print button reads sessionManager's quota, so this field must be set before any
   * click handler can run.
   */
  @InjectedFieldSignature("com.obvito.logimaster.ui.entry.SingleEntryFragment.sessionManager")
  public static void injectSessionManager(SingleEntryFragment instance,
      SessionManager sessionManager) {
    instance.sessionManager = sessionManager;
  }
}
