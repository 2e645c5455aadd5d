package com.obvito.logimaster;

import dagger.hilt.android.HiltAndroidApp;

/**
 * 로지마스터 애플리케이션 클래스
 * Hilt DI 컴포넌트 초기화
 */
@HiltAndroidApp
public class LogiMasterApp extends Hilt_LogiMasterApp {
    @Override
    public void onCreate() {
        // Hilt injects this application's fields during super.onCreate(), so any code added here
        // must come after that call.
        super.onCreate();
    }
}
