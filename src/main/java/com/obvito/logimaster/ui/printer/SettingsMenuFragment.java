/*
 * Shows the settings menu and sends each of its three cards to the printer setup destination with
 * a different starting tab. onCreateView inflates the layout and attaches the click handlers, and
 * navigateToPrinterSetup builds the argument bundle and navigates.
 */
package com.obvito.logimaster.ui.printer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.obvito.logimaster.R;

import dagger.hilt.android.AndroidEntryPoint;

/**
 * 환경설정 메인 메뉴 Fragment
 */
@AndroidEntryPoint
public class SettingsMenuFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_menu, container, false);
        
        // 프린터 설정 클릭
        view.findViewById(R.id.card_settings_printer).setOnClickListener(v -> {
            // The three cards share one destination and differ only in the index stored under
            // default_tab: 0, 1 or 2.
            navigateToPrinterSetup(view, 0);
        });
        
        // 택배사 설정 클릭
        view.findViewById(R.id.card_settings_courier).setOnClickListener(v -> {
            navigateToPrinterSetup(view, 1);
        });
        
        // 계정 설정 클릭
        view.findViewById(R.id.card_settings_account).setOnClickListener(v -> {
            navigateToPrinterSetup(view, 2);
        });
        
        return view;
    }
    
    private void navigateToPrinterSetup(View view, int tabIndex) {
        try {
            // The lookup walks up from the given view, so the menu's root view works even though
            // it is not the clicked card; when no controller is found the Navigation library
            // throws, and the catch below swallows it.
            NavController navController = Navigation.findNavController(view);
            Bundle args = new Bundle();
            args.putInt("default_tab", tabIndex);
            navController.navigate(R.id.nav_printer_setup, args);
        } catch (Exception e) {
            // 네비게이션 실패 시 아무것도 하지 않음
        }
    }
}
