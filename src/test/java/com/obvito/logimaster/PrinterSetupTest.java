/*
 * Covers PrinterSetupFragment: connecting over Wi-Fi, Bluetooth and USB, live speed and density,
 * printer commands, status queries, test prints and Wi-Fi discovery, plus one direct check of
 * TsplTemplateEngine. A TsplPrinterStandIn and a LogiMasterApiStandIn run for every test. Each
 * screen test logs in, and openSetup waits until the server's settings are synced in before
 * anything is tapped. Bluetooth, USB and Wi-Fi state come from Robolectric shadows set up before
 * the screen opens, so the app finds them when it looks. The bytes the app sends are read from the
 * printer's received text, or for Bluetooth from the shadow socket's sink.
 */
package com.obvito.logimaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import com.google.android.material.tabs.TabLayout;
import com.obvito.logimaster.data.local.AgentSettingsManager;
import com.obvito.logimaster.data.model.OrderData;
import com.obvito.logimaster.data.model.WaybillResult;
import com.obvito.logimaster.printer.TsplTemplateEngine;
import com.obvito.logimaster.ui.main.MainActivity;
import com.obvito.logimaster.ui.printer.PrinterViewModel;

import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.LogiMasterApiStandIn;
import standin.TsplPrinterStandIn;

/** Printer connection, control, status, test print and discovery on PrinterSetupFragment. */
@RunWith(RobolectricTestRunner.class)
public class PrinterSetupTest {
    /**
     * A fixed device address, so the labels expected in the spinner and the connected text can be
     * built from it.
     */
    private static final String BT_ADDRESS = "00:11:22:33:AA:BB";

    private LogiMasterApiStandIn api;
    /**
     * One printer object per test instance, started in setUp and stopped in tearDown.
     */
    private final TsplPrinterStandIn printer = new TsplPrinterStandIn();

    @Before
    public void setUp() throws Exception {
        api = LogiMasterApiStandIn.start(LogiMasterApiStandIn.DEFAULT_PORT);
        printer.start(TsplPrinterStandIn.DEFAULT_TCP_PORT, TsplPrinterStandIn.DEFAULT_UDP_PORT);
    }

    @After
    public void tearDown() {
        printer.stop();
        api.stop();
    }

    @Test
    public void wifiConnectSpinnersAndTestPrintReachThePrinter() throws Exception {
        MainActivity main = openSetup(TestSupport.logIn("demo_mall", "demo1234"));
        connectWifi(main);
        // The label names the transport and the address typed in connectWifi.
        assertEquals("연결된 프린터: WIFI (127.0.0.1)", text(main, R.id.tv_connected_printer_name));
        assertTrue(printer.awaitText("SPEED 5\r\nDENSITY 8\r\n", 5000)); // settings sent on connect

        ((Spinner) main.findViewById(R.id.spinner_print_speed)).setSelection(2); // "3"
        ((Spinner) main.findViewById(R.id.spinner_print_density)).setSelection(12);
        // Speed index 2 sends 3 but density index 12 sends 12, so the speed list starts at 1 and
        // the density list at 0; the new values go out without any button.
        TestSupport.until("live density", () -> printer.receivedText().contains("SPEED 3\r\nDENSITY 12\r\n"));

        // Clearing makes the job read below hold only what the test print sends.
        printer.clear();
        main.findViewById(R.id.btn_test_print).performClick();
        TestSupport.until("test print", () -> ShadowToast.showedToast("테스트 인쇄 데이터가 성공적으로 전송되었습니다."));
        String job = printer.receivedText();
        // The label size comes first, then the live settings followed by SHIFT 0 and CLS, and the
        // job ends with a single PRINT.
        assertTrue(job, job.startsWith("SIZE 100 mm, 125 mm\r\n"));
        assertTrue(job, job.contains("SPEED 3\r\nDENSITY 12\r\nSHIFT 0\r\nCLS"));
        // The receiver line arrives masked, and the sample waybill number is the one the fare test
        // uses.
        assertTrue(job, job.contains("받는분 홍*동  010-****-5432") && job.contains("987654321012") && job.endsWith("PRINT 1,1\r\n"));
    }

