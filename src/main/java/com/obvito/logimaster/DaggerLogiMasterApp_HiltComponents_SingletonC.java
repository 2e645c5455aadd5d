/*
 * Builds the app's dependency graph as nested component classes. The singleton component owns one
 * lazily created instance of each app-wide service. The activity-retained, activity, fragment,
 * view-model, view and service components are made on demand through their builders, and each
 * keeps references only to the parents it needs. Fragments get their fields from members injectors
 * fed by the singleton providers, while view models come from a class-keyed map of factories built
 * from those same providers. Every shared object sits behind a DoubleCheck provider in
 * SingletonCImpl, so all consumers in a process see the same instance.
 */
package com.obvito.logimaster;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.obvito.logimaster.data.api.LogiMasterApiService;
import com.obvito.logimaster.data.local.AgentSettingsManager;
import com.obvito.logimaster.data.local.AgentSettingsManager_Factory;
import com.obvito.logimaster.data.local.SessionManager;
import com.obvito.logimaster.data.local.SessionManager_Factory;
import com.obvito.logimaster.data.repository.AuthRepository;
import com.obvito.logimaster.data.repository.AuthRepository_Factory;
import com.obvito.logimaster.data.repository.CourierConfigRepository;
import com.obvito.logimaster.data.repository.CourierConfigRepository_Factory;
import com.obvito.logimaster.data.repository.WaybillRepository;
import com.obvito.logimaster.data.repository.WaybillRepository_Factory;
import com.obvito.logimaster.di.AppModule;
import com.obvito.logimaster.di.AppModule_ProvideApiServiceFactory;
import com.obvito.logimaster.di.AppModule_ProvideBtPrinterFactory;
import com.obvito.logimaster.di.AppModule_ProvideOkHttpClientFactory;
import com.obvito.logimaster.di.AppModule_ProvideTsplEngineFactory;
import com.obvito.logimaster.di.AppModule_ProvideUsbPrinterFactory;
import com.obvito.logimaster.di.AppModule_ProvideWifiPrinterFactory;
import com.obvito.logimaster.printer.BluetoothPrinterManager;
import com.obvito.logimaster.printer.PrinterManager;
import com.obvito.logimaster.printer.PrinterManager_Factory;
import com.obvito.logimaster.printer.TsplTemplateEngine;
import com.obvito.logimaster.printer.UsbPrinterManager;
import com.obvito.logimaster.printer.WifiPrinterManager;
import com.obvito.logimaster.ui.common.CourierSelectBottomSheet;
import com.obvito.logimaster.ui.common.CourierSelectBottomSheet_MembersInjector;
import com.obvito.logimaster.ui.entry.SingleEntryFragment;
import com.obvito.logimaster.ui.entry.SingleEntryFragment_MembersInjector;
import com.obvito.logimaster.ui.entry.SingleEntryViewModel;
import com.obvito.logimaster.ui.entry.SingleEntryViewModel_Factory;
import com.obvito.logimaster.ui.entry.SingleEntryViewModel_HiltModules_KeyModule_ProvideFactory;
import com.obvito.logimaster.ui.excel.ExcelImportFragment;
import com.obvito.logimaster.ui.excel.ExcelImportViewModel;
import com.obvito.logimaster.ui.excel.ExcelImportViewModel_Factory;
import com.obvito.logimaster.ui.excel.ExcelImportViewModel_HiltModules_KeyModule_ProvideFactory;
import com.obvito.logimaster.ui.login.LoginActivity;
import com.obvito.logimaster.ui.login.LoginViewModel;
import com.obvito.logimaster.ui.login.LoginViewModel_Factory;
import com.obvito.logimaster.ui.login.LoginViewModel_HiltModules_KeyModule_ProvideFactory;
import com.obvito.logimaster.ui.main.AccountFragment;
import com.obvito.logimaster.ui.main.AccountFragment_MembersInjector;
import com.obvito.logimaster.ui.main.MainActivity;
import com.obvito.logimaster.ui.main.MainHomeFragment;
import com.obvito.logimaster.ui.printer.PrinterSetupFragment;
import com.obvito.logimaster.ui.printer.PrinterSetupFragment_MembersInjector;
import com.obvito.logimaster.ui.printer.PrinterViewModel;
import com.obvito.logimaster.ui.printer.PrinterViewModel_Factory;
import com.obvito.logimaster.ui.printer.PrinterViewModel_HiltModules_KeyModule_ProvideFactory;
import com.obvito.logimaster.ui.printer.SettingsMenuFragment;
import com.obvito.logimaster.ui.waybill.TsplPreviewDialog;
import com.obvito.logimaster.ui.waybill.TsplPreviewDialog_MembersInjector;
import com.obvito.logimaster.ui.waybill.WaybillDetailFragment;
import com.obvito.logimaster.ui.waybill.WaybillDetailFragment_MembersInjector;
import com.obvito.logimaster.ui.waybill.WaybillListFragment;
import com.obvito.logimaster.ui.waybill.WaybillListFragment_MembersInjector;
import com.obvito.logimaster.ui.waybill.WaybillViewModel;
import com.obvito.logimaster.ui.waybill.WaybillViewModel_Factory;
import com.obvito.logimaster.ui.waybill.WaybillViewModel_HiltModules_KeyModule_ProvideFactory;
import com.obvito.logimaster.waybill.WaybillNumberService;
import com.obvito.logimaster.waybill.WaybillNumberService_Factory;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

