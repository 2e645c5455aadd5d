package com.obvito.logimaster.ui.login;

/**
 * Hilt entry point through which the generated base class injects this activity.
 */
public interface LoginActivity_GeneratedInjector {
  /**
   * Called by inject(), which lets it run only once per activity.
   */
  void injectLoginActivity(LoginActivity loginActivity);
}
