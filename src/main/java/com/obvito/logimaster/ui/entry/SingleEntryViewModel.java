/*
 * Builds an OrderData from the fragment's entered fields, adds sender details from the agent
 * settings, and sends it to WaybillRepository with status "Ready". The outcome comes back
 * asynchronously through three LiveData. On success the order is posted before a true result, so
 * observers can read it. HTTP errors, network failures and exceptions while building or sending
 * post an error message followed by false.
 */
package com.obvito.logimaster.ui.entry;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.JsonObject;
import com.obvito.logimaster.data.local.AgentSettingsManager;
import com.obvito.logimaster.data.model.OrderData;
import com.obvito.logimaster.data.repository.WaybillRepository;

import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 개별 송장 등록 프로세스 ViewModel
 */
public class SingleEntryViewModel extends ViewModel {

    /**
     * The repository performs the asynchronous sync, and the settings manager supplies the sender
     * fields.
     */
    private final WaybillRepository waybillRepository;
    private final AgentSettingsManager settingsManager;

    // 등록 결과 상태 통보 LiveData
    private final MutableLiveData<Boolean> registrationResult = new MutableLiveData<>();
    /**
     * Set only on failure and never cleared, so it keeps the last error message across later
     * successes.
     */
    private final MutableLiveData<String> registrationError = new MutableLiveData<>();
    /**
     * Holds the last order that synced successfully; the fragment reads it when printing after
     * registration.
     */
    private final MutableLiveData<OrderData> registeredOrder = new MutableLiveData<>();

    @javax.inject.Inject
    public SingleEntryViewModel(
            WaybillRepository waybillRepository,
            AgentSettingsManager settingsManager) {
        this.waybillRepository = waybillRepository;
        this.settingsManager = settingsManager;
    }

    /**
     * Exposed as read-only LiveData so that only this class posts values.
     */
    public LiveData<Boolean> getRegistrationResult() {
        return registrationResult;
    }

    public LiveData<String> getRegistrationError() {
        return registrationError;
    }

    public LiveData<OrderData> getRegisteredOrder() {
        return registeredOrder;
    }

    /**
     * 개별 송장을 xpix 서버에 등록합니다.
     */
    public void registerWaybill(String recName, String recPhone, String recAddr, String recDetail, String recPost,
                                String itemName, int quantity, String memo, String selectedCourierCode) {
        // Any exception while building the order or starting the sync is reported the same way as
        // a server failure.
        try {
            OrderData order = new OrderData();
            // A random UUID gives each order its own id, which later keys the local print count.
            order.setOrderId(UUID.randomUUID().toString());
            // Manual order numbers are "M" followed by the millisecond clock value, so two orders
            // made in the same millisecond get the same number.
            order.setOrderNumber("M" + System.currentTimeMillis()); // 수기 주문 번호 포맷
            
            // 수취인 정보
            order.setReceiverName(recName);
            order.setReceiverPhone(recPhone);
            order.setReceiverAddress(recAddr);
            order.setReceiverAddressDetail(recDetail);
            order.setReceiverPostCode(recPost);
            
            // 상품 정보
            order.setItemName(itemName);
            order.setQuantity(quantity);
            order.setDeliveryMemo(memo);
            order.setCourierCode(selectedCourierCode);
            order.setWaybillNo(""); // 송장번호는 인쇄 직전 채번되므로 초기에는 빈 값

            // 송하인 정보 주입
            order.setSenderName(settingsManager.getSenderName());
            order.setSenderPhone(settingsManager.getSenderPhone());
            order.setSenderMobile(settingsManager.getSenderMobile());
            order.setSenderAddress(settingsManager.getSenderAddress());
            order.setSenderAddressDetail(settingsManager.getSenderAddressDetail());
            order.setSenderPostCode(settingsManager.getSenderPostCode());

            // xpix 서버 동기화 (상태값: "Ready")
            waybillRepository.sync(order, "Ready", new Callback<JsonObject>() {
                @Override
                public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                    // Success means an HTTP 2xx reply; the order is set first because the fragment
                    // reads getRegisteredOrder inside its true-result observer.
                    if (response.isSuccessful()) {
                        registeredOrder.setValue(order);
                        registrationResult.setValue(true);
                    } else {
                        android.util.Log.e("SingleEntryViewModel", "[xpix 서버 동기화 실패] HTTP Code: " + response.code() + ", Message: " + response.message());
                        // The error body is read only for logging; any failure while reading it is
                        // ignored, so the error and the false result are still posted.
                        try {
                            if (response.errorBody() != null) {
                                android.util.Log.e("SingleEntryViewModel", "[xpix 서버 에러 상세 바디]: " + response.errorBody().string());
                            }
                        } catch (Exception e) {}
                        // The message carries only the status code, e.g. a 500 reply yields a
                        // message ending in 500.
                        registrationError.setValue("서버 동기화 실패: " + response.code());
                        registrationResult.setValue(false);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                    // Covers transport failures where no HTTP response exists; the throwable's
                    // message is passed on as the error text.
                    android.util.Log.e("SingleEntryViewModel", "[xpix 서버 동기화 네트워크 오류] Message: " + t.getMessage(), t);
                    registrationError.setValue("네트워크 오류: " + t.getMessage());
                    registrationResult.setValue(false);
                }
            });

        } catch (Exception e) {
            // getMessage() can be null; the error LiveData then holds null and the fragment's
            // observer shows nothing, though false is still posted.
            registrationError.setValue(e.getMessage());
            registrationResult.setValue(false);
        }
    }
}