/**
 * The app's Dagger component, written in the shape Dagger generates for
 * LogiMasterApp_HiltComponents (annotation processing is off in this build). Singleton bindings
 * are held through DoubleCheck; every object is built by its existing _Factory and every field is
 * set by its existing _MembersInjector.
 */
public final class DaggerLogiMasterApp_HiltComponents_SingletonC {
  /**
   * Private so the class is never instantiated; builder() is the only entry point.
   */
  private DaggerLogiMasterApp_HiltComponents_SingletonC() {
  }

  /**
   * Each call returns a fresh Builder, so two separate builds produce two unrelated graphs with
   * separate singletons.
   */
  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    /**
     * Optional: build() falls back to a default module when none was set.
     */
    private AppModule appModule;

    /**
     * Required: it is the only source of the Context that SessionManager, AgentSettingsManager,
     * the API service and CourierConfigRepository are built from.
     */
    private ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    public Builder appModule(AppModule appModule) {
      // Passing null throws NullPointerException here, at the call site, rather than failing later
      // inside build().
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    public LogiMasterApp_HiltComponents.SingletonC build() {
      // An explicitly supplied module wins; otherwise the no-argument AppModule is used.
      if (appModule == null) {
        this.appModule = new AppModule();
      }
      // Throws IllegalStateException when the context module was never set, so a component cannot
      // exist without an application context.
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      // The SingletonCImpl constructor wires every provider at once but creates no service until
      // the first get() on it.
      return new SingletonCImpl(appModule, applicationContextModule);
    }
  }

  /**
   * Created by SingletonCImpl.retainedComponentBuilder with a reference to the singleton, so the
   * retained component and everything below it reach the same shared providers.
   */
  private static final class ActivityRetainedCBuilder implements LogiMasterApp_HiltComponents.ActivityRetainedC.Builder {
    private final SingletonCImpl singletonCImpl;

    private SavedStateHandleHolder savedStateHandleHolder;

    private ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ActivityRetainedComponentBuilder savedStateHandleHolder(SavedStateHandleHolder savedStateHandleHolder) {
      this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
      return this;
    }

    @Override
    public LogiMasterApp_HiltComponents.ActivityRetainedC build() {
      // The holder must be supplied before build(), or this throws IllegalStateException.
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      return new ActivityRetainedCImpl(singletonCImpl);
    }
  }

