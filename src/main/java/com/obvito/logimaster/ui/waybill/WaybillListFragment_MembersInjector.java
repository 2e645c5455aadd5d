/*
 * Sets the eight dependency fields of a WaybillListFragment that already exists, giving it its
 * printer, session, repository, waybill number, template and settings objects. The constructor and
 * create only store one provider per field, and nothing is fetched until injectMembers runs.
 * injectMembers then calls get() on each provider once and writes the result through the matching
 * static inject method. The fragment fields are assigned directly, so they must stay visible to
 * this package and must not be final.
 */
package com.obvito.logimaster.ui.waybill;

import com.obvito.logimaster.data.local.AgentSettingsManager;
import com.obvito.logimaster.data.local.SessionManager;
import com.obvito.logimaster.data.repository.AuthRepository;
import com.obvito.logimaster.data.repository.CourierConfigRepository;
import com.obvito.logimaster.data.repository.WaybillRepository;
import com.obvito.logimaster.printer.PrinterManager;
import com.obvito.logimaster.printer.TsplTemplateEngine;
import com.obvito.logimaster.waybill.WaybillNumberService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WaybillListFragment_MembersInjector implements MembersInjector<WaybillListFragment> {
  /**
   * One provider per injected field; each is kept for the injector's whole life and read again on
   * every injectMembers call.
   */
  private final Provider<PrinterManager> printerManagerProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<CourierConfigRepository> courierConfigRepoProvider;

  private final Provider<WaybillRepository> waybillRepositoryProvider;

  private final Provider<WaybillNumberService> waybillNumberServiceProvider;

  private final Provider<TsplTemplateEngine> tsplEngineProvider;

  private final Provider<AgentSettingsManager> agentSettingsManagerProvider;

  /**
   * Only stores the providers, so building the injector creates none of the services themselves.
   */
  public WaybillListFragment_MembersInjector(Provider<PrinterManager> printerManagerProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<CourierConfigRepository> courierConfigRepoProvider,
      Provider<WaybillRepository> waybillRepositoryProvider,
      Provider<WaybillNumberService> waybillNumberServiceProvider,
      Provider<TsplTemplateEngine> tsplEngineProvider,
      Provider<AgentSettingsManager> agentSettingsManagerProvider) {
    this.printerManagerProvider = printerManagerProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.courierConfigRepoProvider = courierConfigRepoProvider;
    this.waybillRepositoryProvider = waybillRepositoryProvider;
    this.waybillNumberServiceProvider = waybillNumberServiceProvider;
    this.tsplEngineProvider = tsplEngineProvider;
    this.agentSettingsManagerProvider = agentSettingsManagerProvider;
  }

  /**
   * Static entry point that does the same as the constructor and adds no checks, so a null
   * provider is only noticed when injectMembers calls get() on it.
   */
  public static MembersInjector<WaybillListFragment> create(
      Provider<PrinterManager> printerManagerProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<CourierConfigRepository> courierConfigRepoProvider,
      Provider<WaybillRepository> waybillRepositoryProvider,
      Provider<WaybillNumberService> waybillNumberServiceProvider,
      Provider<TsplTemplateEngine> tsplEngineProvider,
      Provider<AgentSettingsManager> agentSettingsManagerProvider) {
    return new WaybillListFragment_MembersInjector(printerManagerProvider, sessionManagerProvider, authRepositoryProvider, courierConfigRepoProvider, waybillRepositoryProvider, waybillNumberServiceProvider, tsplEngineProvider, agentSettingsManagerProvider);
  }

  /**
   * Every call asks each provider again, so injecting the same fragment twice may hand it new
   * objects or the same ones, depending on how each binding is scoped.
   */
  @Override
  public void injectMembers(WaybillListFragment instance) {
    // Fields are set one after another in declaration order; if a provider throws, the fields
    // before it are already replaced while the ones after it keep their earlier values.
    injectPrinterManager(instance, printerManagerProvider.get());
    injectSessionManager(instance, sessionManagerProvider.get());
    injectAuthRepository(instance, authRepositoryProvider.get());
    injectCourierConfigRepo(instance, courierConfigRepoProvider.get());
    injectWaybillRepository(instance, waybillRepositoryProvider.get());
    injectWaybillNumberService(instance, waybillNumberServiceProvider.get());
    injectTsplEngine(instance, tsplEngineProvider.get());
    injectAgentSettingsManager(instance, agentSettingsManagerProvider.get());
  }

  /**
   * Each static inject method writes one field with no null check, so a caller can set a single
   * dependency without going through the providers.
   */
  public static void injectPrinterManager(WaybillListFragment instance,
      PrinterManager printerManager) {
    instance.printerManager = printerManager;
  }

  public static void injectSessionManager(WaybillListFragment instance,
      SessionManager sessionManager) {
    instance.sessionManager = sessionManager;
  }

  public static void injectAuthRepository(WaybillListFragment instance,
      AuthRepository authRepository) {
    instance.authRepository = authRepository;
  }

  public static void injectCourierConfigRepo(WaybillListFragment instance,
      CourierConfigRepository courierConfigRepo) {
    instance.courierConfigRepo = courierConfigRepo;
  }

  public static void injectWaybillRepository(WaybillListFragment instance,
      WaybillRepository waybillRepository) {
    instance.waybillRepository = waybillRepository;
  }

  public static void injectWaybillNumberService(WaybillListFragment instance,
      WaybillNumberService waybillNumberService) {
    instance.waybillNumberService = waybillNumberService;
  }

  public static void injectTsplEngine(WaybillListFragment instance,
      TsplTemplateEngine tsplEngine) {
    instance.tsplEngine = tsplEngine;
  }

  public static void injectAgentSettingsManager(WaybillListFragment instance,
      AgentSettingsManager agentSettingsManager) {
    instance.agentSettingsManager = agentSettingsManager;
  }
}
