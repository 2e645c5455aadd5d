package com.obvito.logimaster.data.local;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvito.logimaster.R;

import javax.inject.Inject;
import javax.inject.Singleton;

import dagger.hilt.android.qualifiers.ApplicationContext;

/**
 * 로그인 세션(토큰, 몰 ID, 권한, 닉네임, 로그인 방식)과 잔여 쿼터를 SharedPreferences에 보관합니다.
 * A session counts as logged in while a token is stored.
 */
@Singleton
public class SessionManager {
    private static final String PREFS_NAME = "logimaster_session";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_MALL_ID = "mall_id";
    private static final String KEY_ROLE = "role";
    private static final String KEY_NICKNAME = "nickname";
    private static final String KEY_LOGIN_METHOD = "login_method";
    private static final String KEY_QUOTA = "quota";
    private static final String KEY_AUTO_LOGIN = "auto_login";

    private final Context context;
    private final SharedPreferences prefs;

    @Inject
    public SessionManager(@ApplicationContext Context context) {
        this.context = context;
        // MODE_PRIVATE limits the file to this app. Every SessionManager instance reads and writes
        // the same file, so separate instances share one session.
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void saveSession(String token, String mallId, String role, String nickname, String loginMethod) {
        // All five keys go into one editor, so apply() commits them together. A null value removes
        // that key instead of storing it.
        prefs.edit()
                .putString(KEY_TOKEN, token)
                .putString(KEY_MALL_ID, mallId)
                .putString(KEY_ROLE, role)
                .putString(KEY_NICKNAME, nickname)
                .putString(KEY_LOGIN_METHOD, loginMethod)
                .apply();
    }

    public void saveQuota(int quota) {
        prefs.edit().putInt(KEY_QUOTA, quota).apply();
    }

    /**
     * Returns 0 until a quota has been saved, and again after clearSession.
     */
    public int getQuota() { return prefs.getInt(KEY_QUOTA, 0); }
    public String getToken() { return prefs.getString(KEY_TOKEN, null); }
    public String getMallId() { return prefs.getString(KEY_MALL_ID, null); }
    public String getNickname() { return prefs.getString(KEY_NICKNAME, null); }

    public boolean isLoggedIn() {
        String token = getToken();
        // An empty token counts as logged out, the same as a missing one.
        return token != null && !token.isEmpty();
    }

    public boolean isAutoLoginEnabled() { return prefs.getBoolean(KEY_AUTO_LOGIN, false); }

    public void setAutoLoginEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_AUTO_LOGIN, enabled).apply();
    }

    /**
     * Logout and a rejected token both end here: the session, the quota and the auto-login flag
     * are all removed, so the next start shows the login screen.
     */
    public void clearSession() {
        // clear() removes every key in this file, including any key added later, so nothing from
        // the old session survives.
        prefs.edit().clear().apply();
    }

    /**
     * The LogiMaster API base URL; the HTTP client sends the session token only to this server.
     */
    public String getApiBaseUrl() {
        // Read from resources rather than preferences, so clearSession never changes it.
        return context.getString(R.string.api_base_url);
    }
}
