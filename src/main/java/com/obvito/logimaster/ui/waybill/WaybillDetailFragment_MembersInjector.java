/*
 * Fills the eight injected fields of WaybillDetailFragment. It keeps one provider per dependency,
 * and injectMembers asks each provider for an instance and assigns it through a static helper, one
 * field per helper. The helpers write directly into the fragment's package-visible fields, so this
 * class must stay in the same package and the fields must keep the names recorded in their
 * annotations. The fragment's dependencies are null until injectMembers has run.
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
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class WaybillDetailFragment_MembersInjector implements MembersInjector<WaybillDetailFragment> {
  // Provider fields are final and set once by the constructor; get is called only at injection
  // time, so each injection takes whatever instance the provider hands out at that moment.
  private final Provider<PrinterManager> printerManagerProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<CourierConfigRepository> courierConfigRepoProvider;

  private final Provider<WaybillRepository> waybillRepositoryProvider;

  private final Provider<WaybillNumberService> waybillNumberServiceProvider;

  private final Provider<TsplTemplateEngine> tsplEngineProvider;

  private final Provider<AgentSettingsManager> agentSettingsManagerProvider;

  // Takes the providers in the same order in which the fragment declares its fields.
  public WaybillDetailFragment_MembersInjector(Provider<PrinterManager> printerManagerProvider,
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

  // Static factory with the constructor's parameter order, returning the result typed as the
  // MembersInjector interface.
  public static MembersInjector<WaybillDetailFragment> create(
      Provider<PrinterManager> printerManagerProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<CourierConfigRepository> courierConfigRepoProvider,
      Provider<WaybillRepository> waybillRepositoryProvider,
      Provider<WaybillNumberService> waybillNumberServiceProvider,
      Provider<TsplTemplateEngine> tsplEngineProvider,
      Provider<AgentSettingsManager> agentSettingsManagerProvider) {
    return new WaybillDetailFragment_MembersInjector(printerManagerProvider, sessionManagerProvider, authRepositoryProvider, courierConfigRepoProvider, waybillRepositoryProvider, waybillNumberServiceProvider, tsplEngineProvider, agentSettingsManagerProvider);
  }

  // Assigns all eight fields, requesting each instance in field order; a provider that throws
  // stops the injection and leaves the later fields unassigned.
  @Override
  public void injectMembers(WaybillDetailFragment instance) {
    injectPrinterManager(instance, printerManagerProvider.get());
    injectSessionManager(instance, sessionManagerProvider.get());
    injectAuthRepository(instance, authRepositoryProvider.get());
    injectCourierConfigRepo(instance, courierConfigRepoProvider.get());
    injectWaybillRepository(instance, waybillRepositoryProvider.get());
    injectWaybillNumberService(instance, waybillNumberServiceProvider.get());
    injectTsplEngine(instance, tsplEngineProvider.get());
    injectAgentSettingsManager(instance, agentSettingsManagerProvider.get());
  }

  // Each inject helper sets exactly one field and can be called on its own; the annotation names
  // the field it writes.
  @InjectedFieldSignature("com.obvito.logimaster.ui.waybill.WaybillDetailFragment.printerManager")
  public static void injectPrinterManager(WaybillDetailFragment instance,
      PrinterManager printerManager) {
    instance.printerManager = printerManager;
  }

  @InjectedFieldSignature("com.obvito.logimaster.ui.waybill.WaybillDetailFragment.sessionManager")
  public static void injectSessionManager(WaybillDetailFragment instance,
      SessionManager sessionManager) {
    instance.sessionManager = sessionManager;
  }

  @InjectedFieldSignature("com.obvito.logimaster.ui.waybill.WaybillDetailFragment.authRepository")
  public static void injectAuthRepository(WaybillDetailFragment instance,
      AuthRepository authRepository) {
    instance.authRepository = authRepository;
  }

  @InjectedFieldSignature("com.obvito.logimaster.ui.waybill.WaybillDetailFragment.courierConfigRepo")
  public static void injectCourierConfigRepo(WaybillDetailFragment instance,
      CourierConfigRepository courierConfigRepo) {
    instance.courierConfigRepo = courierConfigRepo;
  }

  @InjectedFieldSignature("com.obvito.logimaster.ui.waybill.WaybillDetailFragment.waybillRepository")
  public static void injectWaybillRepository(WaybillDetailFragment instance,
      WaybillRepository waybillRepository) {
    instance.waybillRepository = waybillRepository;
  }

  @InjectedFieldSignature("com.obvito.logimaster.ui.waybill.WaybillDetailFragment.waybillNumberService")
  public static void injectWaybillNumberService(WaybillDetailFragment instance,
      WaybillNumberService waybillNumberService) {
    instance.waybillNumberService = waybillNumberService;
  }

  @InjectedFieldSignature("com.obvito.logimaster.ui.waybill.WaybillDetailFragment.tsplEngine")
  public static void injectTsplEngine(WaybillDetailFragment instance,
      TsplTemplateEngine tsplEngine) {
    instance.tsplEngine = tsplEngine;
  }

  @InjectedFieldSignature("com.obvito.logimaster.ui.waybill.WaybillDetailFragment.agentSettingsManager")
  public static void injectAgentSettingsManager(WaybillDetailFragment instance,
      AgentSettingsManager agentSettingsManager) {
    instance.agentSettingsManager = agentSettingsManager;
  }
}
