/*
 * Declares the app's Dagger component tree. SingletonC is the root, with ActivityRetainedC and
 * ServiceC below it. ActivityC and ViewModelC sit under ActivityRetainedC, FragmentC and ViewC
 * under ActivityC, and ViewWithFragmentC under FragmentC. A parent learns of each child only
 * through one of the builder modules at the end, which it lists among its modules. An injector
 * interface that a component implements gives the matching Android class its inject method, so
 * that class is injected from that component. A child can only be built once its parent exists, so
 * the application's component must come first, then the retained, activity and fragment ones.
 */
package com.obvito.logimaster;

import com.obvito.logimaster.di.AppModule;
import com.obvito.logimaster.ui.common.CourierSelectBottomSheet_GeneratedInjector;
import com.obvito.logimaster.ui.entry.SingleEntryFragment_GeneratedInjector;
import com.obvito.logimaster.ui.entry.SingleEntryViewModel_HiltModules;
import com.obvito.logimaster.ui.excel.ExcelImportFragment_GeneratedInjector;
import com.obvito.logimaster.ui.excel.ExcelImportViewModel_HiltModules;
import com.obvito.logimaster.ui.login.LoginActivity_GeneratedInjector;
import com.obvito.logimaster.ui.login.LoginViewModel_HiltModules;
import com.obvito.logimaster.ui.main.AccountFragment_GeneratedInjector;
import com.obvito.logimaster.ui.main.MainActivity_GeneratedInjector;
import com.obvito.logimaster.ui.main.MainHomeFragment_GeneratedInjector;
import com.obvito.logimaster.ui.printer.PrinterSetupFragment_GeneratedInjector;
import com.obvito.logimaster.ui.printer.PrinterViewModel_HiltModules;
import com.obvito.logimaster.ui.printer.SettingsMenuFragment_GeneratedInjector;
import com.obvito.logimaster.ui.waybill.TsplPreviewDialog_GeneratedInjector;
import com.obvito.logimaster.ui.waybill.WaybillDetailFragment_GeneratedInjector;
import com.obvito.logimaster.ui.waybill.WaybillListFragment_GeneratedInjector;
import com.obvito.logimaster.ui.waybill.WaybillViewModel_HiltModules;

import dagger.Binds;
import dagger.Component;
import dagger.Module;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

public final class LogiMasterApp_HiltComponents {
  /**
   * Only the nested types are used, and the private constructor keeps the holder itself from being
   * instantiated.
   */
  private LogiMasterApp_HiltComponents() {
  }

  /**
   * Leaf under FragmentC for fragment-bound views; it installs no modules and lists no injectors,
   * so it offers only what its ancestors bind.
   */
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Implementing the ten fragment and dialog injector interfaces gives each of those classes an
   * inject method here, so a newly injected fragment must be added to this list.
   * FragmentEntryPoint supplies a fragment's default view model factories, and
   * ViewWithFragmentComponentBuilderEntryPoint exposes the ViewWithFragmentC builder declared by
   * its module.
   */
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  public abstract static class FragmentC implements CourierSelectBottomSheet_GeneratedInjector,
      SingleEntryFragment_GeneratedInjector,
      ExcelImportFragment_GeneratedInjector,
      AccountFragment_GeneratedInjector,
      MainHomeFragment_GeneratedInjector,
      PrinterSetupFragment_GeneratedInjector,
      SettingsMenuFragment_GeneratedInjector,
      TsplPreviewDialog_GeneratedInjector,
      WaybillDetailFragment_GeneratedInjector,
      WaybillListFragment_GeneratedInjector,
      FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Child of ActivityC for views attached straight to an activity; it adds no bindings of its own.
   */
  @Subcomponent
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * The BindsModule of each of the five view models binds that view model here, while its
   * KeyModule is installed in ActivityRetainedC, so a new view model needs both added.
   * ViewModelFactoriesEntryPoint is how HiltViewModelFactory reads these bindings.
   */
  @Subcomponent(
      modules = {
          ExcelImportViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          LoginViewModel_HiltModules.BindsModule.class,
          PrinterViewModel_HiltModules.BindsModule.class,
          SingleEntryViewModel_HiltModules.BindsModule.class,
          WaybillViewModel_HiltModules.BindsModule.class
      }
  )
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Injects the two activities through their injector interfaces. It installs the FragmentC and
   * ViewC builder modules and exposes both builders through the two builder entry points, which
   * the fragment and view component managers use to create children from this activity's instance.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class
      }
  )
  public abstract static class ActivityC implements LoginActivity_GeneratedInjector,
      MainActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Survives activity recreation and owns ActivityC and ViewModelC through their builder modules.
   * ActivityComponentBuilderEntryPoint lets the activity component manager fetch the ActivityC
   * builder from here. HiltWrapper_SavedStateHandleModule provides the SavedStateHandle for view
   * models below it.
   */
  @Subcomponent(
      modules = {
          ExcelImportViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_SavedStateHandleModule.class,
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          LoginViewModel_HiltModules.KeyModule.class,
          PrinterViewModel_HiltModules.KeyModule.class,
          SingleEntryViewModel_HiltModules.KeyModule.class,
          WaybillViewModel_HiltModules.KeyModule.class
      }
  )
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Child of SingletonC for services; no service injector is listed, so no service is injected
   * from it.
   */
  @Subcomponent
  public abstract static class ServiceC implements ServiceComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  @Component(
      modules = {
          AppModule.class,
          ApplicationContextModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements LogiMasterApp_GeneratedInjector,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent {
  }

  @Module(
      subcomponents = ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  /**
   * Installed by ActivityC, which makes FragmentC its child.
   */
  @Module(
      subcomponents = FragmentC.class
  )
  interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Installed by ActivityC alongside FragmentCBuilderModule.
   */
  @Module(
      subcomponents = ViewC.class
  )
  interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  @Module(
      subcomponents = ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    /**
     * Installed by ActivityRetainedC, so view model components are built under the retained
     * component rather than under an activity.
     */
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  @Module(
      subcomponents = ActivityC.class
  )
  interface ActivityCBuilderModule {
    /**
     * Installed by ActivityRetainedC, so each ActivityC is created from the retained component of
     * its activity.
     */
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  @Module(
      subcomponents = ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    /**
     * Installed by SingletonC, linking the retained level to the root.
     */
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  @Module(
      subcomponents = ServiceC.class
  )
  interface ServiceCBuilderModule {
    /**
     * Installed by SingletonC, making ServiceC a direct child of the root.
     */
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }
}
