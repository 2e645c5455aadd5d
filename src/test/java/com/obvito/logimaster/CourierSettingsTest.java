/*
 * Each test starts LogiMasterApiStandIn and CourierApiStandIn on their default ports and stops
 * them afterwards. Most tests log in, reach PrinterSetupFragment through the bottom navigation and
 * a settings card, type keys, click, and wait for a toast. holdCourierRequests swaps the courier
 * server for one that parks every exchange in held, so a test decides when, and in what order,
 * requests finish. Saved values are read straight from the logimaster_agent_settings preferences
 * through stored. Two tests build WaybillNumberService or CourierConfigRepository through their
 * _Factory classes, with their own OkHttpClient, instead of going through a screen.
 */
package com.obvito.logimaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.obvito.logimaster.data.local.AgentSettingsManager_Factory;
import com.obvito.logimaster.data.model.OrderData;
import com.obvito.logimaster.data.repository.CourierConfigRepository;
import com.obvito.logimaster.data.repository.CourierConfigRepository_Factory;
import com.obvito.logimaster.ui.common.CourierSelectBottomSheet;
import com.obvito.logimaster.ui.main.MainActivity;
import com.obvito.logimaster.ui.printer.PrinterSetupFragment;
import com.obvito.logimaster.waybill.WaybillNumberService;
import com.obvito.logimaster.waybill.WaybillNumberService_Factory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.CourierApiStandIn;
import standin.LogiMasterApiStandIn;
import standin.TemplateServerStandIn;

/** The settings menu, the courier tab of the setup screen, the courier sheet, waybill numbers from the bundled templates, template sync. */
@RunWith(RobolectricTestRunner.class)
public class CourierSettingsTest {
    /**
     * Toast text that openSetup waits for as the sign that the server's settings were loaded into
     * the form.
     */
    private static final String SYNCED = "서버 설정값으로 동기화(덮어쓰기)되었습니다.";
    private LogiMasterApiStandIn api;
    private CourierApiStandIn courier;
    /**
     * Null unless holdCourierRequests ran; stopped in stopStandIns.
     */
    private HttpServer hold;
    /**
     * Exchanges the hold server received, in arrival order; each stays open until answer responds
     * to it.
     */
    private final BlockingQueue<HttpExchange> held = new LinkedBlockingQueue<>();

    @Before
    public void startStandIns() throws Exception {
        api = LogiMasterApiStandIn.start(LogiMasterApiStandIn.DEFAULT_PORT);
        courier = CourierApiStandIn.start(CourierApiStandIn.DEFAULT_PORT);
    }

    @After
    public void stopStandIns() {
        // The null checks are needed because saveLocalOnlySucceedsWithServerDown stops and clears
        // api, and holdCourierRequests clears courier.
        if (api != null) api.stop();
        if (courier != null) courier.stop();
        // A delay of 0 closes the server at once, without waiting for exchanges that were never
        // answered.
        if (hold != null) hold.stop(0);
    }

    @Test
    public void bundledTemplatesIssueWaybillNumbersAndStepTokenReachesNextStep() throws Exception {
        PrinterSetupFragment setup = openSetup(TestSupport.logIn("demo_mall", "demo1234"), R.id.card_settings_courier);
        typeKeys(setup, "LGN-3f9a2c71d04e", "HJ-7c41e0b95a2d");
        setup.requireView().findViewById(R.id.btn_save_agent).performClick();
        // The test waits for the save's toast before using the repository and the service below.
        TestSupport.until("settings saved", () -> ShadowToast.showedToast("설정이 안전하게 저장되고 서버에 동기화되었습니다."));
        CourierConfigRepository repo = TestSupport.injected(setup, "courierConfigRepository");
        WaybillNumberService service = TestSupport.injected(setup, "waybillNumberService");

        // Logen: step "order" is accepted only with the token of step "auth" in its Authorization header
        Map<String, String> logen = service.fetchWaybillNumber(repo.getConfig("Logen", "logen_5inch"), order("서울특별시 강남구 삼성동 159")).getVariables();
        // slipNo doubles as the assertion message, so a failing run shows the value it got; Logen
        // numbers must be 11 digits, and Hanjin's below must be 12.
        assertTrue(logen.get("slipNo"), logen.get("slipNo").matches("\\d{11}"));
        assertEquals("11B-59", logen.get("divCd"));
        Map<String, String> hanjin = service.fetchWaybillNumber(repo.getConfig("Hanjin", "hanjin_5inch"), order("서울특별시 강남구 삼성동 159")).getVariables();
        assertTrue(hanjin.get("slipNo"), hanjin.get("slipNo").matches("\\d{12}"));
        // The template's wbl_num and slipNo variables must hold the same number.
        assertEquals(hanjin.get("wbl_num"), hanjin.get("slipNo"));
        assertEquals("서울동부", hanjin.get("tmlNm"));

        // a step answering a falsy code stops the chain with its id and the courier's message
        try {
            // Only the address differs from the calls above, so the failure comes from the order
            // step, not from auth.
            service.fetchWaybillNumber(repo.getConfig("Logen", "logen_5inch"), order(""));
            fail("an order without an address got a waybill number");
        } catch (Exception e) {
            assertEquals("[order] 받는분 주소(rcvAddr1)가 없습니다.", e.getMessage());
        }
    }

