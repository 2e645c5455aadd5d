package com.obvito.logimaster.ui.main;

import android.os.Bundle;
import android.view.View;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obvito.logimaster.R;

import dagger.hilt.android.AndroidEntryPoint;

/**
 * 메인 화면 (로그인 후)
 * - 네비게이션 호스트 + 하단 탭(홈, 송장 목록, 개별 등록, 설정, 계정)
 * - 화면마다 공용 플로팅 버튼(FAB)을 설정하거나 숨김
 */
@AndroidEntryPoint
public class MainActivity extends Hilt_MainActivity {

    private NavController navController;
    private AppBarConfiguration appBarConfiguration;
    /**
     * Set in onCreate, so configureFab and hideFab must not be called before it.
     */
    private FloatingActionButton fab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        fab = findViewById(R.id.fab);

        // The cast fails if nav_host_fragment in activity_main is not a NavHostFragment.
        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment);
        navController = navHostFragment.getNavController();

        // 하단 탭 화면은 최상위 화면(뒤로 화살표 없음), 툴바 제목은 목적지 라벨
        appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.nav_main_home, R.id.nav_waybill_list, R.id.nav_single_entry,
                R.id.nav_settings_menu, R.id.nav_account).build();
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        BottomNavigationView bottomNav = findViewById(R.id.bottom_navigation);
        // saveState false: a tab opens its own screen again, not the screen it last pushed
        NavigationUI.setupWithNavController(bottomNav, navController, false);

        // The listener runs before the new screen resumes, so a screen that does not set the FAB in
        // onResume never keeps the previous screen's action.
        navController.addOnDestinationChangedListener((controller, destination, arguments) -> hideFab());
    }

    @Override
    public boolean onSupportNavigateUp() {
        // navigateUp returns false on the five top-level tabs, where no up arrow shows, and the
        // activity's own handling runs then.
        return NavigationUI.navigateUp(navController, appBarConfiguration) || super.onSupportNavigateUp();
    }

    // 현재 화면의 FAB 아이콘과 동작 지정
    public void configureFab(int iconRes, View.OnClickListener listener) {
        // The icon and listener are set before show(), so the FAB never appears with the previous
        // screen's action.
        fab.setImageResource(iconRes);
        fab.setOnClickListener(listener);
        fab.show();
    }

    public void hideFab() {
        // Clearing the listener drops the reference to the previous screen's click handler along
        // with hiding it.
        fab.setOnClickListener(null);
        fab.hide();
    }
}