  /**
   * Carries both parents so the ActivityCImpl it builds can pass the singleton on to its fragment
   * and view-model builders.
   */
  private static final class ActivityCBuilder implements LogiMasterApp_HiltComponents.ActivityC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private Activity activity;

    private ActivityCBuilder(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ActivityComponentBuilder activity(Activity activity) {
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public LogiMasterApp_HiltComponents.ActivityC build() {
      // build() throws IllegalStateException unless activity(...) was called first with a non-null
      // value.
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl);
    }
  }

  /**
   * Keeps the activity component so that fragments can reuse its view-model factory setup.
   */
  private static final class FragmentCBuilder implements LogiMasterApp_HiltComponents.FragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityCImpl activityCImpl;

    private Fragment fragment;

    private FragmentCBuilder(SingletonCImpl singletonCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public FragmentComponentBuilder fragment(Fragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public LogiMasterApp_HiltComponents.FragmentC build() {
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(singletonCImpl, activityCImpl);
    }
  }

  /**
   * Needs no parent reference because the view component it builds has no bindings.
   */
  private static final class ViewWithFragmentCBuilder implements LogiMasterApp_HiltComponents.ViewWithFragmentC.Builder {
    private View view;

    @Override
    public ViewWithFragmentComponentBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public LogiMasterApp_HiltComponents.ViewWithFragmentC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewWithFragmentCImpl();
    }
  }

  private static final class ViewCBuilder implements LogiMasterApp_HiltComponents.ViewC.Builder {
    private View view;