    @Test
    public void testPrintKeepsBorderWhenLinesAreOff() throws Exception {
        MainActivity main = openSetup(TestSupport.logIn("demo_mall", "demo1234"));
        connectWifi(main);
        // ViewModelProvider on the same fragment returns the fragment's own PrinterViewModel, so
        // these are the settings the test print reads.
        AgentSettingsManager settings = new ViewModelProvider(currentFragment(main)).get(PrinterViewModel.class).getSettings();
        settings.setPrintBorder(true);
        settings.setPrintLines(false);
        printer.clear();
        main.findViewById(R.id.btn_test_print).performClick();
        TestSupport.until("test print", () -> ShadowToast.showedToast("테스트 인쇄 데이터가 성공적으로 전송되었습니다."));
        String job = printer.receivedText();
        // 1.5 mm inside the 100 x 125 mm label at 203 dpi; the template's own BOX and BARs are left out
        assertTrue(job, job.contains("CLS\r\nBOX 12,12,787,987,4\r\n"));
        // With lines off, neither the template's inner box nor any bar is sent.
        assertFalse(job, job.contains("BOX 16,16,784,984,2") || job.contains("BAR "));
    }

    @Test
    public void logenFareCodeDecidesTheFreightLines() {
        // fareTy from the courier's result wins over the order's own fare type, so all three
        // placeholders render from it.
        WaybillResult result = new WaybillResult();
        result.getVariables().put("slipNo", "987654321012");
        result.getVariables().put("fareTy", "010"); // prepaid, as the courier registered it
        OrderData order = new OrderData();
        order.setFareType("착불");
        // Three placeholders joined by pipes render in one call, each replaced where it stands.
        assertEquals("선불|선불 / (A)8|선불 / (A)8",
                new TsplTemplateEngine().render("{FREIGHT_TYPE}|{FREIGHT_DETAIL}|{FREIGHT_TOTAL}", result, order));
    }

