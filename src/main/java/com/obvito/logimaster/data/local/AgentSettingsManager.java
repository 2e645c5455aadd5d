/*
 * Keeps printer connection, print options, default courier and template, courier API credentials
 * and sender details in one private SharedPreferences file wrapped by a single app-wide instance.
 * Every getter returns a fixed default until its key is written. Most setters write one key with
 * apply(), so the new value is readable at once while the disk write finishes in the background.
 * overwriteWithServerData merges a server JSON object into the same keys in one edit, which is why
 * the server-shared keys use the server's JSON names.
 */
package com.obvito.logimaster.data.local;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.inject.Inject;
import javax.inject.Singleton;

import dagger.hilt.android.qualifiers.ApplicationContext;

/**
 * 에이전트 설정(프린터 연결 정보, 출력 옵션, 기본 택배사/양식, 택배사 API 키, 보내는 분 정보)을
 * SharedPreferences에 보관합니다.
 */
@Singleton
public class AgentSettingsManager {
    /**
     * Every value lives in this file; renaming it would start from defaults and leave the old
     * values unread.
     */
    private static final String PREFS_NAME = "logimaster_agent_settings";

    private static final String KEY_PRINTER_TYPE = "printer_type";
    private static final String KEY_PRINTER_ADDRESS = "printer_address";
    private static final String KEY_PRINTER_DPI = "printer_dpi";
    private static final String KEY_PRINT_BORDER = "print_border";
    private static final String KEY_PRINT_LINES = "print_lines";
    private static final String KEY_PRINT_SPEED = "print_speed";
    private static final String KEY_PRINT_DENSITY = "print_density";
    private static final String KEY_SAVE_LOCAL_ONLY = "save_local_only";
    private static final String KEY_DEFAULT_COURIER_ID = "default_courier_id";
    private static final String KEY_SELECTED_TEMPLATE_FILE = "selected_template_file";

    // 서버와 주고받는 항목은 서버 JSON 키를 그대로 사용합니다 (PrinterViewModel.saveAgentSettings 참고).
    private static final String KEY_LOGEN_SECRET_KEY = "logenSecretKey";
    private static final String KEY_LOGEN_USER_ID = "logenUserId";
    private static final String KEY_LOGEN_CUST_CD = "logenCustCd";
    private static final String KEY_HANJIN_API_KEY = "hanjinApiKey";
    private static final String KEY_HANJIN_CLIENT_ID = "hanjinClientId";
    private static final String KEY_HANJIN_CONTRACT_NO = "hanjinContractNo";
    private static final String KEY_SENDER_NAME = "senderName";
    private static final String KEY_SENDER_PHONE = "senderPhone";
    private static final String KEY_SENDER_MOBILE = "senderMobile";
    private static final String KEY_SENDER_ADDRESS = "senderAddress";
    private static final String KEY_SENDER_ADDRESS_DETAIL = "senderAddressDetail";
    private static final String KEY_SENDER_POST_CODE = "senderPostCode";
    private static final String KEY_SENDER_ITEM_NAME = "senderItemName";
    private static final String KEY_USE_LOGEN = "useLogen";
    private static final String KEY_USE_HANJIN = "useHanjin";

    /**
     * Only keys listed here are read by overwriteWithServerData. A new server-backed string
     * setting must be added here, or server values for it are ignored.
     */
    private static final String[] SERVER_STRING_KEYS = {
            KEY_LOGEN_SECRET_KEY, KEY_LOGEN_USER_ID, KEY_LOGEN_CUST_CD,
            KEY_HANJIN_API_KEY, KEY_HANJIN_CLIENT_ID, KEY_HANJIN_CONTRACT_NO,
            KEY_SENDER_NAME, KEY_SENDER_PHONE, KEY_SENDER_MOBILE, KEY_SENDER_ADDRESS,
            KEY_SENDER_ADDRESS_DETAIL, KEY_SENDER_POST_CODE, KEY_SENDER_ITEM_NAME
    };
    /**
     * Read with getAsBoolean, unlike the string keys above.
     */
    private static final String[] SERVER_BOOLEAN_KEYS = {KEY_USE_LOGEN, KEY_USE_HANJIN};

    /**
     * One preferences object is shared by all methods, so a value written through any setter is
     * visible to every getter immediately.
     */
    private final SharedPreferences prefs;

