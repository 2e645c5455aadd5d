/*
 * Handles login, automatic re-login, quota balance and logout by pairing asynchronous Retrofit
 * calls to the API service with writes to the shared SessionManager. Each public query creates a
 * fresh LiveData and returns it at once; the callback fills it later through postValue. The mall
 * ID "offline_test" short-circuits every path to local session data, with no network call. A
 * successful login saves the session before it starts a quota refresh.
 */
package com.obvito.logimaster.data.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obvito.logimaster.data.api.LogiMasterApiService;
import com.obvito.logimaster.data.local.SessionManager;
import com.obvito.logimaster.data.model.LoginRequest;
import com.obvito.logimaster.data.model.LoginResponse;
import com.obvito.logimaster.data.model.QuotaResponse;
import com.obvito.logimaster.data.model.Result;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@Singleton
public class AuthRepository {

    private final LogiMasterApiService api;
    private final SessionManager session;

    @Inject
    public AuthRepository(LogiMasterApiService api, SessionManager session) {
        this.api = api;
        this.session = session;
    }

    // 로그인
    public LiveData<Result<LoginResponse>> login(String mallId, String password) {
        MutableLiveData<Result<LoginResponse>> result = new MutableLiveData<>();

        // Offline test login stores a fixed local session and a quota of 9999, then posts an empty
        // LoginResponse instead of calling the server.
        if ("offline_test".equals(mallId)) {
            session.saveSession("offline_mock_token", "offline_test", "Admin",
                    "오프라인테스트", "Local");
            session.saveQuota(9999);
            result.postValue(Result.success(new LoginResponse()));
            return result;
        }

        api.login(new LoginRequest(mallId, password)).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                // A 2xx status with a null body also counts as failure. The failure message
                // carries the HTTP code, so a 401 reply produces a message ending in "(401)".
                if (response.isSuccessful() && response.body() != null) {
                    LoginResponse res = response.body();
                    session.saveSession(res.getToken(), res.getMallId(), res.getRole(),
                            res.getNickname(), res.getLoginMethod());
                    result.postValue(Result.success(res));
                    // The LiveData that refreshQuota returns is discarded here. The call is kept
                    // only for its side effect of saving the fresh quota into the session.
                    refreshQuota();
                } else {
                    result.postValue(Result.failure(new Exception("로그인 실패 (" + response.code() + ")")));
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                result.postValue(Result.failure(t));
            }
        });
        return result;
    }

    // 자동 로그인 체크 (토큰 유효성)
    public LiveData<Boolean> tryAutoLogin() {
        MutableLiveData<Boolean> autoLoginResult = new MutableLiveData<>();

        // Auto-login needs both a stored session and the auto-login preference. If either is
        // missing, false is posted and no request is made.
        if (!session.isLoggedIn() || !session.isAutoLoginEnabled()) {
            autoLoginResult.postValue(false);
            return autoLoginResult;
        }

        if ("offline_test".equals(session.getMallId())) {
            autoLoginResult.postValue(true);
            return autoLoginResult;
        }

        // The quota endpoint doubles as a token check: a successful reply both confirms the
        // session and refreshes the cached quota.
        api.getQuotaBalance().enqueue(new Callback<QuotaResponse>() {
            @Override
            public void onResponse(Call<QuotaResponse> call, Response<QuotaResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    session.saveQuota(response.body().getAvailableTokens());
                    autoLoginResult.postValue(true);
                } else {
                    // A non-success reply, such as a rejected token, wipes the stored session, so
                    // the next attempt needs credentials again.
                    session.clearSession();
                    autoLoginResult.postValue(false);
                }
            }

            @Override
            public void onFailure(Call<QuotaResponse> call, Throwable t) {
                // A transport failure, such as no network or a timeout, still posts true, so the
                // stored session stays usable.
                autoLoginResult.postValue(true);
            }
        });
        return autoLoginResult;
    }

    // 잔여 토큰 갱신
    public LiveData<Integer> refreshQuota() {
        MutableLiveData<Integer> quotaLive = new MutableLiveData<>();

        // Offline test accounts report 9999 here without reading or changing the quota saved in
        // the session.
        if ("offline_test".equals(session.getMallId())) {
            quotaLive.postValue(9999);
            return quotaLive;
        }

        api.getQuotaBalance().enqueue(new Callback<QuotaResponse>() {
            @Override
            public void onResponse(Call<QuotaResponse> call, Response<QuotaResponse> response) {
                // On a non-success reply nothing is posted, so observers of this LiveData receive
                // no value in that case.
                if (response.isSuccessful() && response.body() != null) {
                    int quota = response.body().getAvailableTokens();
                    session.saveQuota(quota);
                    quotaLive.postValue(quota);
                }
            }

            // Unlike a non-success reply, a transport failure still emits a value, using whatever
            // quota the session last stored.
            @Override
            public void onFailure(Call<QuotaResponse> call, Throwable t) {
                quotaLive.postValue(session.getQuota());  // 로컬 캐시로 폴백
            }
        });
        return quotaLive;
    }

    // ── 토큰 차감 ─────────────────────────────────────────────────────────────
    public void deductQuota() {
        // Offline test accounts only decrement the locally stored quota, so 9999 becomes 9998; no
        // lower bound is applied.
        if ("offline_test".equals(session.getMallId())) {
            session.saveQuota(session.getQuota() - 1);
            return;
        }

        api.deductQuota().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // After the server accepts the deduction, the balance is read back from the
                    // server rather than computed locally, so the session holds the server's
                    // figure.
                    refreshQuota();  // 성공 시 갱신
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) { /* silent */ }
        });
    }

    // ── 로그아웃 ──────────────────────────────────────────────────────────────
    public void logout() {
        // Only local session data is cleared; no server call is made.
        session.clearSession();
    }
}