    @Override
    public ViewComponentBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public LogiMasterApp_HiltComponents.ViewC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewCImpl();
    }
  }

  /**
   * Both savedStateHandle and viewModelLifecycle must be set before build(). The resulting
   * component reads its dependencies only from the singleton.
   */
  private static final class ViewModelCBuilder implements LogiMasterApp_HiltComponents.ViewModelC.Builder {
    private final SingletonCImpl singletonCImpl;

    private SavedStateHandle savedStateHandle;

    private ViewModelLifecycle viewModelLifecycle;

    private ViewModelCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ViewModelComponentBuilder savedStateHandle(SavedStateHandle handle) {
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelComponentBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    @Override
    public LogiMasterApp_HiltComponents.ViewModelC build() {
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      return new ViewModelCImpl(singletonCImpl);
    }
  }

  /**
   * Service components have no bindings here, so this builder keeps no parent reference.
   */
  private static final class ServiceCBuilder implements LogiMasterApp_HiltComponents.ServiceC.Builder {
    private Service service;

    @Override
    public ServiceComponentBuilder service(Service service) {
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public LogiMasterApp_HiltComponents.ServiceC build() {
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl();
    }
  }

  /**
   * Empty: there are no bindings or inject methods for views attached to fragments.
   */
  private static final class ViewWithFragmentCImpl extends LogiMasterApp_HiltComponents.ViewWithFragmentC {
  }

  /**
   * Injects fragments and dialogs. Every field value comes from a singleton provider, so two
   * screens receive the same SessionManager, PrinterManager and other services.
   */
  private static final class FragmentCImpl extends LogiMasterApp_HiltComponents.FragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityCImpl activityCImpl;

    private FragmentCImpl(SingletonCImpl singletonCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Delegating to the host activity means a fragment's Hilt view models use the same key set
      // and the same singleton providers as that activity.
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      // Returns a new builder on each call; the component it produces holds nothing.
      return new ViewWithFragmentCBuilder();
    }

    @Override
    public void injectCourierSelectBottomSheet(CourierSelectBottomSheet courierSelectBottomSheet) {
      // get() on a DoubleCheck provider returns the single cached instance and creates it only on
      // the first call.
      CourierSelectBottomSheet_MembersInjector.injectAgentSettingsManager(courierSelectBottomSheet, singletonCImpl.agentSettingsManagerProvider.get());
    }

    @Override
    public void injectSingleEntryFragment(SingleEntryFragment singleEntryFragment) {
      // The first get() of a provider also builds, through its factory, any service it needs. For
      // example, if nothing exists yet, printerManagerProvider.get() on the next line creates the
      // Bluetooth, USB and Wi-Fi managers and the template engine, while it reuses the
      // AgentSettingsManager fetched on this line.
      SingleEntryFragment_MembersInjector.injectAgentSettingsManager(singleEntryFragment, singletonCImpl.agentSettingsManagerProvider.get());
      SingleEntryFragment_MembersInjector.injectPrinterManager(singleEntryFragment, singletonCImpl.printerManagerProvider.get());
      SingleEntryFragment_MembersInjector.injectCourierConfigRepo(singleEntryFragment, singletonCImpl.courierConfigRepositoryProvider.get());
      SingleEntryFragment_MembersInjector.injectWaybillNumberService(singleEntryFragment, singletonCImpl.waybillNumberServiceProvider.get());
      SingleEntryFragment_MembersInjector.injectTsplEngine(singleEntryFragment, singletonCImpl.tsplEngineProvider.get());
      SingleEntryFragment_MembersInjector.injectAuthRepository(singleEntryFragment, singletonCImpl.authRepositoryProvider.get());
      SingleEntryFragment_MembersInjector.injectWaybillRepository(singleEntryFragment, singletonCImpl.waybillRepositoryProvider.get());
      SingleEntryFragment_MembersInjector.injectSessionManager(singleEntryFragment, singletonCImpl.sessionManagerProvider.get());
    }

    @Override
    public void injectExcelImportFragment(ExcelImportFragment excelImportFragment) {
    }

    @Override
    public void injectAccountFragment(AccountFragment accountFragment) {
      // AuthRepository was itself built with this same SessionManager instance, so the repository
      // and the fragment share one session object.
      AccountFragment_MembersInjector.injectAuthRepository(accountFragment, singletonCImpl.authRepositoryProvider.get());
      AccountFragment_MembersInjector.injectSessionManager(accountFragment, singletonCImpl.sessionManagerProvider.get());
    }

    @Override
    public void injectMainHomeFragment(MainHomeFragment mainHomeFragment) {
    }

    @Override
    public void injectPrinterSetupFragment(PrinterSetupFragment printerSetupFragment) {
      // This PrinterManager is the same instance that the list, detail and entry screens receive.
      PrinterSetupFragment_MembersInjector.injectWaybillNumberService(printerSetupFragment, singletonCImpl.waybillNumberServiceProvider.get());
      PrinterSetupFragment_MembersInjector.injectCourierConfigRepository(printerSetupFragment, singletonCImpl.courierConfigRepositoryProvider.get());
      PrinterSetupFragment_MembersInjector.injectPrinterManager(printerSetupFragment, singletonCImpl.printerManagerProvider.get());
    }

    @Override
    public void injectSettingsMenuFragment(SettingsMenuFragment settingsMenuFragment) {
    }

    @Override
    public void injectTsplPreviewDialog(TsplPreviewDialog tsplPreviewDialog) {
      TsplPreviewDialog_MembersInjector.injectCourierConfigRepo(tsplPreviewDialog, singletonCImpl.courierConfigRepositoryProvider.get());
      TsplPreviewDialog_MembersInjector.injectTsplEngine(tsplPreviewDialog, singletonCImpl.tsplEngineProvider.get());
      TsplPreviewDialog_MembersInjector.injectAgentSettingsManager(tsplPreviewDialog, singletonCImpl.agentSettingsManagerProvider.get());
    }

    @Override
    public void injectWaybillDetailFragment(WaybillDetailFragment waybillDetailFragment) {
      // Receives the same eight services as WaybillListFragment below, in a different order. The
      // order has no effect because every get() returns a shared instance.
      WaybillDetailFragment_MembersInjector.injectPrinterManager(waybillDetailFragment, singletonCImpl.printerManagerProvider.get());
      WaybillDetailFragment_MembersInjector.injectSessionManager(waybillDetailFragment, singletonCImpl.sessionManagerProvider.get());
      WaybillDetailFragment_MembersInjector.injectAuthRepository(waybillDetailFragment, singletonCImpl.authRepositoryProvider.get());
      WaybillDetailFragment_MembersInjector.injectCourierConfigRepo(waybillDetailFragment, singletonCImpl.courierConfigRepositoryProvider.get());
      WaybillDetailFragment_MembersInjector.injectWaybillRepository(waybillDetailFragment, singletonCImpl.waybillRepositoryProvider.get());
      WaybillDetailFragment_MembersInjector.injectWaybillNumberService(waybillDetailFragment, singletonCImpl.waybillNumberServiceProvider.get());
      WaybillDetailFragment_MembersInjector.injectTsplEngine(waybillDetailFragment, singletonCImpl.tsplEngineProvider.get());
      WaybillDetailFragment_MembersInjector.injectAgentSettingsManager(waybillDetailFragment, singletonCImpl.agentSettingsManagerProvider.get());
    }

    @Override
    public void injectWaybillListFragment(WaybillListFragment waybillListFragment) {
      WaybillListFragment_MembersInjector.injectPrinterManager(waybillListFragment, singletonCImpl.printerManagerProvider.get());
      WaybillListFragment_MembersInjector.injectSessionManager(waybillListFragment, singletonCImpl.sessionManagerProvider.get());
      WaybillListFragment_MembersInjector.injectAuthRepository(waybillListFragment, singletonCImpl.authRepositoryProvider.get());
      WaybillListFragment_MembersInjector.injectCourierConfigRepo(waybillListFragment, singletonCImpl.courierConfigRepositoryProvider.get());
      WaybillListFragment_MembersInjector.injectWaybillRepository(waybillListFragment, singletonCImpl.waybillRepositoryProvider.get());
      WaybillListFragment_MembersInjector.injectWaybillNumberService(waybillListFragment, singletonCImpl.waybillNumberServiceProvider.get());
      WaybillListFragment_MembersInjector.injectTsplEngine(waybillListFragment, singletonCImpl.tsplEngineProvider.get());
      WaybillListFragment_MembersInjector.injectAgentSettingsManager(waybillListFragment, singletonCImpl.agentSettingsManagerProvider.get());
    }
  }

  private static final class ViewCImpl extends LogiMasterApp_HiltComponents.ViewC {
  }

  /**
   * Built once per activity. It owns no bindings of its own and passes the singleton down to the
   * fragment and view-model builders it creates.
   */
  private static final class ActivityCImpl extends LogiMasterApp_HiltComponents.ActivityC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private ActivityCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public void injectLoginActivity(LoginActivity loginActivity) {
    }

    @Override
    public void injectMainActivity(MainActivity mainActivity) {
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Returns a new factory-factory on every call, pairing the key set below with a fresh
      // ViewModelCBuilder. That builder later creates a ViewModelCImpl whenever a Hilt view model
      // is requested.
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(singletonCImpl));
    }

    /**
     * The key set of the ViewModel map: a class listed here is created by the Hilt factory, any
     * other class by the default factory.
     */
    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
      // Capacity 5 matches the five puts. Each class listed here also needs an entry under the
      // same key in ViewModelCImpl.getHiltViewModelMap, or there is no provider to create it.
      return MapBuilder.<Class<?>, Boolean>newMapBuilder(5)
          .put(ExcelImportViewModel.class, ExcelImportViewModel_HiltModules_KeyModule_ProvideFactory.provide())
          .put(LoginViewModel.class, LoginViewModel_HiltModules_KeyModule_ProvideFactory.provide())
          .put(PrinterViewModel.class, PrinterViewModel_HiltModules_KeyModule_ProvideFactory.provide())
          .put(SingleEntryViewModel.class, SingleEntryViewModel_HiltModules_KeyModule_ProvideFactory.provide())
          .put(WaybillViewModel.class, WaybillViewModel_HiltModules_KeyModule_ProvideFactory.provide())
          .build();
    }

    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      // Same builder type that getHiltInternalFactoryFactory uses, again bound only to the
      // singleton.
      return new ViewModelCBuilder(singletonCImpl);
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      // Passes this so the fragment component can reach getHiltInternalFactoryFactory and share
      // the activity's view-model setup.
      return new FragmentCBuilder(singletonCImpl, this);
    }

    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      return new ViewCBuilder();
    }
  }

  /**
   * Holds only the singleton, because every dependency of the five view models is app-wide.
   */
  private static final class ViewModelCImpl extends LogiMasterApp_HiltComponents.ViewModelC {
    private final SingletonCImpl singletonCImpl;

    private ViewModelCImpl(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    /**
     * Each entry builds a new ViewModel from its existing factory; the ViewModelProvider that asked
     * keeps it for the owner's lifetime.
     */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Map<Class<?>, Provider<ViewModel>> getHiltViewModelMap() {
      // Local alias that only shortens the lines below.
      SingletonCImpl s = singletonCImpl;
      // The raw Provider cast is needed because each factory is typed to its own view model class,
      // and Java generics do not treat a Provider of LoginViewModel as a Provider of ViewModel.
      // Passing providers rather than instances defers building services until a view model is
      // actually created, and then only the chosen class's factory calls get().
      return MapBuilder.<Class<?>, Provider<ViewModel>>newMapBuilder(5)
          .put(ExcelImportViewModel.class, (Provider) ExcelImportViewModel_Factory.create(s.apiServiceProvider, s.agentSettingsManagerProvider))
          .put(LoginViewModel.class, (Provider) LoginViewModel_Factory.create(s.authRepositoryProvider, s.sessionManagerProvider))
          .put(PrinterViewModel.class, (Provider) PrinterViewModel_Factory.create(s.printerManagerProvider, s.agentSettingsManagerProvider, s.apiServiceProvider, s.tsplEngineProvider, s.courierConfigRepositoryProvider, s.sessionManagerProvider))
          .put(SingleEntryViewModel.class, (Provider) SingleEntryViewModel_Factory.create(s.waybillRepositoryProvider, s.agentSettingsManagerProvider))
          .put(WaybillViewModel.class, (Provider) WaybillViewModel_Factory.create(s.waybillRepositoryProvider))
          .build();
    }

    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      // No view model here uses assisted injection, so the assisted map is empty.
      return Collections.emptyMap();
    }
  }

  /**
   * Sits between the singleton and the activity components; its only state of its own is the
   * retained lifecycle.
   */
  private static final class ActivityRetainedCImpl extends LogiMasterApp_HiltComponents.ActivityRetainedC {
    private final SingletonCImpl singletonCImpl;

    /**
     * DoubleCheck is per component instance: repeated getActivityRetainedLifecycle calls on one
     * ActivityRetainedCImpl return the same object, while a new retained component gets its own.
     */
    private final Provider<ActivityRetainedLifecycle> provideActivityRetainedLifecycleProvider =
        DoubleCheck.provider(ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.create());

    private ActivityRetainedCImpl(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      // Every activity component built here shares this retained component and the same singleton.
      return new ActivityCBuilder(singletonCImpl, this);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return provideActivityRetainedLifecycleProvider.get();
    }
  }

  private static final class ServiceCImpl extends LogiMasterApp_HiltComponents.ServiceC {
  }

  /**
   * Holds the app-wide providers. Each is assigned once in the constructor and read directly by
   * child components through their singletonCImpl field.
   */
  private static final class SingletonCImpl extends LogiMasterApp_HiltComponents.SingletonC {
    /**
     * Not wrapped in DoubleCheck; it supplies the context held by the ApplicationContextModule
     * passed to the Builder.
     */
    private final Provider<Context> contextProvider;

    private final Provider<SessionManager> sessionManagerProvider;

    private final Provider<AgentSettingsManager> agentSettingsManagerProvider;

    private final Provider<OkHttpClient> okHttpClientProvider;

    private final Provider<LogiMasterApiService> apiServiceProvider;

    private final Provider<AuthRepository> authRepositoryProvider;

    private final Provider<WaybillRepository> waybillRepositoryProvider;

    private final Provider<CourierConfigRepository> courierConfigRepositoryProvider;

    private final Provider<WaybillNumberService> waybillNumberServiceProvider;

    private final Provider<TsplTemplateEngine> tsplEngineProvider;

    /**
     * The three printer managers are reached only through PrinterManager; no inject method or
     * view-model factory in this class reads them directly.
     */
    private final Provider<BluetoothPrinterManager> btPrinterProvider;

    private final Provider<UsbPrinterManager> usbPrinterProvider;

    private final Provider<WifiPrinterManager> wifiPrinterProvider;

    private final Provider<PrinterManager> printerManagerProvider;

    private SingletonCImpl(AppModule appModule, ApplicationContextModule applicationContextModule) {
      // Assignment order follows dependencies: each provider is made from providers assigned on
      // earlier lines, and reading a final field before it is assigned would not compile.
      this.contextProvider = ApplicationContextModule_ProvideContextFactory.create(applicationContextModule);
      this.sessionManagerProvider = DoubleCheck.provider(SessionManager_Factory.create(contextProvider));
      this.agentSettingsManagerProvider = DoubleCheck.provider(AgentSettingsManager_Factory.create(contextProvider));
      // The HTTP client is built from the SessionManager provider, so it uses the same session
      // instance as AuthRepository and the screens. The API service, CourierConfigRepository and
      // WaybillNumberService in turn share this one client.
      this.okHttpClientProvider = DoubleCheck.provider(AppModule_ProvideOkHttpClientFactory.create(appModule, sessionManagerProvider));
      this.apiServiceProvider = DoubleCheck.provider(AppModule_ProvideApiServiceFactory.create(appModule, contextProvider, okHttpClientProvider));
      this.authRepositoryProvider = DoubleCheck.provider(AuthRepository_Factory.create(apiServiceProvider, sessionManagerProvider));
      this.waybillRepositoryProvider = DoubleCheck.provider(WaybillRepository_Factory.create(apiServiceProvider));
      this.courierConfigRepositoryProvider = DoubleCheck.provider(CourierConfigRepository_Factory.create(contextProvider, okHttpClientProvider));
      this.waybillNumberServiceProvider = DoubleCheck.provider(WaybillNumberService_Factory.create(agentSettingsManagerProvider, okHttpClientProvider));
      this.tsplEngineProvider = DoubleCheck.provider(AppModule_ProvideTsplEngineFactory.create(appModule));
      this.btPrinterProvider = DoubleCheck.provider(AppModule_ProvideBtPrinterFactory.create(appModule));
      this.usbPrinterProvider = DoubleCheck.provider(AppModule_ProvideUsbPrinterFactory.create(appModule));
      this.wifiPrinterProvider = DoubleCheck.provider(AppModule_ProvideWifiPrinterFactory.create(appModule));
      // Comes last because it needs the three printer managers, AgentSettingsManager and the TSPL
      // engine, all assigned above.
      this.printerManagerProvider = DoubleCheck.provider(PrinterManager_Factory.create(btPrinterProvider, usbPrinterProvider, wifiPrinterProvider, agentSettingsManagerProvider, tsplEngineProvider));
    }

    /**
     * LogiMasterApp has no injected fields, so the call from Hilt_LogiMasterApp.hiltInternalInject
     * lands here and does nothing more.
     */
    @Override
    public void injectLogiMasterApp(LogiMasterApp logiMasterApp) {
    }

    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      return Collections.emptySet();
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      // Each retained component gets a new builder bound to this singleton.
      return new ActivityRetainedCBuilder(this);
    }

    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      // Service components carry no state or bindings, so the builder needs no parent.
      return new ServiceCBuilder();
    }
  }
}
