/*
 * Talks to the waybill endpoints of the API service: it searches past waybills and reports an
 * order's status change. Searches run asynchronously and fill a fresh LiveData. Status reports
 * come in two forms: a fire-and-forget asynchronous sync, and a blocking syncSync that returns
 * success for callers already on a background thread. Both sync forms wrap one order in a
 * single-element list stamped with the current UTC time.
 */
package com.obvito.logimaster.data.repository;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonObject;
import com.obvito.logimaster.data.api.LogiMasterApiService;
import com.obvito.logimaster.data.model.OrderData;
import com.obvito.logimaster.data.model.WaybillSearchResult;
import com.obvito.logimaster.data.model.WaybillSyncRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.inject.Inject;
import javax.inject.Singleton;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@Singleton
public class WaybillRepository {

    private final LogiMasterApiService api;

    @Inject
    public WaybillRepository(LogiMasterApiService api) {
        this.api = api;
    }

    public LiveData<List<WaybillSearchResult>> searchWaybills(String query, String startDate, String endDate) {
        return searchWaybills(query, startDate, endDate, null);
    }

    public LiveData<List<WaybillSearchResult>> searchWaybills(String query, String startDate, String endDate, String courierCode) {
        MutableLiveData<List<WaybillSearchResult>> liveData = new MutableLiveData<>();
        api.searchWaybills(query, startDate, endDate, courierCode).enqueue(new Callback<List<WaybillSearchResult>>() {
            @Override
            public void onResponse(Call<List<WaybillSearchResult>> call, Response<List<WaybillSearchResult>> response) {
                // HTTP errors, a null body and transport failures all post an empty list, so
                // observers cannot tell "no results" from a failed request.
                if (response.isSuccessful() && response.body() != null) {
                    liveData.postValue(response.body());
                } else {
                    liveData.postValue(Collections.emptyList());
                }
            }

            @Override
            public void onFailure(Call<List<WaybillSearchResult>> call, Throwable t) {
                liveData.postValue(Collections.emptyList());
            }
        });
        return liveData;
    }

    public void sync(OrderData order, String status) {
        sync(order, status, null);
    }

    public void sync(OrderData order, String status, Callback<JsonObject> callback) {
        // A new formatter is made for each call, so concurrent calls never share a
        // SimpleDateFormat, which is not thread-safe. UTC is set so that the literal Z suffix is
        // accurate.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.KOREA);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String nowStr = sdf.format(new Date());
        // The same timestamp fills both time fields of the request.
        WaybillSyncRequest req = new WaybillSyncRequest(order, status, nowStr, nowStr);
        List<WaybillSyncRequest> requests = new ArrayList<>();
        requests.add(req);
        // Without a caller callback a no-op callback is used, so the result and any error are
        // dropped.
        api.syncWaybills(requests).enqueue(callback != null ? callback : new Callback<JsonObject>() {
            @Override public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {}
            @Override public void onFailure(Call<JsonObject> call, Throwable t) {}
        });
    }

    /**
     * Blocks on execute(), so it must not run on the main thread. It returns true only for a 2xx
     * reply.
     */
    public boolean syncSync(OrderData order, String status) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.KOREA);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String nowStr = sdf.format(new Date());
        WaybillSyncRequest req = new WaybillSyncRequest(order, status, nowStr, nowStr);
        List<WaybillSyncRequest> requests = new ArrayList<>();
        requests.add(req);
        
        try {
            Response<JsonObject> response = api.syncWaybills(requests).execute();
            if (response.isSuccessful()) {
                Log.d("WaybillRepository", "[서버 동기화 성공] Response: " + response.body());
                return true;
            } else {
                String errorBodyStr = "";
                try {
                    if (response.errorBody() != null) {
                        // The error body is read only for the log. Any failure while reading it is
                        // swallowed, so the method still returns false.
                        errorBodyStr = response.errorBody().string();
                    }
                } catch (Exception e) {}
                Log.e("WaybillRepository", "[서버 동기화 실패] HTTP Code: " + response.code() + ", Message: " + response.message() + ", ErrorBody: " + errorBodyStr);
                return false;
            }
        } catch (Exception e) {
            // Network and I/O exceptions are logged with their stack trace and reported as false
            // instead of being thrown.
            Log.e("WaybillRepository", "[서버 동기화 네트워크 에러] Message: " + e.getMessage(), e);
            return false;
        }
    }
}
