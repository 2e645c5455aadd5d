/*
 * Fills a PrinterSetupFragment's three injected fields from Dagger providers: the waybill number
 * service, the courier config repository and the printer manager. injectMembers asks each provider
 * for one value per call, in that order, and hands each value to a static setter that assigns the
 * field directly. Callers that already hold the values can use the static setters alone. The
 * fields have to be visible in this package for these writes to be legal, and they are set only
 * once injectMembers or the setters have run.
 */
package com.obvito.logimaster.ui.printer;

import com.obvito.logimaster.data.repository.CourierConfigRepository;
import com.obvito.logimaster.printer.PrinterManager;
import com.obvito.logimaster.waybill.WaybillNumberService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PrinterSetupFragment_MembersInjector implements MembersInjector<PrinterSetupFragment> {
  /**
   * Providers are kept instead of values, so each injectMembers call draws anew from them; whether
   * that yields a new or a shared object depends on the binding.
   */
  private final Provider<WaybillNumberService> waybillNumberServiceProvider;

  private final Provider<CourierConfigRepository> courierConfigRepositoryProvider;

  private final Provider<PrinterManager> printerManagerProvider;

  public PrinterSetupFragment_MembersInjector(
      Provider<WaybillNumberService> waybillNumberServiceProvider,
      Provider<CourierConfigRepository> courierConfigRepositoryProvider,
      Provider<PrinterManager> printerManagerProvider) {
    this.waybillNumberServiceProvider = waybillNumberServiceProvider;
    this.courierConfigRepositoryProvider = courierConfigRepositoryProvider;
    this.printerManagerProvider = printerManagerProvider;
  }

  public static MembersInjector<PrinterSetupFragment> create(
      Provider<WaybillNumberService> waybillNumberServiceProvider,
      Provider<CourierConfigRepository> courierConfigRepositoryProvider,
      Provider<PrinterManager> printerManagerProvider) {
    return new PrinterSetupFragment_MembersInjector(waybillNumberServiceProvider, courierConfigRepositoryProvider, printerManagerProvider);
  }

  @Override
  public void injectMembers(PrinterSetupFragment instance) {
    injectWaybillNumberService(instance, waybillNumberServiceProvider.get());
    injectCourierConfigRepository(instance, courierConfigRepositoryProvider.get());
    injectPrinterManager(instance, printerManagerProvider.get());
  }

  public static void injectWaybillNumberService(PrinterSetupFragment instance,
      WaybillNumberService waybillNumberService) {
    instance.waybillNumberService = waybillNumberService;
  }

  public static void injectCourierConfigRepository(PrinterSetupFragment instance,
      CourierConfigRepository courierConfigRepository) {
    instance.courierConfigRepository = courierConfigRepository;
  }

  public static void injectPrinterManager(PrinterSetupFragment instance,
      PrinterManager printerManager) {
    instance.printerManager = printerManager;
  }
}
