/*
 * Injects AccountFragment through AccountFragment_GeneratedInjector once it is attached, so
 * authRepository and sessionManager are ready before onCreateView. The component is obtained
 * through a FragmentComponentManager that componentManager builds on first use. The injected flag
 * limits injection to the first attach.
 */
package com.obvito.logimaster.ui.main;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;
import androidx.fragment.app.Fragment;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of AccountFragment: it is injected from the fragment component when it is attached, and its
 * ViewModels come from the component's ViewModel map.
 */
public abstract class Hilt_AccountFragment extends Fragment implements GeneratedComponentManagerHolder {
  /**
   * Volatile so a manager built by one thread is seen fully built by another after the double
   * check.
   */
  private volatile FragmentComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  Hilt_AccountFragment() {
    super();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Comes after super.onAttach so the fragment is attached when its component is looked up.
    inject();
  }

  @Override
  public final FragmentComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = new FragmentComponentManager(this);
        }
      }
    }
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  protected void inject() {
    if (!injected) {
      injected = true;
      ((AccountFragment_GeneratedInjector) this.generatedComponent()).injectAccountFragment(UnsafeCasts.<AccountFragment>unsafeCast(this));
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Classes not registered with Hilt fall back to the superclass factory given here.
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
