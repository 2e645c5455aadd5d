/*
 * Home screen with four cards, each taking the user to one destination of the navigation graph.
 * The home screen has no floating action, so it hides the activity's shared button whenever it
 * resumes.
 */
package com.obvito.logimaster.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.Navigation;

import com.obvito.logimaster.R;

import dagger.hilt.android.AndroidEntryPoint;

/**
 * 홈 화면 Fragment
 * - 개별 등록 / 송장 목록 / 엑셀 등록 / 환경설정 바로가기 카드
 */
@AndroidEntryPoint
public class MainHomeFragment extends Hilt_MainHomeFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_main_home, container, false);

        view.findViewById(R.id.card_home_single).setOnClickListener(v -> navigateTo(v, R.id.nav_single_entry));
        view.findViewById(R.id.card_home_list).setOnClickListener(v -> navigateTo(v, R.id.nav_waybill_list));
        view.findViewById(R.id.card_home_excel).setOnClickListener(v -> navigateTo(v, R.id.nav_excel_import));
        view.findViewById(R.id.card_home_setup).setOnClickListener(v -> navigateTo(v, R.id.nav_settings_menu));

        return view;
    }

    /**
     * findNavController walks up from the clicked view to its NavHost. navigate throws
     * IllegalArgumentException if the graph does not know the id.
     */
    private void navigateTo(View view, int destinationId) {
        Navigation.findNavController(view).navigate(destinationId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The instanceof check also covers a null activity, so a detached fragment skips the call.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).hideFab();
        }
    }
}
