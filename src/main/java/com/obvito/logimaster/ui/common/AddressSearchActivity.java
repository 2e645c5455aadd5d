package com.obvito.logimaster.ui.common;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

/**
 * 우편번호(주소) 검색 화면
 * - extra "query": 처음 검색할 주소
 * - 주소 선택 시 "extra_zipcode", "extra_address" 를 돌려주고 종료
 * 검색 페이지는 우편번호 웹 서비스 스크립트를 쓰며, 선택 결과는 자바스크립트 브리지로 받는다.
 */
public class AddressSearchActivity extends AppCompatActivity {

    /**
     * Callers must read the result with these exact key strings.
     */
    private static final String EXTRA_ZIPCODE = "extra_zipcode";
    private static final String EXTRA_ADDRESS = "extra_address";

    private static final String BRIDGE_NAME = "AndroidBridge";
    private static final String SCRIPT_URL = "https://t1.daumcdn.net/mapjsapi/bundle/postcode/prod/postcode.v2.js";

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("주소 검색");

        WebView webView = new WebView(this);
        setContentView(webView);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Scripts on the page, including the loaded postcode script, can call this activity's
        // @JavascriptInterface methods under this name.
        webView.addJavascriptInterface(this, BRIDGE_NAME);

        String query = getIntent().getStringExtra("query");
        // The page gets the script host as its origin instead of a blank one. A missing query
        // becomes an empty search.
        webView.loadDataWithBaseURL("https://t1.daumcdn.net/", buildPage(query == null ? "" : query),
                "text/html", "UTF-8", null);
    }

    /**
     * The query is written as a quoted JavaScript string, so quotes or tags typed in the address
     * field cannot break the page.
     */
    private String buildPage(String query) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<script src=\"" + SCRIPT_URL + "\"></script></head>"
                + "<body style=\"margin:0\"><div id=\"postcode\" style=\"width:100%;height:100vh\"></div>"
                + "<script>new daum.Postcode({"
                + "oncomplete:function(data){"
                + "var addr=data.roadAddress?data.roadAddress:data.jibunAddress;"
                + BRIDGE_NAME + ".onAddressSelected(data.zonecode,addr);},"
                + "width:'100%',height:'100%'"
                + "}).embed(document.getElementById('postcode'),{q:" + JSONObject.quote(query) + ",autoClose:false});"
                + "</script></body></html>";
    }

    // 검색 페이지에서 주소를 선택하면 호출 (WebView 스레드)
    @JavascriptInterface
    public void onAddressSelected(String zonecode, String address) {
        // setResult and finish must run on the UI thread, but bridge calls arrive on another
        // thread.
        runOnUiThread(() -> {
            Intent data = new Intent();
            data.putExtra(EXTRA_ZIPCODE, zonecode);
            data.putExtra(EXTRA_ADDRESS, address);
            setResult(RESULT_OK, data);
            finish();
        });
    }
}
