package com.obvito.logimaster.ui.login;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.obvito.logimaster.data.local.SessionManager;
import com.obvito.logimaster.data.model.LoginResponse;
import com.obvito.logimaster.data.model.Result;
import com.obvito.logimaster.data.repository.AuthRepository;

import javax.inject.Inject;

import dagger.hilt.android.lifecycle.HiltViewModel;

/**
 * 로그인 화면 ViewModel
 * - 자동 로그인 확인, 몰 아이디/비밀번호 로그인
 */
@HiltViewModel
public class LoginViewModel extends ViewModel {

    private final AuthRepository authRepository;
    private final SessionManager sessionManager;

    @Inject
    public LoginViewModel(AuthRepository authRepository, SessionManager sessionManager) {
        this.authRepository = authRepository;
        this.sessionManager = sessionManager;
    }

    // 저장된 세션 + 자동 로그인 설정이 있으면 true
    public LiveData<Boolean> tryAutoLogin() {
        // Passes the repository's LiveData through unchanged; no check is added here.
        return authRepository.tryAutoLogin();
    }

    /**
     * The "remember me" choice is stored before the request, as the auto-login flag that
     * tryAutoLogin reads on the next start; it only takes effect once a session is saved.
     */
    public LiveData<Result<LoginResponse>> login(String mallId, String password, boolean rememberMe) {
        sessionManager.setAutoLoginEnabled(rememberMe);
        // Credentials go to the repository exactly as LoginActivity passed them.
        return authRepository.login(mallId, password);
    }
}
