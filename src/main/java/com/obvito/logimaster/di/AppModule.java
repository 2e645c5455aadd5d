package com.obvito.logimaster.di;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obvito.logimaster.R;
import com.obvito.logimaster.data.api.LogiMasterApiService;
import com.obvito.logimaster.data.local.SessionManager;
import com.obvito.logimaster.printer.BluetoothPrinterManager;
import com.obvito.logimaster.printer.TsplTemplateEngine;
import com.obvito.logimaster.printer.UsbPrinterManager;
import com.obvito.logimaster.printer.WifiPrinterManager;

import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.qualifiers.ApplicationContext;
import dagger.hilt.components.SingletonComponent;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 앱 전역 싱글턴: 프린터 연결 3종, TSPL 엔진, HTTP 클라이언트, LogiMaster API.
 */
@Module
@InstallIn(SingletonComponent.class)
public class AppModule {

    /**
     * One instance per app component, so every screen shares the same printer connection state.
     */
    @Provides
    @Singleton
    public BluetoothPrinterManager provideBtPrinter() {
        return new BluetoothPrinterManager();
    }

    @Provides
    @Singleton
    public UsbPrinterManager provideUsbPrinter() {
        return new UsbPrinterManager();
    }

    @Provides
    @Singleton
    public WifiPrinterManager provideWifiPrinter() {
        return new WifiPrinterManager();
    }

    @Provides
    @Singleton
    public TsplTemplateEngine provideTsplEngine() {
        return new TsplTemplateEngine();
    }

    /**
     * One client serves the LogiMaster API, the courier APIs and the template server. The session
     * token is added only to requests for the LogiMaster API, so it never leaves for other hosts.
     */
    @Provides
    @Singleton
    public OkHttpClient provideOkHttpClient(SessionManager session) {
        // Read once when the client is built, and the interceptor compares every request against
        // this captured value.
        String apiBaseUrl = session.getApiBaseUrl();
        // A connect gives up after 15 s, and each read or write gives up after 30 s without
        // progress.
        return new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    // The token is read on every request. A login after the client was built is
                    // picked up, and after clearSession no header is added.
                    String token = session.getToken();
                    // A plain prefix match on the full URL. A request to any other host or path
                    // goes out unchanged.
                    if (token != null && !token.isEmpty() && request.url().toString().startsWith(apiBaseUrl)) {
                        // header() replaces any Authorization header the request already had.
                        request = request.newBuilder().header("Authorization", "Bearer " + token).build();
                    }
                    return chain.proceed(request);
                })
                .build();
    }

    /**
     * Callbacks are delivered on the main thread, since the repositories and view models call
     * LiveData.setValue from them.
     */
    @Provides
    @Singleton
    public LogiMasterApiService provideApiService(@ApplicationContext Context context, OkHttpClient client) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(context.getString(R.string.api_base_url))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build()
                .create(LogiMasterApiService.class);
    }
}
