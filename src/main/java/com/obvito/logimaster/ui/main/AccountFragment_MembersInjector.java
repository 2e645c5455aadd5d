/*
 * Sets the authRepository and sessionManager fields of an AccountFragment: injectMembers takes one
 * value from each provider and passes it to the matching static setter. Each setter writes the
 * field directly. The static setters can also be called on their own with ready values.
 */
package com.obvito.logimaster.ui.main;

import com.obvito.logimaster.data.local.SessionManager;
import com.obvito.logimaster.data.repository.AuthRepository;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class AccountFragment_MembersInjector implements MembersInjector<AccountFragment> {
  /**
   * Each provider is asked once per injectMembers call, not when this injector is built.
   */
  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public AccountFragment_MembersInjector(Provider<AuthRepository> authRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  /**
   * A plain constructor call, so each call gives a new injector.
   */
  public static MembersInjector<AccountFragment> create(
      Provider<AuthRepository> authRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new AccountFragment_MembersInjector(authRepositoryProvider, sessionManagerProvider);
  }

  @Override
  public void injectMembers(AccountFragment instance) {
    injectAuthRepository(instance, authRepositoryProvider.get());
    injectSessionManager(instance, sessionManagerProvider.get());
  }

  @InjectedFieldSignature("com.obvito.logimaster.ui.main.AccountFragment.authRepository")
  public static void injectAuthRepository(AccountFragment instance, AuthRepository authRepository) {
    instance.authRepository = authRepository;
  }

  @InjectedFieldSignature("com.obvito.logimaster.ui.main.AccountFragment.sessionManager")
  public static void injectSessionManager(AccountFragment instance, SessionManager sessionManager) {
    instance.sessionManager = sessionManager;
  }
}
