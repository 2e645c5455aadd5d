/*
 * Holds the application's root component and runs its one-time member injection; componentManager
 * is the single holder that generatedComponent() reads through.
 */
package com.obvito.logimaster;

import android.app.Application;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of LogiMasterApp: builds the singleton component on first use and injects the
 * application in onCreate, before LogiMasterApp's own onCreate code runs.
 */
public abstract class Hilt_LogiMasterApp extends Application implements GeneratedComponentManagerHolder {
  /**
   * Set before injecting, so any repeated call to hiltInternalInject becomes a no-op.
   */
  private boolean injected = false;

  /**
   * The lambda runs only when the manager first needs the component, and it builds the graph with
   * this application as its context.
   */
  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(
      () -> DaggerLogiMasterApp_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_LogiMasterApp.this))
          .build());

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  @CallSuper
  @Override
  public void onCreate() {
    hiltInternalInject();
    super.onCreate();
  }

  protected void hiltInternalInject() {
    if (!injected) {
      injected = true;
      ((LogiMasterApp_GeneratedInjector) generatedComponent()).injectLogiMasterApp(UnsafeCasts.<LogiMasterApp>unsafeCast(this));
    }
  }
}
