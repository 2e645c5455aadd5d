/*
 * Imports orders from the first sheet of a spreadsheet and uploads them as one batch of waybill
 * sync requests. importExcel raises isLoading on the caller's thread, then parses the file on a
 * single background thread. The first row is skipped as a header, and each row with a receiver
 * name becomes an OrderData built from fixed columns, the saved sender details and the chosen
 * courier. The batch goes to syncWaybills through Retrofit, and every path ends by lowering
 * isLoading and setting a message and a success flag for the fragment.
 */
package com.obvito.logimaster.ui.excel;

import android.content.ContentResolver;
import android.net.Uri;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.JsonObject;
import com.obvito.logimaster.data.api.LogiMasterApiService;
import com.obvito.logimaster.data.local.AgentSettingsManager;
import com.obvito.logimaster.data.model.OrderData;
import com.obvito.logimaster.data.model.WaybillSyncRequest;

import dagger.hilt.android.lifecycle.HiltViewModel;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@HiltViewModel
public class ExcelImportViewModel extends ViewModel {

    private final LogiMasterApiService apiService;
    private final AgentSettingsManager settingsManager;
    /**
     * A single thread runs imports one at a time, in the order they were submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final MutableLiveData<Boolean> uploadResult = new MutableLiveData<>();
    private final MutableLiveData<String> uploadMessage = new MutableLiveData<>();
    /**
     * isLoading is set true before work starts and false on every exit: empty sheet, server reply,
     * network failure or read error.
     */
    private final MutableLiveData<Boolean> isLoading = new MutableLiveData<>();

    @Inject
    public ExcelImportViewModel(LogiMasterApiService apiService, AgentSettingsManager settingsManager) {
        this.apiService = apiService;
        this.settingsManager = settingsManager;
    }

    public LiveData<Boolean> getUploadResult() { return uploadResult; }
    public LiveData<String> getUploadMessage() { return uploadMessage; }
    public LiveData<Boolean> getIsLoading() { return isLoading; }

