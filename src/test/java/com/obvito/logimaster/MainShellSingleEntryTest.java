/*
 * Drives the logged-in MainActivity through its bottom navigation, home cards and single-entry
 * form, with a LogiMasterApiStandIn, a CourierApiStandIn and a TsplPrinterStandIn running for
 * every test. Each test clicks views, lets the main looper run, then reads the NavController's
 * current destination, the FAB and toasts. Orders are checked in the API server's waybill list and
 * print jobs in the printer's received text. Background work is awaited with TestSupport.until.
 * openSingleEntry returns the form fragment, so a printer can be connected to it or its print
 * worker held.
 */
package com.obvito.logimaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonObject;
import com.obvito.logimaster.ui.common.AddressSearchActivity;
import com.obvito.logimaster.ui.main.MainActivity;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.CourierApiStandIn;
import standin.LogiMasterApiStandIn;
import standin.TsplPrinterStandIn;

/** The main shell (navigation, FAB) and single entry (register, register + print, address search). */
@RunWith(RobolectricTestRunner.class)
public class MainShellSingleEntryTest {
    private LogiMasterApiStandIn api;
    private CourierApiStandIn courier;
    private TsplPrinterStandIn printer;
    /**
     * The home screen of the logged-in app, set in setUp; every test drives its screens through
     * this activity.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        api = LogiMasterApiStandIn.start(LogiMasterApiStandIn.DEFAULT_PORT);
        courier = CourierApiStandIn.start(CourierApiStandIn.DEFAULT_PORT);
        // The printer listens on both a TCP and a UDP port.
        printer = new TsplPrinterStandIn();
        printer.start(TsplPrinterStandIn.DEFAULT_TCP_PORT, TsplPrinterStandIn.DEFAULT_UDP_PORT);
        // Logging in first means every test starts on the home destination with the FAB hidden,
        // which the first test checks.
        main = TestSupport.logIn("demo_mall", "demo1234");
    }

    @After
    public void tearDown() {
        // Stopped in the reverse order of their start.
        printer.stop();
        courier.stop();
        api.stop();
    }

    @Test
    public void bottomNavigationAndHomeCardsReachScreensAndSetFab() {
        assertFab(0);
        // Each row is a bottom tab and the FAB icon expected there, 0 meaning hidden; of these
        // tabs only the waybill list shows a FAB.
        int[][] tabs = {{R.id.nav_waybill_list, R.drawable.ic_refresh}, {R.id.nav_single_entry, 0},
                {R.id.nav_settings_menu, 0}, {R.id.nav_account, 0}, {R.id.nav_main_home, 0}};
        for (int[] tab : tabs) {
            main.findViewById(tab[0]).performClick();
            assertAt(tab[0]);
            assertFab(tab[1]);
        }
        // Each row is a home card, the destination it opens and that screen's FAB icon; e.g. the
        // excel card opens nav_excel_import with ic_add.
        int[][] cards = {{R.id.card_home_single, R.id.nav_single_entry, 0},
                {R.id.card_home_list, R.id.nav_waybill_list, R.drawable.ic_refresh},
                {R.id.card_home_excel, R.id.nav_excel_import, R.drawable.ic_add}};
        for (int[] card : cards) {
            main.findViewById(card[0]).performClick();
            assertAt(card[1]);
            assertFab(card[2]);
            // Back from each card's screen must return to home and hide the FAB again, so the
            // cards push onto home rather than switch tabs.
            main.getOnBackPressedDispatcher().onBackPressed();
            assertAt(R.id.nav_main_home);
            assertFab(0);
        }
        // The setup card goes through the settings menu, and the printer screen it leads to shows
        // a save FAB.
        main.findViewById(R.id.card_home_setup).performClick();
        assertAt(R.id.nav_settings_menu);
        main.findViewById(R.id.card_settings_printer).performClick();
        assertAt(R.id.nav_printer_setup);
        assertFab(R.drawable.ic_save);
        // the list's FAB reloads the list
        main.findViewById(R.id.nav_waybill_list).performClick();
        assertAt(R.id.nav_waybill_list);
        // The toast is the only sign checked that the list's FAB action ran.
        main.findViewById(R.id.fab).performClick();
        assertEquals("송장 목록을 새로고침합니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerSyncsReadyAndOpensList() {
        openSingleEntry();
        type(R.id.et_receiver_name, "홍길동");
        type(R.id.et_receiver_phone, "01012345678");
        type(R.id.et_item_name, "사과");
        main.findViewById(R.id.btn_register).performClick();
        // Registration sends in the background, so the server is polled until it holds one order.
        TestSupport.until("order on the server", () -> api.waybills("demo_mall").size() == 1);
        JsonObject order = api.waybills("demo_mall").get(0);
        // A plain register leaves the order Ready; only the print path turns it Printed.
        assertEquals("Ready", order.get("status").getAsString());
        assertEquals("홍길동", order.get("receiverName").getAsString());
        TestSupport.until("list opened", () -> currentDestination() == R.id.nav_waybill_list);
        // the tab opens the form again, not the list it pushed
        main.findViewById(R.id.nav_single_entry).performClick();
        assertAt(R.id.nav_single_entry);
        // An empty name field shows that a fresh form opened.
        assertEquals("", text(R.id.et_receiver_name));
    }

    @Test
    public void registerAndPrintIssuesNumberPrintsDeductsAndSyncsPrinted() throws Exception {
        Fragment entry = openSingleEntry();
        // A connected printer is required for register and print; without one nothing is sent, as
        // blankNameOrNoPrinterSendsNothing checks.
        TestSupport.connectPrinter(entry);
        type(R.id.et_receiver_name, "홍길동");
        type(R.id.et_receiver_phone, "01012345678");
        type(R.id.et_receiver_postcode, "06236");
        type(R.id.et_receiver_address, "서울 강남구 테헤란로 152");
        type(R.id.et_item_name, "사과");
        main.findViewById(R.id.btn_register_and_print).performClick();

        // All three must hold in the same poll: one order, status Printed and one token deducted,
        // leaving 99.
        TestSupport.until("order printed", () -> {
            List<JsonObject> rows = api.waybills("demo_mall");
            return rows.size() == 1 && "Printed".equals(rows.get(0).get("status").getAsString())
                    && api.availableTokens("demo_mall") == 99;
        });
        String waybillNo = api.waybills("demo_mall").get(0).get("waybillNumber").getAsString();
        assertFalse(waybillNo.isEmpty());
        // The printer must receive the issued number within 5000 ms, which ties the print job to
        // the server's order.
        assertTrue(printer.awaitText(waybillNo, 5000));
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog shows its last step, read here before it closes.
        assertEquals("Step 3/3: 프린터 전송 중...", ((TextView) progress.findViewById(R.id.tv_step)).getText().toString());
        TestSupport.until("progress closed", () -> !progress.isShowing());
        // After printing, the form is cleared and the screen stays on single entry, unlike a plain
        // register, which opens the list.
        assertEquals("", text(R.id.et_receiver_name));
        assertEquals(R.id.nav_single_entry, currentDestination());
    }

    @Test
    public void leavingWhileRegisterAndPrintRunsStillPrints() throws Exception {
        Fragment entry = openSingleEntry();
        TestSupport.connectPrinter(entry);
        // Holds the fragment's printExecutor until finishPrint runs, so the user can leave while
        // the print is still pending.
        Runnable finishPrint = TestSupport.holdWorker(entry, "printExecutor");
        type(R.id.et_receiver_name, "홍길동");
        type(R.id.et_receiver_address, "서울 강남구 테헤란로 152");
        main.findViewById(R.id.btn_register_and_print).performClick();
        TestSupport.until("registered, print queued", () -> ShadowToast.showedToast("송장 등록이 완료되었습니다."));
        // Leaving takes the entry screen away while its print job is still held.
        main.findViewById(R.id.nav_main_home).performClick();
        assertAt(R.id.nav_main_home);
        finishPrint.run();
        // Printed after the release shows the job finished without the screen it started from.
        TestSupport.until("order printed", () -> "Printed".equals(api.waybills("demo_mall").get(0).get("status").getAsString()));
    }

    @Test
    public void addressSearchResultFillsPostcodeAndAddress() throws Exception {
        openSingleEntry();
        type(R.id.et_receiver_address, "테헤란로");
        main.findViewById(R.id.btn_address_search).performClick();
        // The address button starts AddressSearchActivity for a result and passes the typed text
        // as the query extra.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(AddressSearchActivity.class.getName(), request.getComponent().getClassName());
        assertEquals("테헤란로", request.getStringExtra("query"));

        // Built with that very request intent, as the system would start it.
        AddressSearchActivity search = Robolectric.buildActivity(AddressSearchActivity.class, request).setup().get();
        WebView page = (WebView) ((android.view.ViewGroup) search.findViewById(android.R.id.content)).getChildAt(0);
        // The query reaches the loaded page as a quoted string.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("\"테헤란로\""));
        // the page's oncomplete calls the bridge from the WebView's thread
        AddressSearchActivity bridge = (AddressSearchActivity) shadowOf(page).getJavascriptInterface("AndroidBridge");
        // Calling the bridge off the main thread, then joining, checks that the activity still
        // finishes when the callback comes from another thread.
        Thread js = new Thread(() -> bridge.onAddressSelected("06236", "서울 강남구 테헤란로 152"));
        js.start();
        js.join();
        // Finishing may be posted to the main thread, hence the poll.
        TestSupport.until("search finished", search::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        Intent result = shadowOf(search).getResultIntent();
        assertEquals("06236", result.getStringExtra("extra_zipcode"));
        assertEquals("서울 강남구 테헤란로 152", result.getStringExtra("extra_address"));

        // Delivers the search's result to the main activity as the system would on return.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("06236", text(R.id.et_receiver_postcode));
        assertEquals("서울 강남구 테헤란로 152", text(R.id.et_receiver_address));
        // Focus moves to the detail field, so the user can type the rest of the address.
        assertTrue(main.findViewById(R.id.et_receiver_detail).hasFocus());
    }

    @Test
    public void blankNameOrNoPrinterSendsNothing() throws Exception {
        openSingleEntry();
        // A whitespace-only name counts as blank, so register only shows the name toast.
        type(R.id.et_receiver_name, "  ");
        main.findViewById(R.id.btn_register).performClick();
        assertEquals("수령인 이름을 입력해주세요.", ShadowToast.getTextOfLatestToast());

        type(R.id.et_receiver_name, "홍길동");
        main.findViewById(R.id.btn_register_and_print).performClick();
        assertEquals("프린터가 연결되어 있지 않습니다. [프린터] 탭에서 연결하세요.", ShadowToast.getTextOfLatestToast());
        // Gives any background send time to land before the server is checked to be empty.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(api.waybills("demo_mall").isEmpty());
        // The name stays in the form because nothing was registered.
        assertEquals("홍길동", text(R.id.et_receiver_name));
    }

    /**
     * The primary navigation fragment of the NavHost's child manager is the fragment of the
     * current destination.
     */
    private Fragment openSingleEntry() {
        main.findViewById(R.id.nav_single_entry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private int currentDestination() {
        return Navigation.findNavController(main, R.id.nav_host_fragment).getCurrentDestination().getId();
    }

    /**
     * Idles so pending navigation is applied, then compares resource entry names, so a failure
     * shows readable destination names instead of ints.
     */
    private void assertAt(int destination) {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getResources().getResourceEntryName(destination),
                main.getResources().getResourceEntryName(currentDestination()));
    }

    /** iconRes 0: the FAB is hidden; else it shows that icon. */
    private void assertFab(int iconRes) {
        // Advancing 400 ms of looper time lets the FAB's show or hide animation end before its
        // state is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        FloatingActionButton fab = main.findViewById(R.id.fab);
        if (iconRes == 0) {
            // Hidden accepts both INVISIBLE and GONE.
            assertNotEquals(View.VISIBLE, fab.getVisibility());
        } else {
            assertEquals(View.VISIBLE, fab.getVisibility());
            // The drawable must have been created from exactly that resource id.
            assertEquals(iconRes, shadowOf(fab.getDrawable()).getCreatedFromResId());
        }
    }

    private void type(int id, String value) {
        ((EditText) main.findViewById(id)).setText(value);
    }

    private String text(int id) {
        return ((EditText) main.findViewById(id)).getText().toString();
    }
}
