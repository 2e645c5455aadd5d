/*
 * Builds PrinterViewModel instances for Dagger from six providers: printer manager, agent
 * settings, API service, TSPL template engine, courier config repository and session manager.
 * create wraps the providers in a factory, and each get() then draws one value from every provider
 * and passes them to newInstance, which calls the view model constructor. newInstance takes plain
 * values, so code that already holds the dependencies can build a view model without providers.
 */
package com.obvito.logimaster.ui.printer;

import com.obvito.logimaster.data.api.LogiMasterApiService;
import com.obvito.logimaster.data.local.AgentSettingsManager;
import com.obvito.logimaster.data.local.SessionManager;
import com.obvito.logimaster.data.repository.CourierConfigRepository;
import com.obvito.logimaster.printer.PrinterManager;
import com.obvito.logimaster.printer.TsplTemplateEngine;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PrinterViewModel_Factory implements Factory<PrinterViewModel> {
  /**
   * Held for the factory's whole lifetime and read again on every get(), so no dependency is
   * cached here.
   */
  private final Provider<PrinterManager> printerManagerProvider;

  private final Provider<AgentSettingsManager> settingsProvider;

  private final Provider<LogiMasterApiService> apiServiceProvider;

  private final Provider<TsplTemplateEngine> tsplEngineProvider;

  private final Provider<CourierConfigRepository> courierConfigRepoProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public PrinterViewModel_Factory(Provider<PrinterManager> printerManagerProvider,
      Provider<AgentSettingsManager> settingsProvider,
      Provider<LogiMasterApiService> apiServiceProvider,
      Provider<TsplTemplateEngine> tsplEngineProvider,
      Provider<CourierConfigRepository> courierConfigRepoProvider,
      Provider<SessionManager> sessionManagerProvider) {
    this.printerManagerProvider = printerManagerProvider;
    this.settingsProvider = settingsProvider;
    this.apiServiceProvider = apiServiceProvider;
    this.tsplEngineProvider = tsplEngineProvider;
    this.courierConfigRepoProvider = courierConfigRepoProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public PrinterViewModel get() {
    // Arguments follow the constructor's parameter order; adding or reordering a constructor
    // parameter means changing this call, create, the fields and newInstance together.
    return newInstance(printerManagerProvider.get(), settingsProvider.get(), apiServiceProvider.get(), tsplEngineProvider.get(), courierConfigRepoProvider.get(), sessionManagerProvider.get());
  }

  /**
   * Does the same as the constructor; both exist so callers can use either.
   */
  public static PrinterViewModel_Factory create(
      Provider<PrinterManager> printerManagerProvider,
      Provider<AgentSettingsManager> settingsProvider,
      Provider<LogiMasterApiService> apiServiceProvider,
      Provider<TsplTemplateEngine> tsplEngineProvider,
      Provider<CourierConfigRepository> courierConfigRepoProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new PrinterViewModel_Factory(printerManagerProvider, settingsProvider, apiServiceProvider, tsplEngineProvider, courierConfigRepoProvider, sessionManagerProvider);
  }

  /**
   * Does no null checks or caching; each call makes a new view model.
   */
  public static PrinterViewModel newInstance(PrinterManager printerManager,
      AgentSettingsManager settings, LogiMasterApiService apiService, TsplTemplateEngine tsplEngine,
      CourierConfigRepository courierConfigRepo, SessionManager sessionManager) {
    return new PrinterViewModel(printerManager, settings, apiService, tsplEngine, courierConfigRepo, sessionManager);
  }
}
