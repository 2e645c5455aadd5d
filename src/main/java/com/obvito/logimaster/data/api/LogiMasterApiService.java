package com.obvito.logimaster.data.api;

import com.google.gson.JsonObject;
import com.obvito.logimaster.data.model.LoginRequest;
import com.obvito.logimaster.data.model.LoginResponse;
import com.obvito.logimaster.data.model.QuotaResponse;
import com.obvito.logimaster.data.model.WaybillSearchResult;
import com.obvito.logimaster.data.model.WaybillSyncRequest;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * LogiMaster 서버 API. Paths are relative to the api_base_url string resource; while a session
 * exists, the HTTP client built in AppModule adds its token to every call.
 */
public interface LogiMasterApiService {

    @POST("api/auth/login")
    Call<LoginResponse> login(@Body LoginRequest request);

    /**
     * Each returned Call can be executed once; a retry needs clone() or a new call.
     */
    @GET("api/quota")
    Call<QuotaResponse> getQuotaBalance();

    @POST("api/quota/deduct")
    Call<ResponseBody> deductQuota();

    /**
     * Null arguments are left out of the query string.
     */
    @GET("api/waybills")
    Call<List<WaybillSearchResult>> searchWaybills(@Query("query") String query,
                                                   @Query("startDate") String startDate,
                                                   @Query("endDate") String endDate,
                                                   @Query("courierCode") String courierCode);

    /**
     * Upserts the batch; the reply's "added" count is shown after an Excel import.
     */
    @POST("api/waybills/sync")
    Call<JsonObject> syncWaybills(@Body List<WaybillSyncRequest> requests);

    @GET("api/agent-settings")
    Call<JsonObject> getAgentSettings();

    /**
     * The body is a free-form JsonObject, so nothing here checks the key names. They must match
     * the keys that AgentSettingsManager reads back.
     */
    @POST("api/agent-settings")
    Call<ResponseBody> saveAgentSettings(@Body JsonObject settings);
}
