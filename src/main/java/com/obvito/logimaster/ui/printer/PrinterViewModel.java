/*
 * Backs a printer screen: connection, Wi-Fi discovery, settings sync, test printing, raw control
 * commands and status queries. Results and errors go to the UI through LiveData fields, and
 * blocking work runs on one background thread. Because that executor has a single thread, jobs run
 * one at a time in the order they were submitted. A job that enqueues another, such as connecting
 * and then pushing speed and density, always finishes before the new job starts. Settings live in
 * the shared AgentSettingsManager. Test printing joins a template from CourierConfigRepository
 * with a sample order in TsplTemplateEngine, then hands the text to PrinterManager.
 */
package com.obvito.logimaster.ui.printer;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.JsonObject;
import com.obvito.logimaster.data.api.LogiMasterApiService;
import com.obvito.logimaster.data.local.AgentSettingsManager;
import com.obvito.logimaster.data.local.SessionManager;
import com.obvito.logimaster.data.model.CourierConfig;
import com.obvito.logimaster.data.model.OrderData;
import com.obvito.logimaster.data.model.WaybillResult;
import com.obvito.logimaster.data.repository.CourierConfigRepository;
import com.obvito.logimaster.printer.PrinterManager;
import com.obvito.logimaster.printer.TsplTemplateEngine;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class PrinterViewModel extends ViewModel {

    private final PrinterManager printerManager;
    private final AgentSettingsManager settings;
    private final LogiMasterApiService apiService;
    private final TsplTemplateEngine tsplEngine;
    private final CourierConfigRepository courierConfigRepo;
    private final SessionManager sessionManager;

    /**
     * The one worker thread for every background job here. A discovery scan of several seconds
     * therefore delays any print, command or status query submitted during it. It is shut down in
     * onCleared.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Background jobs publish with postValue, so observers see values later on the main thread.
     * The few setValue calls below run on the caller's thread, and LiveData requires that to be
     * the main thread.
     */
    private final MutableLiveData<Boolean> connectionResult = new MutableLiveData<>();
    private final MutableLiveData<String> connectionError = new MutableLiveData<>();
    private final MutableLiveData<Boolean> isConnecting = new MutableLiveData<>();
    private final MutableLiveData<Boolean> saveSettingsSuccess = new MutableLiveData<>();
    private final MutableLiveData<String> saveSettingsError = new MutableLiveData<>();
    private final MutableLiveData<Boolean> fetchSettingsSuccess = new MutableLiveData<>();
    private final MutableLiveData<Boolean> testPrintResult = new MutableLiveData<>();
    private final MutableLiveData<String> testPrintError = new MutableLiveData<>();
    private final MutableLiveData<String> printerStatus = new MutableLiveData<>();
    private final MutableLiveData<Boolean> controlCommandResult = new MutableLiveData<>();
    private final MutableLiveData<String> controlCommandError = new MutableLiveData<>();
    private final MutableLiveData<Boolean> logoutResult = new MutableLiveData<>();
    /**
     * Holds one entry per distinct reply: the sender IP, optionally followed by its reply text in
     * parentheses. It is reset to an empty list at the start of every scan.
     */
    private final MutableLiveData<List<String>> wifiDiscoveryResult = new MutableLiveData<>();
    private final MutableLiveData<Boolean> wifiDiscoveryLoading = new MutableLiveData<>();
    private final MutableLiveData<String> wifiDiscoveryError = new MutableLiveData<>();

    @Inject
    public PrinterViewModel(
            PrinterManager printerManager,
            AgentSettingsManager settings,
            LogiMasterApiService apiService,
            TsplTemplateEngine tsplEngine,
            CourierConfigRepository courierConfigRepo,
            SessionManager sessionManager) {
        this.printerManager = printerManager;
        this.settings = settings;
        this.apiService = apiService;
        this.tsplEngine = tsplEngine;
        this.courierConfigRepo = courierConfigRepo;
        this.sessionManager = sessionManager;
    }

    public LiveData<Boolean> getConnectionResult() { return connectionResult; }
    public LiveData<String> getConnectionError() { return connectionError; }
    public LiveData<Boolean> getIsConnecting() { return isConnecting; }
    public LiveData<Boolean> getSaveSettingsSuccess() { return saveSettingsSuccess; }
    public LiveData<String> getSaveSettingsError() { return saveSettingsError; }
    public LiveData<Boolean> getFetchSettingsSuccess() { return fetchSettingsSuccess; }
    public LiveData<Boolean> getTestPrintResult() { return testPrintResult; }
    public LiveData<String> getTestPrintError() { return testPrintError; }
    public LiveData<String> getPrinterStatus() { return printerStatus; }
    public LiveData<Boolean> getControlCommandResult() { return controlCommandResult; }
    public LiveData<String> getControlCommandError() { return controlCommandError; }
    public LiveData<Boolean> getLogoutResult() { return logoutResult; }
    public LiveData<List<String>> getWifiDiscoveryResult() { return wifiDiscoveryResult; }
    public LiveData<Boolean> getWifiDiscoveryLoading() { return wifiDiscoveryLoading; }
    public LiveData<String> getWifiDiscoveryError() { return wifiDiscoveryError; }

    /**
     * Clears the session synchronously on the calling thread, then posts true so an observer can
     * react.
     */
    public void logout() {
        sessionManager.clearSession();
        logoutResult.postValue(true);
    }

    /**
     * Sends one broadcast probe on the current Wi-Fi subnet and collects replies. Loading is
     * posted true at once and false in the finally block, whatever the outcome. An empty scan or
     * any exception is reported through wifiDiscoveryError, and the result list then stays empty.
     */
    public void startWifiDiscovery(Context context) {
        wifiDiscoveryLoading.postValue(true);
        wifiDiscoveryResult.postValue(new ArrayList<>());

        executor.execute(() -> {
            List<String> found = new ArrayList<>();
            DatagramSocket socket = null;
            WifiManager.MulticastLock multicastLock = null;
            try {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

                // 멀티캐스트 수신을 위해 락 획득
                multicastLock = wifiManager.createMulticastLock("logimaster_wifi_discovery");
                // Reference counting pairs this single acquire with the single release in the
                // finally block, which runs only while the lock is still held.
                multicastLock.setReferenceCounted(true);
                multicastLock.acquire();

                // 브로드캐스트 주소 계산
                int ipInt = wifiManager.getConnectionInfo().getIpAddress();
                int maskInt = wifiManager.getDhcpInfo().netmask;
                int broadcastInt = (ipInt & maskInt) | ~maskInt;
                // Bytes are taken lowest first, matching the octet order of the int. In the last
                // element the shift binds tighter than the &, so the & 0xFF strips the sign bits
                // from the arithmetic shift.
                byte[] broadcastBytes = new byte[]{
                    (byte)(broadcastInt & 0xFF),
                    (byte)((broadcastInt >> 8) & 0xFF),
                    (byte)((broadcastInt >> 16) & 0xFF),
                    (byte)(broadcastInt >> 24 & 0xFF)
                };
                InetAddress broadcastAddr = InetAddress.getByAddress(broadcastBytes);

                // Port 0 lets the system pick a free local port for the replies. Broadcast must be
                // enabled before sending to a broadcast address. The timeout bounds each single
                // receive call to three seconds.
                socket = new DatagramSocket(0);
                socket.setBroadcast(true);
                socket.setSoTimeout(3000);

                // XPrinter 검색 프로토콜 패킷 전송
                byte[] discoveryPayload = "XPRINTER_DISCOVER".getBytes("US-ASCII");
                // The probe is sent only once, so a printer that misses it will not be listed.
                DatagramPacket sendPacket = new DatagramPacket(discoveryPayload, discoveryPayload.length, broadcastAddr, 30303);
                socket.send(sendPacket);

                // 3초간 응답 수집
                byte[] buf = new byte[1024];
                // The deadline is checked only before each receive, and a receive may block up to
                // three seconds. A reply at 2.9 s therefore lets the scan run to about 5.9 s. A
                // receive that times out ends the loop early through the break.
                long deadline = System.currentTimeMillis() + 3000;
                while (System.currentTimeMillis() < deadline) {
                    try {
                        // The buffer is reused for each reply. Only getLength() bytes are decoded,
                        // so leftovers from a longer earlier reply never leak in. Replies longer
                        // than 1024 bytes are cut to the buffer size.
                        DatagramPacket recvPacket = new DatagramPacket(buf, buf.length);
                        socket.receive(recvPacket);
                        String senderIp = recvPacket.getAddress().getHostAddress();
                        String responseData = new String(recvPacket.getData(), 0, recvPacket.getLength(), "US-ASCII").trim();
                        String entry = senderIp;
                        if (!responseData.isEmpty() && !responseData.equals("XPRINTER_DISCOVER")) {
                            entry = senderIp + " (" + responseData + ")";
                        }
                        // Duplicates are removed by the whole entry string. One IP that answers
                        // with two different texts therefore appears twice.
                        if (!found.contains(entry)) {
                            found.add(entry);
                        }
                    } catch (SocketTimeoutException e) {
                        break;
                    }
                }

                // With no replies the result keeps the empty list posted at the start, and only
                // the error message is posted.
                if (found.isEmpty()) {
                    wifiDiscoveryError.postValue("검색된 Wi-Fi 프린터가 없습니다.\n" +
                            "프린터가 같은 Wi-Fi 네트워크에 연결되어 있는지 확인하세요.");
                } else {
                    wifiDiscoveryResult.postValue(found);
                }
            } catch (Exception e) {
                wifiDiscoveryError.postValue("Wi-Fi 검색 오류: " + e.getMessage());
                Log.e("PrinterViewModel", "WiFi Discovery error", e);
            } finally {
                // Closes the socket and releases the lock on every path. Loading is cleared last,
                // after both resources are freed.
                if (socket != null && !socket.isClosed()) socket.close();
                if (multicastLock != null && multicastLock.isHeld()) multicastLock.release();
                wifiDiscoveryLoading.postValue(false);
            }
        });
    }

    /**
     * isConnecting is set synchronously, so this must be called on the main thread. On success,
     * true is posted first. The stored type and address are then updated, and a separate job
     * pushes the saved speed and density. If connect throws, the message and false are posted. If
     * the save step throws after connecting, false follows the earlier true.
     */
    public void connectPrinter(PrinterManager.ConnectionType type, String address, Context context) {
        isConnecting.setValue(true);
        executor.execute(() -> {
            try {
                printerManager.connect(type, address, context);
                connectionResult.postValue(true);
                
                // Stores the enum constant's name string, not its ordinal, next to the address.
                settings.savePrinterInfo(type.name(), address);
                // Runs on the worker thread after connect, so its isConnected check sees the new
                // connection. Its job is queued behind this one.
                applyPrinterHardwareSettingsInternal(settings.getPrintSpeed(), settings.getPrintDensity());
            } catch (Exception e) {
                connectionError.postValue(e.getMessage());
                connectionResult.postValue(false);
            } finally {
                isConnecting.postValue(false);
            }
        });
    }

    public AgentSettingsManager getSettings() { return settings; }

    /**
     * Accepts the reply only when the body has a userId above zero. Only then are local settings
     * overwritten with the server copy and true posted. An HTTP error, an empty body, a missing or
     * non-positive userId, or any exception posts false. A non-numeric userId throws from
     * getAsLong. In all these cases the local settings are left untouched.
     */
    public void fetchAgentSettingsFromServer() {
        executor.execute(() -> {
            try {
                Response<JsonObject> response = apiService.getAgentSettings().execute();
                if (response.isSuccessful() && response.body() != null) {
                    JsonObject body = response.body();
                    if (body.has("userId") && body.get("userId").getAsLong() > 0) {
                        settings.overwriteWithServerData(body);
                        fetchSettingsSuccess.postValue(true);
                    } else {
                        fetchSettingsSuccess.postValue(false);
                    }
                } else {
                    fetchSettingsSuccess.postValue(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                fetchSettingsSuccess.postValue(false);
            }
        });
    }

    /**
     * Writes every field to local settings synchronously on the caller's thread, and always turns
     * border printing off. Speed and density are queued to the printer if it is connected, and
     * then the upload is queued. With isSaveLocalOnly true, a failed upload still posts success,
     * whether it failed by status code or by exception.
     */
    public void saveAgentSettings(
            boolean isSaveLocalOnly,
            String defaultCourier,
            String selectedTemplate,
            String logenSecret,
            String logenUser,
            String logenCust,
            String hanjinKey,
            String hanjinClientId,
            String hanjinContractNo,
            String senderName,
            String senderPhone,
            String senderAddr,
            String senderPost,
            boolean printLines,
            float printSpeed,
            int printDensity) {
        
        settings.setSaveLocalOnly(isSaveLocalOnly);
        settings.setDefaultCourierId(defaultCourier);
        settings.setSelectedTemplateFile(selectedTemplate);
        settings.setLogenSecretKey(logenSecret);
        settings.setLogenUserId(logenUser);
        settings.setLogenCustCd(logenCust);
        settings.setHanjinApiKey(hanjinKey);
        settings.setHanjinClientId(hanjinClientId);
        settings.setHanjinContractNo(hanjinContractNo);
        settings.setSenderName(senderName);
        settings.setSenderPhone(senderPhone);
        settings.setSenderAddress(senderAddr);
        settings.setSenderPostCode(senderPost);
        settings.setPrintBorder(false);
        settings.setPrintLines(printLines);
        settings.setPrintSpeed(printSpeed);
        settings.setPrintDensity(printDensity);

        applyPrinterHardwareSettingsInternal(printSpeed, printDensity);

        // The upload carries credentials and sender data only; courier choice, template and print
        // settings stay local. Sender mobile, address detail, item name and both courier flags are
        // read back from settings rather than taken as parameters. They therefore carry whatever
        // was stored before. Nulls become empty strings, so every text key gets a string value.
        executor.execute(() -> {
            try {
                JsonObject json = new JsonObject();
                json.addProperty("logenSecretKey", nullToEmpty(logenSecret));
                json.addProperty("logenUserId", nullToEmpty(logenUser));
                json.addProperty("logenCustCd", nullToEmpty(logenCust));
                json.addProperty("hanjinApiKey", nullToEmpty(hanjinKey));
                json.addProperty("hanjinClientId", nullToEmpty(hanjinClientId));
                json.addProperty("hanjinContractNo", nullToEmpty(hanjinContractNo));
                json.addProperty("senderName", nullToEmpty(senderName));
                json.addProperty("senderPhone", nullToEmpty(senderPhone));
                json.addProperty("senderMobile", nullToEmpty(settings.getSenderMobile()));
                json.addProperty("senderAddress", nullToEmpty(senderAddr));
                json.addProperty("senderAddressDetail", nullToEmpty(settings.getSenderAddressDetail()));
                json.addProperty("senderPostCode", nullToEmpty(senderPost));
                json.addProperty("senderItemName", nullToEmpty(settings.getSenderItemName()));
                json.addProperty("useLogen", settings.isUseLogen());
                json.addProperty("useHanjin", settings.isUseHanjin());

                Response<ResponseBody> response = apiService.saveAgentSettings(json).execute();
                // Only the status code decides the outcome; the response body is never read.
                if (response.isSuccessful()) {
                    saveSettingsSuccess.postValue(true);
                } else {
                    if (isSaveLocalOnly) {
                        saveSettingsSuccess.postValue(true);
                    } else {
                        saveSettingsError.postValue("서버 저장 실패: " + response.code());
                        saveSettingsSuccess.postValue(false);
                    }
                }
            } catch (Exception e) {
                if (isSaveLocalOnly) {
                    saveSettingsSuccess.postValue(true);
                } else {
                    saveSettingsError.postValue("네트워크 오류: " + e.getMessage());
                    saveSettingsSuccess.postValue(false);
                }
            }
        });
    }

    private String nullToEmpty(String val) {
        return val == null ? "" : val;
    }

    /**
     * The connection check uses setValue, so this must be called on the main thread. Everything
     * after it runs on the worker thread. Every failure below posts its error text before false,
     * so an observer of the result can read the matching message.
     */
    public void sendTestPrint() {
        if (!printerManager.isConnected()) {
            testPrintError.setValue("프린터가 연결되어 있지 않습니다. [프린터] 탭에서 연결을 먼저 진행해 주세요.");
            testPrintResult.setValue(false);
            return;
        }

        executor.execute(() -> {
            try {
                // With no default courier, LOGEN is used. Any code other than HANJIN
                // (case-insensitive) reads the Logen template folder.
                String courierCode = settings.getDefaultCourierId();
                if (courierCode == null || courierCode.isEmpty()) {
                    courierCode = "LOGEN";
                }

                // The template file name comes only from settings, and there is no fallback. An
                // unset value stops the print with a message.
                String filename = settings.getSelectedTemplateFile();
                if (filename == null || filename.isEmpty()) {
                    testPrintError.postValue("선택된 송장 템플릿이 없습니다. 환경설정에서 템플릿을 선택해 주세요.");
                    testPrintResult.postValue(false);
                    return;
                }

                String folder = "Logen";
                if ("HANJIN".equalsIgnoreCase(courierCode)) {
                    folder = "Hanjin";
                }

                // Strips a lowercase ".json" suffix, for example "Standard.json" becomes
                // "Standard". Names without that exact suffix pass through unchanged.
                if (filename.endsWith(".json")) {
                    filename = filename.substring(0, filename.length() - 5);
                }

                CourierConfig config = courierConfigRepo.getConfig(folder, filename);
                // A null config, print config or template all lead to the same message, which
                // points at the network.
                if (config == null || config.getPrintConfig() == null || config.getPrintConfig().getTemplate() == null) {
                    testPrintError.postValue("송장 템플릿을 불러올 수 없습니다. 인터넷 상태를 확인해 주세요.");
                    testPrintResult.postValue(false);
                    return;
                }

                // IDs follow the pattern yyyyMMdd-HHmmss, so each test print gets distinct order
                // IDs down to the second.
                String timestamp = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.KOREA).format(new Date());
                OrderData order = new OrderData();
                order.setOrderId("TEST-" + timestamp);
                order.setOrderNumber("ORD-" + timestamp);
                order.setCourierCode(courierCode);

                // Each sender field falls back to sample text when the stored value is null or
                // empty. Address detail falls back only on null, so an empty stored detail prints
                // empty. The mobile number reuses the phone value.
                String sndName = (settings.getSenderName() != null && !settings.getSenderName().isEmpty()) ? settings.getSenderName() : "테스트 발송인";
                String sndPhone = (settings.getSenderPhone() != null && !settings.getSenderPhone().isEmpty()) ? settings.getSenderPhone() : "02-1234-5678";
                String sndAddr = (settings.getSenderAddress() != null && !settings.getSenderAddress().isEmpty()) ? settings.getSenderAddress() : "서울특별시 강남구 테헤란로 123";
                String sndPost = (settings.getSenderPostCode() != null && !settings.getSenderPostCode().isEmpty()) ? settings.getSenderPostCode() : "06159";

                order.setSenderName(sndName);
                order.setSenderPhone(sndPhone);
                order.setSenderMobile(sndPhone);
                order.setSenderAddress(sndAddr);
                order.setSenderAddressDetail(settings.getSenderAddressDetail() != null ? settings.getSenderAddressDetail() : "코엑스 1층");
                order.setSenderPostCode(sndPost);

                order.setReceiverName("홍길동");
                order.setReceiverPhone("010-9876-5432");
                order.setReceiverMobile("010-9876-5432");
                order.setReceiverAddress("부산광역시 해운대구 우동 456");
                order.setReceiverAddressDetail("아이파크 101동 202호");
                order.setReceiverPostCode("48099");

                order.setItemName("테스트 샘플 상품 (전자기기)");
                order.setQuantity(1);
                order.setFareType("신용");
                order.setBoxSize("중(BOX)");
                order.setDeliveryMemo("부재 시 경비실에 맡겨주세요.");

                // The waybill result is built locally and marked successful; no courier API is
                // called. The template reads both the order and the variables put into the map
                // returned by getVariables.
                WaybillResult result = new WaybillResult();
                result.setSuccess(true);
                // The comparison is case-sensitive. A stored "logen" reads the Logen folder above,
                // but it gets the second waybill number and the Hanjin-style variables below.
                String mockWaybill = courierCode.equals("LOGEN") ? "987654321012" : "123456789012";
                order.setWaybillNo(mockWaybill);

                Map<String, String> vars = result.getVariables();
                vars.put("qty", "1");
                vars.put("printNo", "1/1");
                vars.put("goodsNm", order.getItemName());
                vars.put("remarks", order.getDeliveryMemo());
                vars.put("sndAddr", "서울 강남구");
                vars.put("rcvAddr", "부산 해운대구");
                vars.put("takeDt", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.KOREA).format(new Date()));

                // Fare and box keys are set for both couriers. Only the keys further down depend
                // on the courier.
                vars.put("FREIGHT_TYPE", "신용");
                vars.put("PRICE_AMT", "(A)8");
                vars.put("fareTyNm", "신용");
                vars.put("fare_type", "신용");
                vars.put("dlvFare", "2500");
                vars.put("boxTyCd", "AS080");

                // LOGEN gets the Logen variable names; any other code, Hanjin included, gets the
                // second set.
                if (courierCode.equals("LOGEN")) {
                    vars.put("slipNo", mockWaybill);
                    vars.put("barcode", mockWaybill);
                    vars.put("divCd", "A-1");
                    vars.put("pickUpSalesNm", "테스트집하지점");
                    vars.put("sndSalesNm", "발송지점");
                    vars.put("dong", "테스트동");
                    vars.put("terminal", "테스트동양터미널");
                } else {
                    vars.put("wbl_num", mockWaybill);
                    vars.put("tml_bar", mockWaybill);
                    vars.put("hub_cod", "HUB");
                    vars.put("tml_cod", "TML");
                    vars.put("es_cod", "XY-123");
                    vars.put("es_nam", "김배송");
                    vars.put("cen_cod", "CEN");
                    vars.put("cen_nam", "중앙센터");
                    vars.put("dom_rgn", "부산");
                    vars.put("s_tml_cod", "S-TML");
                    vars.put("s_tml_nam", "발송터미널");
                    vars.put("branNm", "테스트지점");
                    vars.put("tmlNm", "테스트터미널");
                    vars.put("classCd", "A-1");
                    vars.put("emp_nm", "김배송");
                    vars.put("dong", "테스트동");
                }

                String tspl = tsplEngine.render(config.getPrintConfig().getTemplate(), result, order);
                // The template's direction is passed to sendTspl along with the rendered text.
                int defaultDirection = (config.getPrintConfig() != null) ? config.getPrintConfig().getDirection() : 0;
                printerManager.sendTspl(tspl, defaultDirection);
                testPrintResult.postValue(true);
            } catch (Exception e) {
                testPrintError.postValue("인쇄 오류: " + e.getMessage());
                testPrintResult.postValue(false);
            }
        });
    }

    /**
     * Each control command is a single command line ending in CRLF and is sent without a template.
     */
    public void sendInitializeCommand() {
        sendRawPrinterCommand("INITIALPRINTER\r\n", "초기화");
    }

    public void sendHomeCommand() {
        sendRawPrinterCommand("HOME\r\n", "홈 이동");
    }

    public void sendCalibrateCommand() {
        sendRawPrinterCommand("GAPDETECT\r\n", "용지 보정");
    }

    public void sendSelfTestCommand() {
        sendRawPrinterCommand("SELFTEST\r\n", "셀프 테스트");
    }

    /**
     * The connection check posts instead of setting, so this can be called from any thread. The
     * command is encoded with toEucKrBytes and written raw. actionName only labels the failure
     * message.
     */
    private void sendRawPrinterCommand(String cmd, String actionName) {
        if (!printerManager.isConnected()) {
            controlCommandError.postValue("프린터가 연결되어 있지 않습니다.");
            controlCommandResult.postValue(false);
            return;
        }

        executor.execute(() -> {
            try {
                byte[] bytes = tsplEngine.toEucKrBytes(cmd);
                printerManager.sendRawBytes(bytes);
                controlCommandResult.postValue(true);
            } catch (Exception e) {
                controlCommandError.postValue(actionName + " 명령 전송 실패: " + e.getMessage());
                controlCommandResult.postValue(false);
            }
        });
    }

    // ─── 프린터 상태 조회 ────────────────────────────────────────────────────────

    /**
     * 프린터 상태를 조회한다.
     * 응답 바이트를 해석하여 사람이 읽기 쉬운 상태 문자열로 LiveData에 게시한다.
     */
    public void queryPrinterStatus() {
        // A disconnected printer is reported at once, without queueing a job. Every outcome,
        // errors included, reaches the UI as text in printerStatus.
        if (!printerManager.isConnected()) {
            printerStatus.postValue("연결 끊김 (프린터 미연결)");
            return;
        }
        executor.execute(() -> {
            try {
                byte[] response = printerManager.queryStatus();
                if (response != null && response.length > 0) {
                    printerStatus.postValue(parseTsplStatus(response));
                } else {
                    printerStatus.postValue("무응답 (연결 확인 필요)");
                }
            } catch (Exception e) {
                printerStatus.postValue("상태 조회 오류: " + e.getMessage());
            }
        });
    }

    /**
     * 상태 응답 바이트를 파싱해 사람이 읽기 쉬운 문자열로 변환한다.
     */
    private String parseTsplStatus(byte[] response) {
        // Tries three readings in turn, returning at the first that yields a message: a framed
        // binary reply, a comma-separated text reply, and finally the first byte as bit flags.
        if (response == null || response.length == 0) {
            return "응답 데이터 없음";
        }
        // 1. STX ... ETX CR LF 패턴 검색 (최소 8바이트 필요)
        for (int i = 0; i <= response.length - 8; i++) {
            if (response[i] == 0x02 && response[i + 5] == 0x03 && response[i + 6] == 0x0D && response[i + 7] == 0x0A) {
                byte pauseByte = response[i + 1];
                byte statusByte = response[i + 4];
                
                List<String> errors = new ArrayList<>();
                if (pauseByte == 0x60) errors.add("일시 정지 (Pause)");
                
                // Status values are exclusive here, and any other value adds nothing. A frame with
                // status 0x00 and no pause is therefore reported as Ready.
                if (statusByte == 0x41) errors.add("용지 없음 (Paper Empty)");
                else if (statusByte == 0x42) errors.add("용지 걸림 (Paper Jam)");
                else if (statusByte == 0x60) errors.add("헤드 열림 (Print Head Open)");
                
                if (errors.isEmpty()) return "정상 (Ready)";
                return String.join("\n", errors);
            }
        }
        // 2. 텍스트 기반 응답 시도 (예: "1, 0x2A")
        try {
            String asciiStr = new String(response, StandardCharsets.US_ASCII).trim();
            if (asciiStr.contains(",")) {
                // Only the second comma field is read. For "1, 0x2A", hexStr becomes "2A", which
                // is 42 = 0x20 | 0x08 | 0x02, giving Paper Jam, No Ribbon and Error.
                String[] parts = asciiStr.split(",");
                if (parts.length >= 2) {
                    List<String> errors = new ArrayList<>();
                    
                    // 상태 바이트 해석
                    String hexStr = parts[1].trim();
                    if (hexStr.startsWith("0x") || hexStr.startsWith("0X")) {
                        hexStr = hexStr.substring(2);
                    }
                    int statusVal;
                    try {
                        // The value is read as hex first, so "10" means 16 (0x10), which sets no
                        // mapped bit.
                        statusVal = Integer.parseInt(hexStr, 16);
                    } catch (NumberFormatException e) {
                        // 파싱 실패 시 일반 10진수 시도
                        try {
                            statusVal = Integer.parseInt(hexStr);
                        } catch (NumberFormatException ex) {
                            statusVal = -1;
                        }
                    }
                    // A value of zero, or one with only unmapped bits set such as 0x10, leaves
                    // errors empty and returns Ready below. A negative value, including the -1
                    // parse failure, returns nothing here and falls through to the byte reading.
                    if (statusVal > 0) {
                        if ((statusVal & 0x01) != 0) errors.add("헤드 열림 (Head Open)");
                        if ((statusVal & 0x02) != 0) errors.add("용지 걸림 (Paper Jam)");
                        if ((statusVal & 0x04) != 0) errors.add("용지 없음 (Paper Empty)");
                        if ((statusVal & 0x08) != 0) errors.add("리본 없음 (No Ribbon)");
                        if ((statusVal & 0x20) != 0) errors.add("에러 발생 (Error)");
                    }
                    
                    if (errors.isEmpty() && statusVal >= 0) {
                        return "정상 (Ready)";
                    } else if (!errors.isEmpty()) {
                        return String.join("\n", errors);
                    }
                }
            }
        } catch (Exception ignored) {
            // 파싱 실패 시 바이너리 시도로 폴백
        }

        // 3. 바이너리 응답 시도
        byte statusByte = response[0];
        if (statusByte == 0x00) return "정상 (Ready)";
        
        List<String> errors = new ArrayList<>();
        if ((statusByte & 0x01) != 0) errors.add("헤드 열림 (Head Open)");
        if ((statusByte & 0x02) != 0) errors.add("용지 걸림 (Paper Jam)");
        if ((statusByte & 0x04) != 0) errors.add("용지 없음 (Paper Empty)");
        if ((statusByte & 0x08) != 0) errors.add("리본 없음 (No Ribbon)");
        if ((statusByte & 0x20) != 0) errors.add("에러 발생 (Error)");
        
        // Reached when only unmapped bits are set, for example 0x10 or 0x80. The byte is then
        // shown in hex; %X prints a negative byte as its unsigned value.
        if (errors.isEmpty()) return String.format(Locale.US, "정상 (상태 바이트: 0x%02X)", statusByte);
        return String.join("\n", errors);
    }

    /**
     * Sends nothing and posts nothing when disconnected; that case is only logged. Failures are
     * logged too, so callers never learn whether the settings reached the printer.
     */
    public void applyPrinterHardwareSettingsInternal(float speed, int density) {
        if (!printerManager.isConnected()) {
            Log.i("PrinterViewModel", "[하드웨어 세팅 전송 스킵] 프린터가 연결되어 있지 않습니다.");
            return;
        }

        executor.execute(() -> {
            try {
                // A whole speed prints without decimals, for example 4.0f becomes "4". Other
                // speeds keep one decimal, for example 1.5f becomes "1.5".
                String speedVal = (speed == (int) speed) ? String.valueOf((int) speed) : String.format(Locale.US, "%.1f", speed);
                // Direction and shift are fixed here regardless of any template. The block ends
                // with CLS after the speed and density lines.
                String cmd = "SPEED " + speedVal + "\r\n" +
                             "DENSITY " + density + "\r\n" +
                             "DIRECTION 1,0\r\n" +
                             "SHIFT 0\r\n" +
                             "CLS\r\n";
                byte[] bytes = tsplEngine.toEucKrBytes(cmd);
                printerManager.sendRawBytes(bytes);
            } catch (Exception e) {
                Log.e("PrinterViewModel", "[하드웨어 세팅 명령 전송 실패]: " + e.getMessage(), e);
            }
        });
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // shutdown accepts no new jobs but lets the running and already queued jobs finish; it
        // does not interrupt them.
        executor.shutdown();
    }
}