    @Test
    public void courierAnswerInJsonNumbersKeepsItsDigits() throws Exception {
        // a courier answering its result code and waybill number as JSON numbers, not strings
        OkHttpClient numbers = new OkHttpClient.Builder().addInterceptor(chain -> new Response.Builder().request(chain.request())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK").body(ResponseBody.create(
                        "{\"result_code\":200,\"data\":{\"wbl_num\":410000000013}}", MediaType.get("application/json"))).build()).build();
        Context app = RuntimeEnvironment.getApplication();
        // Built through the _Factory classes with an interceptor client that answers every call
        // itself with the same body, so no network and no screen are involved.
        WaybillNumberService service = WaybillNumberService_Factory.newInstance(AgentSettingsManager_Factory.newInstance(app), numbers);
        Map<String, String> hanjin = service.fetchWaybillNumber(CourierConfigRepository_Factory.newInstance(app, numbers)
                .getConfig("Hanjin", "hanjin_5inch"), order("서울특별시 강남구 삼성동 159")).getVariables();
        // 410000000013 is beyond int range, and read as a double and then printed it would become
        // 4.10000000013E11; the variable must keep all twelve digits.
        assertEquals("410000000013", hanjin.get("slipNo"));
    }

    @Test
    public void logenConnectionTestChecksTypedKeys() throws Exception {
        PrinterSetupFragment setup = openSetup(TestSupport.logIn("demo_mall", "demo1234"), R.id.card_settings_courier);
        // Hanjin's key stays empty because only the Logen test is run here.
        typeKeys(setup, "LGN-3f9a2c71d04e", "");
        View test = setup.requireView().findViewById(R.id.btn_test_logen_api);
        test.performClick();
        TestSupport.until("connection test", () -> ShadowToast.showedToast("로젠택배 API 연결 성공! (통신 정상)"));
        // With a wrong secret the chain stops at its auth step, and that step's id appears in the
        // failure toast.
        typeKeys(setup, "wrong-secret", "");
        test.performClick();
        TestSupport.until("failed connection test", () -> ShadowToast.showedToast(
                "로젠택배 연결 실패: [auth] 인증 정보가 올바르지 않습니다. (userId / custCd / secretKey)"));
        ((EditText) setup.requireView().findViewById(R.id.et_logen_cust_cd)).setText("");
        // With the customer code empty, the check fails before any request, so the toast is
        // already the latest without waiting.
        test.performClick();
        assertEquals("로젠택배 Secret Key, User ID, 고객 코드를 모두 입력하세요.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void secondLogenTestBeforeFirstEndsLeavesSavedKeys() throws Exception {
        PrinterSetupFragment setup = openSetup(TestSupport.logIn("demo_mall", "demo1234"), R.id.card_settings_courier);
        // Snapshot of the saved secret, taken before any connection test touches it.
        String saved = stored("logenSecretKey");
        holdCourierRequests();
        View test = setup.requireView().findViewById(R.id.btn_test_logen_api);
        typeKeys(setup, "first-secret", "");
        test.performClick();
        // Waits up to 5 seconds for the first test's request, so both tests are in flight at once
        // before either is answered.
        HttpExchange first = held.poll(5, TimeUnit.SECONDS);
        typeKeys(setup, "second-secret", "");
        test.performClick();
        HttpExchange second = held.poll(5, TimeUnit.SECONDS);
        // the first test ends first; the saved key is back once both have ended
        answer(first);
        // Each answer waits for one new toast, so both results are in before the preference is
        // read.
        answer(second);
        assertEquals(saved, stored("logenSecretKey"));
    }

    @Test
    public void savingWhileHanjinTestRunsKeepsSavedKeys() throws Exception {
        PrinterSetupFragment setup = openSetup(TestSupport.logIn("demo_mall", "demo1234"), R.id.card_settings_courier);
        holdCourierRequests();
        typeKeys(setup, "LGN-3f9a2c71d04e", "HJ-7c41e0b95a2d");
        setup.requireView().findViewById(R.id.btn_test_hanjin_api).performClick();
        // The Hanjin test's request is parked here while the save runs.
        HttpExchange request = held.poll(5, TimeUnit.SECONDS);
        setup.requireView().findViewById(R.id.btn_save_agent).performClick();
        TestSupport.until("settings saved", () -> ShadowToast.showedToast("설정이 안전하게 저장되고 서버에 동기화되었습니다."));
        // Answering only after the save makes the connection test end last; it must not put back
        // an older key.
        answer(request);
        assertEquals("HJ-7c41e0b95a2d", stored("hanjinApiKey"));
    }

    @Test
    public void savedSettingsReachServerAndOverwriteFormOnNextOpen() throws Exception {
        MainActivity main = TestSupport.logIn("demo_mall", "demo1234");
        PrinterSetupFragment setup = openSetup(main, R.id.card_settings_courier);
        typeKeys(setup, "LGN-3f9a2c71d04e", "HJ-7c41e0b95a2d");
        setup.requireView().findViewById(R.id.btn_save_agent).performClick();
        // Waits until LogiMasterApiStandIn holds settings for demo_mall.
        TestSupport.until("settings on the server", () -> api.agentSettings("demo_mall") != null);
        assertEquals("hanjin_demo", api.agentSettings("demo_mall").get("hanjinClientId").getAsString());

        // the app's local copy is lost (a new install); the next open gets the server's copy into the form
        RuntimeEnvironment.getApplication().getSharedPreferences("logimaster_agent_settings", Context.MODE_PRIVATE).edit().clear().commit();
        // The commit above is synchronous, so the preferences are already empty; leaving the setup
        // screen lets the next openSetup build a new PrinterSetupFragment that loads its settings
        // again.
        main.onBackPressed();
        PrinterSetupFragment again = openSetup(main, R.id.card_settings_courier);
        // These values were typed by typeKeys before the wipe, so only the server's copy can
        // supply them now.
        assertEquals("logen_demo", ((EditText) again.requireView().findViewById(R.id.et_logen_user_id)).getText().toString());
        assertEquals("HJ-2024-0815", ((EditText) again.requireView().findViewById(R.id.et_hanjin_contract_no)).getText().toString());
    }

    @Test
    public void saveLocalOnlySucceedsWithServerDown() throws Exception {
        PrinterSetupFragment setup = openSetup(TestSupport.logIn("demo_mall", "demo1234"), R.id.card_settings_account);
        api.stop();
        // Cleared so that stopStandIns does not stop it a second time.
        api = null;
        ((EditText) setup.requireView().findViewById(R.id.et_sender_name)).setText("로컬상점");
        setup.requireView().findViewById(R.id.chk_save_local_only).performClick();
        setup.requireView().findViewById(R.id.btn_save_agent).performClick();
        TestSupport.until("local save", () -> ShadowToast.showedToast("설정이 로컬에 임시 저장되었습니다. (서버 동기화 안함)"));
    }

    @Test
    public void courierSheetChoiceShowsOnCourierTab() {
        MainActivity main = TestSupport.logIn("demo_mall", "demo1234");
        CourierSelectBottomSheet sheet = new CourierSelectBottomSheet();
        sheet.show(main.getSupportFragmentManager(), "courier");
        // Each idle lets the sheet's show, the chip selection and the confirm run before the next
        // step.
        shadowOf(Looper.getMainLooper()).idle();
        sheet.requireView().findViewById(R.id.chip_hanjin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        sheet.requireView().findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet is no longer added, so confirm dismissed it.
        assertFalse(sheet.isAdded());

        // settings card 1 opens the setup screen on the courier tab, showing the sheet's choice
        View view = openSetup(main, R.id.card_settings_courier).requireView();
        // Tab position 1 is the courier tab: its section shows and the printer section is gone.
        assertEquals(1, ((TabLayout) view.findViewById(R.id.menu_tab_layout)).getSelectedTabPosition());
        assertEquals(View.VISIBLE, view.findViewById(R.id.layout_section_courier).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.layout_section_printer).getVisibility());
        assertEquals("한진택배", ((Spinner) view.findViewById(R.id.spinner_default_courier)).getSelectedItem());
        assertEquals("한진 5인치 송장", ((Spinner) view.findViewById(R.id.spinner_default_template)).getSelectedItem());
    }

    @Test
    public void templateSyncFollowsServerManifest() throws Exception {
        // Port 0 lets the system choose a free port, which is read back through server.port().
        TemplateServerStandIn server = TemplateServerStandIn.start(0);
        try {
            // Rewrites each request's scheme, host and port to the local server while keeping the
            // path, so the repository's own URLs reach it.
            OkHttpClient toStandIn = new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                    .url(chain.request().url().newBuilder().scheme("http").host("127.0.0.1").port(server.port()).build()).build())).build();
            Context app = RuntimeEnvironment.getApplication();
            CourierConfigRepository repo = CourierConfigRepository_Factory.newInstance(app, toStandIn);
            String logen = asset(app, "Logen/logen_5inch.json");
            // The server serves the bundled assets, so a synced file must equal the asset text.
            server.put("Logen/logen_5inch.json", logen);
            server.put("Hanjin/hanjin_5inch.json", asset(app, "Hanjin/hanjin_5inch.json"));
            File cache = new File(app.getFilesDir(), "templates");
            // Cache files are named Courier_template.json; this one holds outdated content that
            // sync must overwrite.
            Files.writeString(new File(cache, "Logen_logen_5inch.json").toPath(), "{\"courierId\":\"OLD\"}");
            // A cached template that the server does not serve, which sync must delete.
            Files.writeString(new File(cache, "Logen_retired.json").toPath(), "{}");

            repo.syncTemplates();
            assertEquals(logen, Files.readString(new File(cache, "Logen_logen_5inch.json").toPath()));
            // HANJIN read back from the cache shows that sync also wrote the Hanjin file.
            assertEquals("HANJIN", repo.loadFromCache("Hanjin", "hanjin_5inch").getCourierId());
            assertFalse(new File(cache, "Logen_retired.json").exists());

            // a template neither cached nor bundled is downloaded from the server
            server.put("Hanjin/hanjin_4inch.json", asset(app, "Hanjin/hanjin_5inch.json"));
            // hanjin_4inch was just served with the 5-inch asset's text; getConfig must fetch it
            // and write it to the cache.
            assertNotNull(repo.getConfig("Hanjin", "hanjin_4inch"));
            assertTrue(new File(cache, "Hanjin_hanjin_4inch.json").exists());
        } finally {
            server.stop();
        }
    }

    /** Opens the settings menu from the bottom navigation, taps a card and waits for the server's settings. */
    private static PrinterSetupFragment openSetup(MainActivity main, int card) {
        // Clearing earlier toasts stops a SYNCED toast from an earlier open from ending the wait
        // at once.
        ShadowToast.reset();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_settings_menu);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(card).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The NavHost's primary navigation fragment is the destination that the card opened.
        Fragment current = main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        TestSupport.until("server settings in the form", () -> ShadowToast.showedToast(SYNCED));
        return (PrinterSetupFragment) current;
    }

    private static void typeKeys(Fragment setup, String logenSecret, String hanjinApiKey) {
        // Only the two keys vary between calls; the user ids, customer code and contract number
        // are always the same.
        View v = setup.requireView();
        ((EditText) v.findViewById(R.id.et_logen_secret)).setText(logenSecret);
        ((EditText) v.findViewById(R.id.et_logen_user_id)).setText("logen_demo");
        ((EditText) v.findViewById(R.id.et_logen_cust_cd)).setText("31245678");
        ((EditText) v.findViewById(R.id.et_hanjin_api_key)).setText(hanjinApiKey);
        ((EditText) v.findViewById(R.id.et_hanjin_client_id)).setText("hanjin_demo");
        ((EditText) v.findViewById(R.id.et_hanjin_contract_no)).setText("HJ-2024-0815");
    }

    /** Takes the courier port from the stand-in: every request waits in held until the test answers it. */
    private void holdCourierRequests() throws IOException {
        // Stopping the courier server first frees its port for the hold server.
        courier.stop();
        courier = null;
        // A backlog of 0 leaves the queue length to the system default.
        hold = HttpServer.create(new InetSocketAddress("127.0.0.1", CourierApiStandIn.DEFAULT_PORT), 0);
        // The handler only queues the exchange and never responds, so the app's request stays
        // open.
        hold.createContext("/", held::add);
        hold.start();
    }

    /** Answers a held courier request with HTTP 503 and waits for the result toast of its connection test. */
    private static void answer(HttpExchange request) throws IOException {
        // Counted before responding, so the wait is for a toast shown after this answer.
        int toasts = ShadowToast.shownToastCount();
        // A length of -1 sends the 503 with no body.
        request.sendResponseHeaders(503, -1);
        request.close();
        TestSupport.until("connection test result", () -> ShadowToast.shownToastCount() > toasts);
    }

    /** The value the app keeps in its agent settings under key. */
    private static String stored(String key) {
        // Returns an empty string when the key is absent.
        return RuntimeEnvironment.getApplication().getSharedPreferences("logimaster_agent_settings", Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * Every field except the address is fixed; an empty address drives the failing order step
     * above.
     */
    private static OrderData order(String address) {
        OrderData o = new OrderData();
        o.setOrderId("ORD-1");
        o.setReceiverName("김수령");
        o.setReceiverPhone("010-1234-5678");
        o.setReceiverPostCode("06159");
        o.setReceiverAddress(address);
        o.setItemName("도서");
        o.setQuantity(1);
        o.setFareType("선불");
        return o;
    }

    private static String asset(Context app, String path) throws Exception {
        // Assets live under templates/ with the same Courier/template.json paths that the server
        // is given.
        return new String(app.getAssets().open("templates/" + path).readAllBytes(), StandardCharsets.UTF_8);
    }
}