    @Test
    public void bluetoothConnectFromScanSendsCommandAndIsRestoredNextStart() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(BT_ADDRESS);
        shadowOf(device).setName("XP-365B");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        // Bonded devices are the ones the app can list on the next start.
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));

        MainActivity main = openSetup(TestSupport.logIn("demo_mall", "demo1234"));
        // Tapping the device spinner opens the scan dialog instead of a drop-down.
        tap(main.findViewById(R.id.spinner_bluetooth_devices)); // opens the scan dialog
        // The found broadcast is what fills the scan list.
        main.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's list is located by type, without an id.
        ListView found = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        assertEquals("XP-365B (" + BT_ADDRESS + ")", found.getAdapter().getItem(0));
        // Selecting the row picks the device for the connect button.
        found.performItemClick(null, 0, 0);
        main.findViewById(R.id.btn_connect_printer).performClick();
        TestSupport.until("bluetooth connect", () -> ShadowToast.showedToast("프린터 연결 성공!"));
        assertEquals("연결된 프린터: BLUETOOTH (" + BT_ADDRESS + ")", text(main, R.id.tv_connected_printer_name));

        // Robolectric keeps one fake socket for every device; what the app writes comes out of its sink
        InputStream sink = shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
        // The command goes over the socket that connect opened.
        main.findViewById(R.id.btn_printer_home).performClick();
        StringBuilder got = new StringBuilder();
        // got keeps everything read so far, so the check passes once HOME has arrived in any read.
        TestSupport.until("HOME on the socket", () -> read(sink, got).contains("HOME\r\n"));
        // The settings were written at connect, before the command.
        assertTrue(got.toString(), got.toString().startsWith("SPEED 5\r\nDENSITY 8\r\n"));

        // next start: the Bluetooth tab shows the stored, bonded printer
        MainActivity next = openSetup(Robolectric.buildActivity(MainActivity.class).setup().get());
        // Tab 0 is Bluetooth, restored from the stored connection type.
        assertEquals(0, ((TabLayout) next.findViewById(R.id.tab_layout)).getSelectedTabPosition());
        assertEquals("XP-365B (" + BT_ADDRESS + ")",
                ((Spinner) next.findViewById(R.id.spinner_bluetooth_devices)).getSelectedItem());
    }

    @Test
    public void usbConnectToAttachedPrinterAndSendCommand() throws Exception {
        // A printer-class interface with one bulk endpoint per direction; by USB rule the high bit
        // marks 0x81 as IN and 0x01 as OUT.
        UsbInterface iface = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        iface.setEndpoints(new Parcelable[]{
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        // The configuration holds the single interface.
        UsbConfiguration config = new UsbConfiguration(1, "default", 0, 50);
        config.setInterfaces(new Parcelable[]{iface});
        // The builder takes a serial reader; this one returns the same serial the device reports.
        IUsbSerialReader serial = new IUsbSerialReader.Stub() {
            @Override
            public String getSerial(String packageName) {
                return "SN1";
            }
        };
        UsbDevice usb = new UsbDevice.Builder("/dev/bus/usb/001/002", 1155, 22304, 0, 0, 0, "Xprinter",
                "XP-420B", "1.0", new UsbConfiguration[]{config}, "SN1", false, false, false, false, false).build(serial);
        UsbManager usbManager = RuntimeEnvironment.getApplication().getSystemService(UsbManager.class);
        // True grants the app permission for this device, so connecting needs no prompt.
        shadowOf(usbManager).addOrUpdateUsbDevice(usb, true);

        MainActivity main = openSetup(TestSupport.logIn("demo_mall", "demo1234"));
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // Tab 1, selected above, is USB.
        Spinner spinner = main.findViewById(R.id.spinner_usb_devices);
        tap(spinner); // lists the attached printers
        // The label joins the product name with the vendor and product id given to the builder.
        assertEquals("XP-420B [VID:1155 PID:22304]", spinner.getSelectedItem());
        main.findViewById(R.id.btn_connect_printer).performClick();
        TestSupport.until("usb connect", () -> ShadowToast.showedToast("프린터 연결 성공!"));
        // The connected label shows vendor:product id.
        assertEquals("연결된 프린터: USB (1155:22304)", text(main, R.id.tv_connected_printer_name));
        // The self-test is only checked through its command-sent toast.
        main.findViewById(R.id.btn_printer_selftest).performClick();
        TestSupport.until("self-test sent", () -> ShadowToast.showedToast("명령어가 성공적으로 전송되었습니다."));
    }

    @Test
    public void statusQueryShowsPaperEmpty() throws Exception {
        MainActivity main = openSetup(TestSupport.logIn("demo_mall", "demo1234"));
        connectWifi(main);
        // The state is set after connecting, so the query reads the current state.
        printer.setState(TsplPrinterStandIn.State.PAPER_EMPTY);
        assertEquals("용지 없음 (Paper Empty)", queryStatus(main));
    }

    @Test
    public void silentPrinterIsAskedTheSingleByteStatus() throws Exception {
        MainActivity main = openSetup(TestSupport.logIn("demo_mall", "demo1234"));
        connectWifi(main);
        // Without the extended answer, the app falls back to the single-byte query; the test
        // checks both the shown text and the query sent last.
        printer.setAnswersExtendedStatus(false);
        printer.setState(TsplPrinterStandIn.State.HEAD_OPEN);
        assertEquals("헤드 열림 (Head Open)", queryStatus(main)); // the frame would read "Print Head Open"
        assertTrue(printer.receivedText().endsWith("~!?"));
    }

    @Test
    public void wifiDiscoveryListsThePrinterOnTheLoopbackNetwork() throws Exception {
        WifiManager wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
        // The loopback address, with the DHCP info below, makes discovery search the loopback
        // network, where the printer listens.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007F; // 127.0.0.1, low byte first as Android stores it
        dhcp.netmask = 0x000000FF;   // 255.0.0.0
        shadowOf(wifi).setDhcpInfo(dhcp);

        MainActivity main = openSetup(TestSupport.logIn("demo_mall", "demo1234"));
        PrinterViewModel vm = new ViewModelProvider(currentFragment(main)).get(PrinterViewModel.class);
        // Discovery runs in the background, and loading turning false marks its end.
        vm.startWifiDiscovery(main);
        TestSupport.until("discovery", () -> Boolean.FALSE.equals(vm.getWifiDiscoveryLoading().getValue()));
        List<String> found = vm.getWifiDiscoveryResult().getValue();
        // The error value is the assertion message, so a failure shows why discovery found
        // nothing.
        assertEquals(vm.getWifiDiscoveryError().getValue(),
                Collections.singletonList("127.0.0.1 (" + TsplPrinterStandIn.MODEL_NAME + ")"), found);
    }

    @Test
    public void withoutPrinterConnectAndCommandsShowTheirMessages() throws Exception {
        MainActivity main = openSetup(TestSupport.logIn("demo_mall", "demo1234"));
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        // Messages by tab index: 0 Bluetooth, 1 USB, 2 Wi-Fi, the same tab order that connectWifi
        // and the USB test use.
        String[] messages = {"연결할 블루투스 기기를 선택하세요.", "연결할 USB 기기를 선택하세요.", "IP 주소를 입력하세요."};
        for (int tab = 0; tab < 3; tab++) {
            tabs.getTabAt(tab).select();
            main.findViewById(R.id.btn_connect_printer).performClick();
            assertEquals(messages[tab], ShadowToast.getTextOfLatestToast());
        }
        main.findViewById(R.id.btn_printer_reset).performClick();
        // Idles so the reset's result toast has been shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("프린터가 연결되어 있지 않습니다.", ShadowToast.getTextOfLatestToast());
        // No byte reached the printer.
        assertEquals(0, printer.received().length);
    }

    /** Opens the printer setup screen and waits until the server's agent settings have been loaded into it. */
    private static MainActivity openSetup(MainActivity main) {
        // showedToast matches any toast shown since the last reset, so clearing first keeps a sync
        // toast from an earlier visit from ending the wait.
        ShadowToast.reset();
        // Navigates straight to the printer screen, skipping the settings menu.
        Navigation.findNavController(main, R.id.nav_host_fragment).navigate(R.id.nav_printer_setup);
        TestSupport.until("server settings", () -> ShadowToast.showedToast("서버 설정값으로 동기화(덮어쓰기)되었습니다."));
        return main;
    }

    private static void connectWifi(MainActivity main) {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(2).select();
        ((EditText) main.findViewById(R.id.et_wifi_address)).setText("127.0.0.1");
        // Tab 2 is Wi-Fi, and the loopback address reaches the printer started in setUp.
        main.findViewById(R.id.btn_connect_printer).performClick();
        TestSupport.until("wifi connect", () -> ShadowToast.showedToast("프린터 연결 성공!"));
    }

    private static String queryStatus(MainActivity main) {
        main.findViewById(R.id.btn_printer_status).performClick();
        // The status answer arrives in the background and shows in a dialog, so the test waits for
        // it.
        TestSupport.until("status dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static Fragment currentFragment(MainActivity main) {
        // The NavHost's primary navigation fragment is the one currently on screen.
        return main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static void tap(View v) {
        // Sends a raw touch-up at 0,0 instead of a click, then idles so work the touch posted runs
        // before the caller checks.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // A depth-first search that returns the first view of the type in child order, or null
        // when none matches.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T hit = find(((ViewGroup) root).getChildAt(i), type);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    /** Appends what has arrived on the pipe so far, without blocking on an empty pipe. */
    private static String read(InputStream in, StringBuilder into) {
        try {
            // available() sizes the buffer to what can be read now, so read doesn't block; with
            // nothing there the buffer is empty and n is 0.
            byte[] buf = new byte[in.available()];
            int n = in.read(buf, 0, buf.length);
            // Math.max turns an end-of-stream -1 into appending nothing.
            into.append(new String(buf, 0, Math.max(n, 0), StandardCharsets.US_ASCII));
        } catch (java.io.IOException e) {
            // Rethrown unchecked, so the method can be called inside the until lambda.
            throw new AssertionError(e);
        }
        return into.toString();
    }
}
