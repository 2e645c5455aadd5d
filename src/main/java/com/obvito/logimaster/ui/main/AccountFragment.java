/*
 * Shows the logged-in mall id and nickname from SessionManager and the remaining print quota, and
 * offers logout. The quota first shows the locally stored value and is then replaced by what
 * AuthRepository.refreshQuota posts, on open and on each refresh tap. Logout goes through
 * AuthRepository.logout and then starts LoginActivity as a fresh task.
 */
package com.obvito.logimaster.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvito.logimaster.R;
import com.obvito.logimaster.data.local.SessionManager;
import com.obvito.logimaster.data.repository.AuthRepository;
import com.obvito.logimaster.ui.login.LoginActivity;

import javax.inject.Inject;

import dagger.hilt.android.AndroidEntryPoint;

/**
 * 계정 화면 Fragment
 * - 로그인 계정(몰 아이디, 닉네임), 잔여 출력 수량 조회/갱신, 로그아웃
 */
@AndroidEntryPoint
public class AccountFragment extends Hilt_AccountFragment {

    /**
     * Both fields are set in Hilt_AccountFragment.onAttach, before onCreateView reads them.
     */
    @Inject
    AuthRepository authRepository;
    @Inject
    SessionManager sessionManager;

    /**
     * Kept as a field because refresh results arrive after onCreateView has returned.
     */
    private TextView tvQuota;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account, container, false);

        TextView tvAccountName = view.findViewById(R.id.tv_account_name);
        TextView tvAccountEmail = view.findViewById(R.id.tv_account_email);
        tvQuota = view.findViewById(R.id.tv_quota);

        tvAccountName.setText(sessionManager.getMallId());
        tvAccountEmail.setText(sessionManager.getNickname());
        // 서버 응답 전까지 로컬에 저장된 수량 표시
        showQuota(sessionManager.getQuota());
        refreshQuota();

        view.findViewById(R.id.btn_refresh_quota).setOnClickListener(v -> refreshQuota());

        // 로그아웃: 세션 삭제 후 로그인 화면으로 (이전 화면 모두 종료)
        view.findViewById(R.id.btn_account_logout).setOnClickListener(v -> {
            authRepository.logout();
            Intent intent = new Intent(requireContext(), LoginActivity.class);
            // NEW_TASK with CLEAR_TASK ends every activity of the current task, so Back cannot
            // reach the logged-in screens.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        });

        return view;
    }

    /**
     * A failed server answer posts nothing, so the value already shown stays.
     */
    private void refreshQuota() {
        // Tied to the view lifecycle, so a result arriving after the view is destroyed is not
        // delivered.
        authRepository.refreshQuota().observe(getViewLifecycleOwner(), this::showQuota);
    }

    private void showQuota(Integer quota) {
        // A null quota leaves the text unchanged; 12 is shown as "12건".
        if (quota != null) {
            tvQuota.setText(quota + "건");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, and only when hosted by MainActivity.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).hideFab();
        }
    }
}
