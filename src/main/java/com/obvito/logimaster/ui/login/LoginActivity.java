/*
 * Launcher screen that first tries an automatic login and otherwise waits for a mall id and
 * password. onCreate locks the form and observes tryAutoLogin: true opens MainActivity, anything
 * else, null included, unlocks it. attemptLogin checks the fields and calls login with the
 * remember-me choice. It then either opens MainActivity or shows the error text.
 */
package com.obvito.logimaster.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.obvito.logimaster.R;
import com.obvito.logimaster.ui.main.MainActivity;

import dagger.hilt.android.AndroidEntryPoint;

/**
 * 로그인 화면 (런처)
 * - 자동 로그인 가능 시 바로 메인 화면으로 이동
 * - 몰 아이디 / 비밀번호 로그인, 자동 로그인(로그인 유지) 선택
 */
@AndroidEntryPoint
public class LoginActivity extends Hilt_LoginActivity {

    private LoginViewModel viewModel;

    private EditText etMallId, etPassword;
    private CheckBox cbRememberMe;
    private Button btnLogin;
    private ProgressBar progressBar;
    private TextView tvErrorMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // This provider uses the factory from
        // Hilt_LoginActivity.getDefaultViewModelProviderFactory, which is what supplies
        // LoginViewModel's constructor arguments.
        viewModel = new ViewModelProvider(this).get(LoginViewModel.class);

        etMallId = findViewById(R.id.et_mall_id);
        etPassword = findViewById(R.id.et_password);
        cbRememberMe = findViewById(R.id.cb_remember_me);
        btnLogin = findViewById(R.id.btn_login);
        progressBar = findViewById(R.id.progress_bar);
        tvErrorMessage = findViewById(R.id.tv_error_message);

        btnLogin.setOnClickListener(v -> attemptLogin());

        // 자동 로그인 확인 (저장된 토큰 유효성)
        setLoading(true);
        viewModel.tryAutoLogin().observe(this, ok -> {
            if (Boolean.TRUE.equals(ok)) {
                openMain();
            } else {
                setLoading(false);
            }
        });
    }

    /**
     * A blank mall id or password stops here, so no request is sent for it.
     */
    private void attemptLogin() {
        String mallId = etMallId.getText().toString().trim();
        String password = etPassword.getText().toString();

        // Only the mall id is sent trimmed; the password is trimmed just for this check and sent
        // as typed, so "  " is rejected but " pw " goes out with its spaces.
        if (mallId.isEmpty() || password.trim().isEmpty()) {
            showError("몰 아이디와 비밀번호를 입력해주세요.");
            return;
        }

        tvErrorMessage.setVisibility(View.GONE);
        setLoading(true);
        viewModel.login(mallId, password, cbRememberMe.isChecked()).observe(this, result -> {
            // A null value changes nothing, and the form stays locked until a non-null result
            // arrives.
            if (result == null) return;
            setLoading(false);
            if (result.isSuccess()) {
                openMain();
            } else {
                Throwable error = result.getError();
                // An error without a message, or no error object, falls back to the fixed network
                // text.
                String message = error != null ? error.getMessage() : null;
                showError(message != null ? message : "로그인에 실패했습니다. 네트워크 상태를 확인해주세요.");
            }
        });
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes the login screen, so Back from MainActivity does not return here.
        finish();
    }

    private void showError(String message) {
        tvErrorMessage.setText(message);
        tvErrorMessage.setVisibility(View.VISIBLE);
    }

    private void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        // Disabling the button while loading keeps a second login from being sent before the first
        // answers.
        btnLogin.setEnabled(!loading);
    }
}