    public void importExcel(ContentResolver resolver, Uri fileUri, String courierCode) {
        // setValue must run on the main thread, as it does when called from the fragment's click
        // listener; the background task below uses postValue instead.
        isLoading.setValue(true);

        executor.execute(() -> {
            // The workbook and then the stream are closed when this block ends, which is only after
            // the rows have been read, so the sheet is read completely before the upload starts.
            try (InputStream is = resolver.openInputStream(fileUri);
                 Workbook workbook = WorkbookFactory.create(is)) {
                Sheet sheet = workbook.getSheetAt(0);
                
                Iterator<Row> rowIterator = sheet.rowIterator();
                List<WaybillSyncRequest> bulkRequests = new ArrayList<>();

                // 날짜 포맷터
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.KOREA);
                // One timestamp is shared by every row in the batch, in UTC as the literal 'Z' says.
                sdf.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
                String nowStr = sdf.format(new Date());

                // 첫 줄은 헤더이므로 건너뜁니다.
                if (rowIterator.hasNext()) {
                    // The iterator returns only rows that exist in the sheet, so the first
                    // existing row is treated as the header.
                    rowIterator.next();
                }

                int count = 0;
                while (rowIterator.hasNext()) {
                    Row row = rowIterator.next();
                    
                    // 이름이 없으면 빈 줄로 간주
                    String receiverName = getCellValueAsString(row.getCell(0));
                    // Rows with a blank name are skipped without advancing count.
                    if (receiverName == null || receiverName.trim().isEmpty()) continue;

                    OrderData order = new OrderData();
                    order.setOrderId(UUID.randomUUID().toString());
                    // Order numbers join the current milliseconds and the row counter, e.g. 1234
                    // ms and count 5 give "EX12345".
                    order.setOrderNumber("EX" + System.currentTimeMillis() + count);
                    order.setReceiverName(receiverName);
                    order.setReceiverPhone(getCellValueAsString(row.getCell(1)));
                    order.setReceiverAddress(getCellValueAsString(row.getCell(2)));
                    order.setReceiverAddressDetail(getCellValueAsString(row.getCell(3)));
                    order.setReceiverPostCode(getCellValueAsString(row.getCell(4)));
                    order.setItemName(getCellValueAsString(row.getCell(5)));
                    
                    // 수량 파싱
                    String qtyVal = getCellValueAsString(row.getCell(6));
                    // Quantity stays 1 when the cell is empty or not numeric; the cast truncates
                    // decimals, e.g. "2.7" becomes 2.
                    int quantity = 1;
                    if (qtyVal != null && !qtyVal.trim().isEmpty()) {
                        try {
                            quantity = (int) Double.parseDouble(qtyVal.trim());
                        } catch (Exception ignored) {}
                    }
                    order.setQuantity(quantity);
                    order.setDeliveryMemo(getCellValueAsString(row.getCell(7)));

                    // 설정된 송하인 정보 및 택배사 적용
                    order.setCourierCode(courierCode);
                    order.setWaybillNo("");
                    // Sender fields are read from settings for each row, so every order carries
                    // the currently saved sender details.
                    order.setSenderName(settingsManager.getSenderName());
                    order.setSenderPhone(settingsManager.getSenderPhone());
                    order.setSenderMobile(settingsManager.getSenderMobile());
                    order.setSenderAddress(settingsManager.getSenderAddress());
                    order.setSenderAddressDetail(settingsManager.getSenderAddressDetail());
                    order.setSenderPostCode(settingsManager.getSenderPostCode());

                    // Every request has status "Ready" and the same timestamp in both time fields.
                    WaybillSyncRequest syncReq = new WaybillSyncRequest(order, "Ready", nowStr, nowStr);
                    bulkRequests.add(syncReq);
                    
                    count++;
                }

                // With no usable rows the flow ends here without a network call; postValue is used
                // because this code runs on the executor thread.
                if (bulkRequests.isEmpty()) {
                    uploadMessage.postValue("가져올 수 있는 엑셀 데이터가 없습니다.");
                    uploadResult.postValue(false);
                    isLoading.postValue(false);
                    return;
                }

                // 서버로 일괄 전송 (Sync 사용)
                apiService.syncWaybills(bulkRequests).enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        isLoading.setValue(false);
                        if (response.isSuccessful() && response.body() != null) {
                            JsonObject json = response.body();
                            // The reported count comes from the server's "added" field, or 0 if
                            // that field is absent, not from the number of rows sent.
                            int added = json.has("added") ? json.get("added").getAsInt() : 0;
                            uploadMessage.setValue("성공적으로 " + added + "건의 송장을 등록했습니다.");
                            uploadResult.setValue(true);
                        } else {
                            // A non-2xx reply or an empty body is reported with its HTTP status
                            // code.
                            uploadMessage.setValue("서버 등록 실패 (" + response.code() + ")");
                            uploadResult.setValue(false);
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        isLoading.setValue(false);
                        uploadMessage.setValue("네트워크 오류: " + t.getMessage());
                        uploadResult.setValue(false);
                    }
                });

            } catch (Exception e) {
                // Any failure while opening or parsing the file lands here on the executor thread,
                // so the values are posted.
                isLoading.postValue(false);
                uploadMessage.postValue("엑셀 읽기 실패: " + e.getMessage());
                uploadResult.postValue(false);
            }
        });
    }

    /**
     * Null cells and unhandled types such as blank or formula cells give an empty string. Whole
     * numbers lose their fraction, e.g. 42.0 gives "42" while 2.5 stays "2.5". Date-formatted
     * cells return their numeric value, not date text.
     */
    private String getCellValueAsString(org.apache.poi.ss.usermodel.Cell cell) {
        if (cell == null) return "";
        
        org.apache.poi.ss.usermodel.CellType type = cell.getCellType();
        if (type == org.apache.poi.ss.usermodel.CellType.STRING) {
            return cell.getStringCellValue();
        } else if (type == org.apache.poi.ss.usermodel.CellType.NUMERIC) {
            // 숫자형인 경우 (날짜 포함)
            double val = cell.getNumericCellValue();
            if (val == (long) val) {
                return String.format(Locale.KOREA, "%d", (long) val);
            } else {
                return String.valueOf(val);
            }
        } else if (type == org.apache.poi.ss.usermodel.CellType.BOOLEAN) {
            return String.valueOf(cell.getBooleanCellValue());
        }
        return "";
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // shutdown lets an import that was already submitted finish, but accepts no new tasks.
        executor.shutdown();
    }
}