    @Inject
    public AgentSettingsManager(@ApplicationContext Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // ── 프린터 ────────────────────────────────────────────────────────────────
    public void savePrinterInfo(String type, String address) {
        // Type and address go in one edit, so they are always written together.
        prefs.edit().putString(KEY_PRINTER_TYPE, type).putString(KEY_PRINTER_ADDRESS, address).apply();
    }

    /**
     * An empty string means no printer has been saved yet.
     */
    public String getPrinterType() { return prefs.getString(KEY_PRINTER_TYPE, ""); }
    public String getPrinterAddress() { return prefs.getString(KEY_PRINTER_ADDRESS, ""); }
    /**
     * Returns 203 until something stores an int under printer_dpi.
     */
    public int getPrinterDpi() { return prefs.getInt(KEY_PRINTER_DPI, 203); }

    // ── 출력 옵션 (기본값은 설정 화면 스피너의 기본 선택과 같은 속도 5, 농도 8) ──────────
    public boolean isPrintBorder() { return prefs.getBoolean(KEY_PRINT_BORDER, false); }
    public void setPrintBorder(boolean value) { putBoolean(KEY_PRINT_BORDER, value); }
    public boolean isPrintLines() { return prefs.getBoolean(KEY_PRINT_LINES, true); }
    public void setPrintLines(boolean value) { putBoolean(KEY_PRINT_LINES, value); }
    /**
     * The stored types must match the getter: speed is a float and density an int. Reading a key
     * written with another type makes SharedPreferences throw ClassCastException.
     */
    public float getPrintSpeed() { return prefs.getFloat(KEY_PRINT_SPEED, 5.0f); }
    public void setPrintSpeed(float value) { prefs.edit().putFloat(KEY_PRINT_SPEED, value).apply(); }
    public int getPrintDensity() { return prefs.getInt(KEY_PRINT_DENSITY, 8); }
    public void setPrintDensity(int value) { prefs.edit().putInt(KEY_PRINT_DENSITY, value).apply(); }

    /**
     * Defaults to false until setSaveLocalOnly stores a value.
     */
    public boolean isSaveLocalOnly() { return prefs.getBoolean(KEY_SAVE_LOCAL_ONLY, false); }
    public void setSaveLocalOnly(boolean value) { putBoolean(KEY_SAVE_LOCAL_ONLY, value); }

    // ── 기본 택배사 / 송장 양식 (CourierConfigRepository.KNOWN_TEMPLATES 의 id, fileName) ──
    public String getDefaultCourierId() { return prefs.getString(KEY_DEFAULT_COURIER_ID, "LOGEN"); }
    public void setDefaultCourierId(String value) { putString(KEY_DEFAULT_COURIER_ID, value); }
    public String getSelectedTemplateFile() { return prefs.getString(KEY_SELECTED_TEMPLATE_FILE, "logen_5inch"); }
    public void setSelectedTemplateFile(String value) { putString(KEY_SELECTED_TEMPLATE_FILE, value); }

    // ── 택배사 API 키 ─────────────────────────────────────────────────────────
    public String getLogenSecretKey() { return getString(KEY_LOGEN_SECRET_KEY); }
    public void setLogenSecretKey(String value) { putString(KEY_LOGEN_SECRET_KEY, value); }
    public String getLogenUserId() { return getString(KEY_LOGEN_USER_ID); }
    public void setLogenUserId(String value) { putString(KEY_LOGEN_USER_ID, value); }
    public String getLogenCustCd() { return getString(KEY_LOGEN_CUST_CD); }
    public void setLogenCustCd(String value) { putString(KEY_LOGEN_CUST_CD, value); }
    public String getHanjinApiKey() { return getString(KEY_HANJIN_API_KEY); }
    public void setHanjinApiKey(String value) { putString(KEY_HANJIN_API_KEY, value); }
    public String getHanjinClientId() { return getString(KEY_HANJIN_CLIENT_ID); }
    public void setHanjinClientId(String value) { putString(KEY_HANJIN_CLIENT_ID, value); }
    public String getHanjinContractNo() { return getString(KEY_HANJIN_CONTRACT_NO); }
    public void setHanjinContractNo(String value) { putString(KEY_HANJIN_CONTRACT_NO, value); }
    /**
     * Both flags default to true. This class has no setters for them, so only
     * overwriteWithServerData changes them.
     */
    public boolean isUseLogen() { return prefs.getBoolean(KEY_USE_LOGEN, true); }
    public boolean isUseHanjin() { return prefs.getBoolean(KEY_USE_HANJIN, true); }

    // ── 보내는 분 ─────────────────────────────────────────────────────────────
    public String getSenderName() { return getString(KEY_SENDER_NAME); }
    public void setSenderName(String value) { putString(KEY_SENDER_NAME, value); }
    public String getSenderPhone() { return getString(KEY_SENDER_PHONE); }
    public void setSenderPhone(String value) { putString(KEY_SENDER_PHONE, value); }
    /**
     * The mobile number, address detail and item name have getters only; overwriteWithServerData
     * is what fills them.
     */
    public String getSenderMobile() { return getString(KEY_SENDER_MOBILE); }
    public String getSenderAddress() { return getString(KEY_SENDER_ADDRESS); }
    public void setSenderAddress(String value) { putString(KEY_SENDER_ADDRESS, value); }
    public String getSenderAddressDetail() { return getString(KEY_SENDER_ADDRESS_DETAIL); }
    public String getSenderPostCode() { return getString(KEY_SENDER_POST_CODE); }
    public void setSenderPostCode(String value) { putString(KEY_SENDER_POST_CODE, value); }
    public String getSenderItemName() { return getString(KEY_SENDER_ITEM_NAME); }

    /**
     * Replaces the locally stored values with the server's copy. Reads the keys that
     * PrinterViewModel.saveAgentSettings uploads; a key the server leaves out (or sends as null)
     * keeps its local value.
     */
    public void overwriteWithServerData(JsonObject data) {
        // One editor collects all the server values, and the single apply() below publishes them
        // together.
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : SERVER_STRING_KEYS) {
            JsonElement value = data.get(key);
            // getAsString turns a JSON number into its text, so 12345 is stored as "12345". A
            // nested JSON object under one of these keys throws instead.
            if (value != null && !value.isJsonNull()) editor.putString(key, value.getAsString());
        }
        for (String key : SERVER_BOOLEAN_KEYS) {
            JsonElement value = data.get(key);
            // getAsBoolean parses JSON strings, so "true" becomes true. "yes" and the number 1
            // both become false.
            if (value != null && !value.isJsonNull()) editor.putBoolean(key, value.getAsBoolean());
        }
        // apply() updates memory at once and writes to disk in the background, without reporting a
        // failure.
        editor.apply();
    }

    /**
     * Shared by the string getters so that every unset key reads as an empty string.
     */
    private String getString(String key) { return prefs.getString(key, ""); }

    /**
     * Each call opens and applies its own edit, so a series of setter calls produces separate
     * writes.
     */
    private void putString(String key, String value) { prefs.edit().putString(key, value).apply(); }

    private void putBoolean(String key, boolean value) { prefs.edit().putBoolean(key, value).apply(); }
}
