/*
 * Drives a settings screen with three sections picked by a top tab bar: printer connection and
 * control, courier API keys with a default courier and template, and sender details. onCreateView
 * binds the views and wires listeners and PrinterViewModel observers. It then fills the form from
 * the view model's settings object and finally asks the view model to fetch settings from the
 * server; a success there refills the form. Printers come from a Bluetooth discovery dialog, the
 * attached USB device list or a typed address, and the saved printer type and address are shown
 * again on load. Discovery results arrive through a receiver that is registered only between
 * onStart and onStop.
 */
package com.obvito.logimaster.ui.printer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.tabs.TabLayout;
import com.obvito.logimaster.R;
import com.obvito.logimaster.data.model.TemplateInfo;
import com.obvito.logimaster.data.repository.CourierConfigRepository;
import com.obvito.logimaster.printer.PrinterManager;
import com.obvito.logimaster.ui.login.LoginActivity;
import com.obvito.logimaster.ui.main.MainActivity;
import com.obvito.logimaster.waybill.WaybillNumberService;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import dagger.hilt.android.AndroidEntryPoint;

@AndroidEntryPoint
public class PrinterSetupFragment extends Hilt_PrinterSetupFragment {
    @Inject
    CourierConfigRepository courierConfigRepository;

    @Inject
    WaybillNumberService waybillNumberService;

    @Inject
    PrinterManager printerManager;

    /**
     * Scoped to this fragment through ViewModelProvider(this) in onCreateView; every settings read
     * and write in this class goes through its getSettings().
     */
    private PrinterViewModel viewModel;

    private Spinner spinnerBluetooth, spinnerUsb;
    private LinearLayout layoutBluetooth, layoutUsb, layoutWifi;
    private EditText etWifiAddress;
    private Button btnConnect, btnTestPrint;

    private TabLayout tabLayout;

    private Button btnPrinterReset, btnPrinterHome, btnPrinterStatus, btnPrinterCalibrate, btnPrinterSelfTest;
    private Spinner spinnerPrintSpeed, spinnerPrintDensity;

    private BluetoothAdapter bluetoothAdapter;
    /**
     * Devices behind the Bluetooth spinner, index-aligned with btDeviceNames. Both writers clear
     * it and add at most one device. It stays empty when a restored address cannot be turned into
     * a device, so the spinner can show a name with nothing behind it.
     */
    private final List<BluetoothDevice> pairedBtDevices = new ArrayList<>();
    /**
     * Devices behind the USB spinner, in the same order as the names handed to its adapter;
     * loadUsbDevices may add several, restoreUsbPrinter at most one.
     */
    private final List<UsbDevice> connectedUsbDevices = new ArrayList<>();

    private ArrayAdapter<String> btAdapter;
    /**
     * Backs btAdapter; cleared and refilled whenever a device is picked in the scan dialog or
     * restored from settings.
     */
    private final List<String> btDeviceNames = new ArrayList<>();

    private EditText etLogenSecret, etLogenUserId, etLogenCustCd;
    private EditText etHanjinApiKey, etHanjinClientId, etHanjinContractNo;
    private EditText etSenderName, etSenderPhone, etSenderAddress, etSenderPostcode;
    private Button btnSaveAgent;
    private CheckBox chkSaveLocalOnly, chkPrintLines;

    private Spinner spinnerDefaultCourier;
    private Spinner spinnerDefaultTemplate;
    private Button btnClearTemplateCache;
    /**
     * Indexed by the default courier spinner position, so its order must match the labels array in
     * setupDefaultCourierSpinner: position 0 is LOGEN, 1 is HANJIN.
     */
    private final String[] defaultCourierIds = {"LOGEN", "HANJIN"};
    /**
     * Starts true so nothing written during the first setup counts as a user change;
     * loadAgentSettings raises it again and lowers it in finally. Only the default courier and
     * template listeners check it.
     */
    private boolean isInitializingSettings = true;
    private TextView tvConnectedPrinterName;
    // Saved courier keys while connection tests hold typed keys in settings, and how many tests run.
    // The last test to end puts them back; a save clears them, so the saved keys stay.
    private String[] logenKeysBeforeTest, hanjinKeysBeforeTest;
    /**
     * These counters and the two backup arrays are read and changed only inside synchronized(this)
     * blocks, on the main thread and on the test threads alike.
     */
    private int logenTestsRunning, hanjinTestsRunning;

    /**
     * Filled by bluetoothReceiver and cleared each time the scan dialog opens. A name is added at
     * the same index as its device, and dialogBtAdapter wraps the names list itself, so
     * notifyDataSetChanged shows new entries.
     */
    private final List<BluetoothDevice> discoveredBtDevices = new ArrayList<>();
    private final List<String> discoveredBtDeviceNames = new ArrayList<>();
    /**
     * Created in showBluetoothScanDialog; the receiver retitles it when discovery finishes, but
     * only while it is still showing.
     */
    private AlertDialog bluetoothScanDialog;
    private ArrayAdapter<String> dialogBtAdapter;
    private boolean isScanning = false;

    /**
     * Handles two broadcasts: each found device passes a name filter before it is listed, and the
     * end of discovery updates the dialog title.
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @SuppressLint("MissingPermission")
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null) {
                    String deviceName = device.getName();
                    if (deviceName != null) {
                        String upperCaseName = deviceName.toUpperCase();
                        if (upperCaseName.contains("XPRINTER") || upperCaseName.contains("XP")) {
                            // BluetoothDevice equality is by address, so a device reported more
                            // than once in one discovery is listed once. Unnamed devices never get
                            // here, and a name passes when its upper-cased form contains XPRINTER
                            // or XP.
                            if (!discoveredBtDevices.contains(device)) {
                                discoveredBtDevices.add(device);
                                discoveredBtDeviceNames.add(deviceName + " (" + device.getAddress() + ")");
                                if (dialogBtAdapter != null) {
                                    dialogBtAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                isScanning = false;
                // The dialog may already be closed by a pick or by cancel, in which case only the
                // flag changes.
                if (bluetoothScanDialog != null && bluetoothScanDialog.isShowing()) {
                    bluetoothScanDialog.setTitle("블루투스 기기 검색 완료");
                }
            }
        }
    };

    /**
     * Registered in a field initializer so registration happens while the fragment is being
     * created, as the Activity Result API requires. checkBluetoothPermissionsAndLoad launches it
     * when a permission is missing.
     */
    private final ActivityResultLauncher<String[]> bluetoothPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                Boolean scanGranted = result.getOrDefault(Manifest.permission.BLUETOOTH_SCAN, false);
                Boolean connectGranted = result.getOrDefault(Manifest.permission.BLUETOOTH_CONNECT, false);
                Boolean locationGranted = result.getOrDefault(Manifest.permission.ACCESS_FINE_LOCATION, false);

                // Any single grant is enough to start discovery. On API 31+ the request holds scan
                // and connect, and below it only fine location; permissions that were not
                // requested default to false.
                if (scanGranted || connectGranted || locationGranted) {
                    startBluetoothScan();
                } else {
                    Toast.makeText(getContext(), "블루투스 기기 검색을 위한 권한이 필요합니다.", Toast.LENGTH_SHORT).show();
                }
            });


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_printer_setup, container, false);
        viewModel = new ViewModelProvider(this).get(PrinterViewModel.class);

        // 상단 메뉴 탭 (프린터 / 택배사 / 보내는 분) 설정 전환
        TabLayout menuTabLayout = view.findViewById(R.id.menu_tab_layout);
        // The three top-level sections; onTabSelected hides all of them and shows the one at the
        // tab's position, so tab positions 0 to 2 must keep this order.
        LinearLayout layoutSectionPrinter = view.findViewById(R.id.layout_section_printer);
        LinearLayout layoutSectionCourier = view.findViewById(R.id.layout_section_courier);
        LinearLayout layoutSectionSender = view.findViewById(R.id.layout_section_sender);

        menuTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                layoutSectionPrinter.setVisibility(View.GONE);
                layoutSectionCourier.setVisibility(View.GONE);
                layoutSectionSender.setVisibility(View.GONE);

                switch (tab.getPosition()) {
                    case 0:
                        layoutSectionPrinter.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        layoutSectionCourier.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        layoutSectionSender.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });

        // 인자값이 있을 경우 해당 탭 자동 선택
        if (getArguments() != null) {
            // default_tab picks the section to open; an index with no tab makes getTabAt return
            // null and nothing changes. Visibility is also set directly because selecting the tab
            // that is already current goes to onTabReselected, which does nothing here, e.g.
            // default_tab 0 while tab 0 is already selected.
            int defaultTab = getArguments().getInt("default_tab", 0);
            TabLayout.Tab tab = menuTabLayout.getTabAt(defaultTab);
            if (tab != null) {
                tab.select(); // 자동 탭 선택
                layoutSectionPrinter.setVisibility(defaultTab == 0 ? View.VISIBLE : View.GONE);
                layoutSectionCourier.setVisibility(defaultTab == 1 ? View.VISIBLE : View.GONE);
                layoutSectionSender.setVisibility(defaultTab == 2 ? View.VISIBLE : View.GONE);
            }
        }

        // 연결된 프린터 상태 표시 TextView 바인딩
        tvConnectedPrinterName = view.findViewById(R.id.tv_connected_printer_name);
        // Runs this early because it needs only the TextView just bound and the injected
        // printerManager.
        updateConnectedPrinterName();

        // ✅ View 바인딩
        tabLayout = view.findViewById(R.id.tab_layout);
        layoutBluetooth = view.findViewById(R.id.layout_bluetooth);
        layoutUsb = view.findViewById(R.id.layout_usb);
        layoutWifi = view.findViewById(R.id.layout_wifi);

        spinnerBluetooth = view.findViewById(R.id.spinner_bluetooth_devices);
        spinnerUsb = view.findViewById(R.id.spinner_usb_devices);
        etWifiAddress = view.findViewById(R.id.et_wifi_address);
        btnConnect = view.findViewById(R.id.btn_connect_printer);
        btnTestPrint = view.findViewById(R.id.btn_test_print);

        etLogenSecret = view.findViewById(R.id.et_logen_secret);
        etLogenUserId = view.findViewById(R.id.et_logen_user_id);
        etLogenCustCd = view.findViewById(R.id.et_logen_cust_cd);
        etHanjinApiKey = view.findViewById(R.id.et_hanjin_api_key);
        etHanjinClientId = view.findViewById(R.id.et_hanjin_client_id);
        etHanjinContractNo = view.findViewById(R.id.et_hanjin_contract_no);
        etSenderName = view.findViewById(R.id.et_sender_name);
        etSenderPhone = view.findViewById(R.id.et_sender_phone);
        // The watcher reformats the number as it is typed for the device locale's country, so the
        // text saved later may contain the separators it inserted.
        etSenderPhone.addTextChangedListener(new android.telephony.PhoneNumberFormattingTextWatcher());
        etSenderAddress = view.findViewById(R.id.et_sender_address);
        etSenderPostcode = view.findViewById(R.id.et_sender_postcode);
        btnSaveAgent = view.findViewById(R.id.btn_save_agent);
        chkSaveLocalOnly = view.findViewById(R.id.chk_save_local_only);
        chkPrintLines = view.findViewById(R.id.chk_print_lines);

            // setupDefaultCourierSpinner runs before loadAgentSettings, so the courier adapter
            // exists when loadAgentSettings selects the stored courier and builds the template
            // list.
            spinnerDefaultCourier = view.findViewById(R.id.spinner_default_courier);
            spinnerDefaultTemplate = view.findViewById(R.id.spinner_default_template);
            btnClearTemplateCache = view.findViewById(R.id.btn_clear_template_cache);

            setupDefaultCourierSpinner();

            btnClearTemplateCache.setOnClickListener(v -> performTemplateCacheReset());

            btnPrinterReset = view.findViewById(R.id.btn_printer_reset);
            btnPrinterHome = view.findViewById(R.id.btn_printer_home);
            btnPrinterStatus = view.findViewById(R.id.btn_printer_status);
            btnPrinterCalibrate = view.findViewById(R.id.btn_printer_calibrate);
            btnPrinterSelfTest = view.findViewById(R.id.btn_printer_selftest);
            spinnerPrintSpeed = view.findViewById(R.id.spinner_print_speed);
            spinnerPrintDensity = view.findViewById(R.id.spinner_print_density);

            // Builds the speed and density adapters and their auto-save listeners before
            // loadAgentSettings selects the stored values in them.
            setupSpeedAndDensitySpinners();

            // Each button only asks the view model to send a command; results come back through
            // getControlCommandResult, getControlCommandError and getPrinterStatus, observed
            // below.
            btnPrinterReset.setOnClickListener(v -> viewModel.sendInitializeCommand());
            btnPrinterHome.setOnClickListener(v -> viewModel.sendHomeCommand()); // 원점 조정
            btnPrinterCalibrate.setOnClickListener(v -> viewModel.sendCalibrateCommand());
            btnPrinterSelfTest.setOnClickListener(v -> viewModel.sendSelfTestCommand());
            btnPrinterStatus.setOnClickListener(v -> viewModel.queryPrinterStatus());

        // Kept as locals because only their click listeners use them.
        Button btnTestLogenApi = view.findViewById(R.id.btn_test_logen_api);
        Button btnTestHanjinApi = view.findViewById(R.id.btn_test_hanjin_api);

        // 1. 탭 설정
        setupTabs();

        // 2. 기기 경로 설정
        setupPrinterConnections();

        // 3. 설정값 로드 (발신자 정보 등)
        loadAgentSettings();

        // ✅ 저장 버튼 클릭
        btnSaveAgent.setOnClickListener(v -> saveAgentSettings());

        // 로젠 API 연결 테스트 버튼
        btnTestLogenApi.setOnClickListener(v -> testLogenConnection());

        // 한진 API 연결 테스트 버튼
        btnTestHanjinApi.setOnClickListener(v -> testHanjinConnection());

            // 4. 관찰자 등록
        viewModel.getLogoutResult().observe(getViewLifecycleOwner(), success -> {
            // Clearing the task removes every activity below the login screen, so back does not
            // return here; finish() also ends the host activity while it is still attached.
            if (success) {
                Toast.makeText(getContext(), "로그아웃되었습니다.", Toast.LENGTH_SHORT).show();
                // 로그인 화면으로 이동
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                if (getActivity() != null) getActivity().finish();
            }
        });

        // Each non-null status string opens a new dialog; a null value is skipped.
        viewModel.getPrinterStatus().observe(getViewLifecycleOwner(), status -> {
            if (status != null) {
                AlertDialog dialog = new AlertDialog.Builder(requireContext())
                        .setTitle("프린터 상태 조회")
                        .setMessage(status)
                        .setPositiveButton("확인", null)
                        .create();
                dialog.show();
            }
        });

        viewModel.getControlCommandResult().observe(getViewLifecycleOwner(), success -> {
            if (success) {
                Toast.makeText(getContext(), "명령어가 성공적으로 전송되었습니다.", Toast.LENGTH_SHORT).show();
            }
        });

        viewModel.getControlCommandError().observe(getViewLifecycleOwner(), error -> {
            if (error != null) {
                Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
            }
        });

        // 5. 연결 성공
        viewModel.getConnectionResult().observe(getViewLifecycleOwner(), success -> {
            if (success) {
                Toast.makeText(getContext(), "프린터 연결 성공!", Toast.LENGTH_SHORT).show();
                // The label is refreshed from printerManager rather than from the result, on
                // success and on failure alike.
                updateConnectedPrinterName();
            }
        });

        // 6. 연결 실패
        viewModel.getConnectionError().observe(getViewLifecycleOwner(), error -> {
            if (error != null) {
                Toast.makeText(getContext(), "연결 실패: " + error, Toast.LENGTH_LONG).show();
                updateConnectedPrinterName();
            }
        });

        // 7. 로딩 상태
        viewModel.getIsConnecting().observe(getViewLifecycleOwner(), isConnecting -> {
            // The button stays disabled while a connection is in progress, so a second tap cannot
            // start another one.
            btnConnect.setEnabled(!isConnecting);
            btnConnect.setText(isConnecting ? "연결 중..." : "프린터 연결");
        });

        // 8. 설정 저장 성공
        viewModel.getSaveSettingsSuccess().observe(getViewLifecycleOwner(), success -> {
            if (success) {
                // The checkbox is read when the result arrives, not when the save was made, so the
                // message follows its state at that moment.
                if (chkSaveLocalOnly.isChecked()) {
                    Toast.makeText(getContext(), "설정이 로컬에 임시 저장되었습니다. (서버 동기화 안함)", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), "설정이 안전하게 저장되고 서버에 동기화되었습니다.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // 9. 저장 실패
        viewModel.getSaveSettingsError().observe(getViewLifecycleOwner(), error -> {
            if (error != null) {
                Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
            }
        });

        // 10. 서버 설정값 동기화 (덮어쓰기) 성공
        viewModel.getFetchSettingsSuccess().observe(getViewLifecycleOwner(), success -> {
            if (success) {
                // Server values have replaced the settings, so the whole form is read again,
                // including the courier, template, speed, density and saved-printer tab.
                loadAgentSettings();
                Toast.makeText(getContext(), "서버 설정값으로 동기화(덮어쓰기)되었습니다.", Toast.LENGTH_SHORT).show();
            }
        });

        // 11. 테스트 인쇄 결과 관찰
        viewModel.getTestPrintResult().observe(getViewLifecycleOwner(), success -> {
            if (success) {
                Toast.makeText(getContext(), "테스트 인쇄 데이터가 성공적으로 전송되었습니다.", Toast.LENGTH_SHORT).show();
            }
        });

        viewModel.getTestPrintError().observe(getViewLifecycleOwner(), error -> {
            if (error != null) {
                android.util.Log.e("PrinterSetupFragment", "테스트 인쇄 실패 상세로그: " + error);
                Toast.makeText(getContext(), "테스트 인쇄 실패: " + error, Toast.LENGTH_LONG).show();
            }
        });

        btnTestPrint.setOnClickListener(v -> viewModel.sendTestPrint());

        // Runs after every observer is registered and after the form was filled from local
        // settings, so a server success replaces what loadAgentSettings showed first.
        viewModel.fetchAgentSettingsFromServer();

        return view;
    }

    @SuppressLint("MissingPermission")
    private void setupTabs() {
        // The connection tab position chooses the transport in btnConnect's listener (0 Bluetooth,
        // 1 USB, 2 Wi-Fi); restorePrinterUI uses the same indices.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                layoutBluetooth.setVisibility(View.GONE);
                layoutUsb.setVisibility(View.GONE);
                layoutWifi.setVisibility(View.GONE);

                switch (tab.getPosition()) {
                    case 0:
                        layoutBluetooth.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        layoutUsb.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        layoutWifi.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupPrinterConnections() {
        // Returning true on ACTION_UP consumes the touch, so the Bluetooth spinner's own dropdown
        // does not open and the permission check and scan dialog run instead. The USB listener
        // returns false, so the list is reloaded and the dropdown still opens.
        spinnerBluetooth.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                checkBluetoothPermissionsAndLoad();
                return true;
            }
            return false;
        });

        spinnerUsb.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                loadUsbDevices();
            }
            return false;
        });

        btnConnect.setOnClickListener(v -> {
            // A position outside 0 to 2 matches no branch, and the tap does nothing.
            int currentTab = tabLayout.getSelectedTabPosition();

            if (currentTab == 0) {
                // getSelectedItemPosition is -1 when nothing is selected. The isEmpty check covers
                // a spinner that shows a restored address with no device behind it.
                if (spinnerBluetooth.getSelectedItemPosition() >= 0 && !pairedBtDevices.isEmpty()) {
                    BluetoothDevice device = pairedBtDevices.get(spinnerBluetooth.getSelectedItemPosition());
                    viewModel.connectPrinter(PrinterManager.ConnectionType.BLUETOOTH, device.getAddress(), getContext());
                } else {
                    Toast.makeText(getContext(), "연결할 블루투스 기기를 선택하세요.", Toast.LENGTH_SHORT).show();
                }
            } else if (currentTab == 1) { // USB
                if (spinnerUsb.getSelectedItemPosition() >= 0 && !connectedUsbDevices.isEmpty()) {
                    UsbDevice device = connectedUsbDevices.get(spinnerUsb.getSelectedItemPosition());
                    // Decimal vendor and product ids joined by a colon, e.g. vendor 1234 and
                    // product 5678 give "1234:5678"; restoreUsbPrinter matches a saved address in
                    // the same format.
                    String connStr = device.getVendorId() + ":" + device.getProductId();
                    viewModel.connectPrinter(PrinterManager.ConnectionType.USB, connStr, getContext());
                } else {
                    Toast.makeText(getContext(), "연결할 USB 기기를 선택하세요.", Toast.LENGTH_SHORT).show();
                }
            } else if (currentTab == 2) { // WIFI
                // The address is only trimmed and checked for emptiness before it is passed on.
                String ip = etWifiAddress.getText().toString().trim();
                if (!ip.isEmpty()) {
                    viewModel.connectPrinter(PrinterManager.ConnectionType.WIFI, ip, getContext());
                } else {
                    Toast.makeText(getContext(), "IP 주소를 입력하세요.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // 블루투스 권한 체크 및 스캔 UI 오픈 분기 처리
    private void checkBluetoothPermissionsAndLoad() {
        // On API 31 and later discovery and device names need BLUETOOTH_SCAN and
        // BLUETOOTH_CONNECT; earlier versions need fine location to receive scan results. A
        // missing permission launches the request and returns, and the launcher callback continues
        // from there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                bluetoothPermissionLauncher.launch(new String[]{
                        Manifest.permission.BLUETOOTH_SCAN,
                        Manifest.permission.BLUETOOTH_CONNECT
                });
                return;
            }
        } else {
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                bluetoothPermissionLauncher.launch(new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
                return;
            }
        }

        showBluetoothScanDialog();
    }

    @SuppressLint("MissingPermission")
    private void showBluetoothScanDialog() {
        if (getContext() == null) return;

        // Clearing here drops devices from an earlier scan, so the list starts empty each time the
        // dialog opens.
        discoveredBtDevices.clear();
        discoveredBtDeviceNames.clear();

        // The adapter wraps discoveredBtDeviceNames itself, so names the receiver appends appear
        // after notifyDataSetChanged.
        dialogBtAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, discoveredBtDeviceNames);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle("블루투스 기기 검색");

        ListView listView = new ListView(requireContext());
        listView.setAdapter(dialogBtAdapter);
        builder.setView(listView);

        // Cancel stops discovery. The dismiss listener below stops it again for every other way of
        // closing, and stopBluetoothScan does nothing when no discovery is running.
        builder.setNegativeButton("취소", (dialog, which) -> {
            stopBluetoothScan();
        });

        bluetoothScanDialog = builder.create();

        // position indexes discoveredBtDevices because the receiver grows both lists together. The
        // picked device becomes the only entry of the Bluetooth spinner, at position 0, which is
        // what btnConnect reads.
        listView.setOnItemClickListener((parent, itemView, position, id) -> {
            if (position >= 0 && position < discoveredBtDevices.size()) {
                BluetoothDevice selectedDevice = discoveredBtDevices.get(position);

                pairedBtDevices.clear();
                pairedBtDevices.add(selectedDevice);

                btDeviceNames.clear();
                String displayName = (selectedDevice.getName() != null ? selectedDevice.getName() : "Unknown Device") + " (" + selectedDevice.getAddress() + ")";
                btDeviceNames.add(displayName);

                btAdapter = new ArrayAdapter<>(getContext(), R.layout.item_spinner, btDeviceNames);
                btAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
                spinnerBluetooth.setAdapter(btAdapter);

                spinnerBluetooth.setSelection(0);

                // Discovery is cancelled before the dialog closes; the dismiss listener then calls
                // stopBluetoothScan again, which finds nothing running.
                stopBluetoothScan();
                bluetoothScanDialog.dismiss();
            }
        });

        bluetoothScanDialog.setOnDismissListener(dialog -> stopBluetoothScan());

        bluetoothScanDialog.show();

        // Discovery starts only after show(), so dialogBtAdapter already exists when the first
        // results arrive.
        startBluetoothScan();
    }

    @SuppressLint("MissingPermission")
    private void startBluetoothScan() {
        // The adapter is fetched on every scan and kept in the field so stopBluetoothScan and
        // onStop cancel the same discovery.
        BluetoothManager bluetoothManager = (BluetoothManager) requireContext().getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();

        if (bluetoothAdapter == null) {
            Toast.makeText(getContext(), "블루투스를 지원하지 않는 기기입니다.", Toast.LENGTH_SHORT).show();
            return;
        }

        // No adapter, or Bluetooth switched off, only produces a toast; a dialog that is already
        // open stays open with an empty list.
        if (!bluetoothAdapter.isEnabled()) {
            Toast.makeText(getContext(), "블루투스를 활성화해 주세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        // A discovery that is already running is cancelled first, so startDiscovery begins a fresh
        // one; a SecurityException from the cancel is swallowed.
        if (bluetoothAdapter.isDiscovering()) {
            try {
                bluetoothAdapter.cancelDiscovery();
            } catch (SecurityException e) {
                // ignore
            }
        }

        isScanning = true;
        bluetoothAdapter.startDiscovery();
    }

    @SuppressLint("MissingPermission")
    private void stopBluetoothScan() {
        // Does nothing when no adapter has been fetched yet or discovery is not running; the flag
        // is cleared in every case.
        if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
            try {
                bluetoothAdapter.cancelDiscovery();
            } catch (SecurityException e) {
                // ignore
            }
        }
        isScanning = false;
    }

    @SuppressLint("MissingPermission")
    private void loadUsbDevices() {
        // Rebuilds the USB list from the devices attached right now. A device is kept when its
        // device name, manufacturer or product name contains XPRINTER or XP after upper-casing;
        // each name is null-checked on its own, so a matching product name alone is enough.
        UsbManager usbManager = (UsbManager) requireContext().getSystemService(Context.USB_SERVICE);
        connectedUsbDevices.clear();
        List<String> names = new ArrayList<>();
        for (UsbDevice d : usbManager.getDeviceList().values()) {
            String devName = d.getDeviceName();
            String manufName = d.getManufacturerName();
            String prodName = d.getProductName();

            boolean isXprinter = false;
            if (devName != null && (devName.toUpperCase().contains("XPRINTER") || devName.toUpperCase().contains("XP"))) {
                isXprinter = true;
            }
            if (manufName != null && (manufName.toUpperCase().contains("XPRINTER") || manufName.toUpperCase().contains("XP"))) {
                isXprinter = true;
            }
            if (prodName != null && (prodName.toUpperCase().contains("XPRINTER") || prodName.toUpperCase().contains("XP"))) {
                isXprinter = true;
            }

            if (isXprinter) {
                connectedUsbDevices.add(d);
                // The label prefers the product name and falls back to getDeviceName, then appends
                // the decimal ids, e.g. product "P1" with ids 1234 and 5678 gives "P1 [VID:1234
                // PID:5678]".
                String name = (prodName != null && !prodName.isEmpty() ? prodName : d.getDeviceName());
                names.add(name + " [VID:" + d.getVendorId() + " PID:" + d.getProductId() + "]");
            }
        }
        // A new adapter is set on every reload; with no matching device the spinner is empty, and
        // btnConnect shows its toast.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(), R.layout.item_spinner, names);
        arrayAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
        spinnerUsb.setAdapter(arrayAdapter);
    }

    private void loadAgentSettings() {
        // Raised so the courier and template listeners skip their writes while fields are filled.
        // The finally block lowers it even when a getter throws; an exception then leaves only the
        // remaining fields unfilled.
        isInitializingSettings = true;
        try {
            com.obvito.logimaster.data.local.AgentSettingsManager settings = viewModel.getSettings();
            etLogenSecret.setText(settings.getLogenSecretKey());
            etLogenUserId.setText(settings.getLogenUserId());
            etLogenCustCd.setText(settings.getLogenCustCd());
            etHanjinApiKey.setText(settings.getHanjinApiKey());
            etHanjinClientId.setText(settings.getHanjinClientId());
            etHanjinContractNo.setText(settings.getHanjinContractNo());
            etSenderName.setText(settings.getSenderName());
            etSenderPhone.setText(settings.getSenderPhone());
            etSenderAddress.setText(settings.getSenderAddress());
            etSenderPostcode.setText(settings.getSenderPostCode());
            chkSaveLocalOnly.setChecked(settings.isSaveLocalOnly());
            chkPrintLines.setChecked(settings.isPrintLines());

            String defCourier = settings.getDefaultCourierId();
            // Only HANJIN, in any case, selects position 1; any other value, null included, falls
            // back to LOGEN at 0. The template spinner is rebuilt directly here instead of waiting
            // for the courier listener.
            if ("HANJIN".equalsIgnoreCase(defCourier)) {
                if (spinnerDefaultCourier != null) {
                    spinnerDefaultCourier.setSelection(1);
                    setupDefaultTemplateSpinner("HANJIN");
                }
            } else {
                if (spinnerDefaultCourier != null) {
                    spinnerDefaultCourier.setSelection(0);
                    setupDefaultTemplateSpinner("LOGEN");
                }
            }

            // Selecting the stored values means the speed and density callbacks later see values
            // equal to the settings, so they neither write nor send commands.
            if (spinnerPrintSpeed != null) {
                selectSpinnerSpeed(settings.getPrintSpeed());
            }
            if (spinnerPrintDensity != null) {
                selectSpinnerDensity(settings.getPrintDensity());
            }

            // Runs last, after the other fields are filled, to show the saved printer in its tab.
            restorePrinterUI();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            isInitializingSettings = false;
        }
    }

    private void restorePrinterUI() {
        com.obvito.logimaster.data.local.AgentSettingsManager settings = viewModel.getSettings();
        String type = settings.getPrinterType();
        String address = settings.getPrinterAddress();
        // A missing, empty or NONE type leaves the connection tabs and spinners as they are.
        if (type == null || type.isEmpty() || "NONE".equalsIgnoreCase(type)) {
            return;
        }

        // Type names are compared without case, e.g. "usb" selects tab 1; an unknown type keeps
        // tabIndex 0 and selects the Bluetooth tab without restoring anything.
        int tabIndex = 0;
        if ("BLUETOOTH".equalsIgnoreCase(type)) {
            tabIndex = 0;
            restoreBluetoothPrinter(address);
        } else if ("USB".equalsIgnoreCase(type)) {
            tabIndex = 1;
            restoreUsbPrinter(address);
        } else if ("WIFI".equalsIgnoreCase(type)) {
            tabIndex = 2;
            if (etWifiAddress != null) {
                etWifiAddress.setText(address);
            }
        }

        if (tabLayout != null) {
            TabLayout.Tab tab = tabLayout.getTabAt(tabIndex);
            if (tab != null) {
                tab.select();
            }
        }
    }

    @SuppressLint("MissingPermission")
    private void restoreBluetoothPrinter(String address) {
        // Looks the saved address up among bonded devices first, comparing without case. If that
        // fails, a well-formed address becomes a device through getRemoteDevice and is labelled as
        // saved. Otherwise only the address text is shown and pairedBtDevices stays empty, so
        // connecting needs a new scan.
        if (address == null || address.isEmpty() || getContext() == null) return;

        BluetoothManager bluetoothManager = (BluetoothManager) requireContext().getSystemService(Context.BLUETOOTH_SERVICE);
        // This local adapter shadows the field, so restoring does not change which adapter
        // stopBluetoothScan and onStop use.
        BluetoothAdapter bluetoothAdapter = bluetoothManager != null ? bluetoothManager.getAdapter() : null;

        BluetoothDevice pairedDevice = null;
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            // On API 31+ getBondedDevices needs BLUETOOTH_CONNECT; without it, or with Bluetooth
            // off, the bonded search is skipped and the branch below decides.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                try {
                    Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                    if (pairedDevices != null) {
                        for (BluetoothDevice device : pairedDevices) {
                            if (device.getAddress().equalsIgnoreCase(address)) {
                                pairedDevice = device;
                                break;
                            }
                        }
                    }
                } catch (SecurityException e) {
                    // ignore
                }
            }
        }

        pairedBtDevices.clear();
        btDeviceNames.clear();
        if (pairedDevice != null) {
            pairedBtDevices.add(pairedDevice);
            String name = pairedDevice.getName();
            String displayName = (name != null ? name : "Unknown Device") + " (" + pairedDevice.getAddress() + ")";
            btDeviceNames.add(displayName);
        } else {
            // checkBluetoothAddress accepts only the colon-separated form with upper-case hex
            // digits; any other address text goes to the label-only branch.
            if (bluetoothAdapter != null && BluetoothAdapter.checkBluetoothAddress(address)) {
                try {
                    BluetoothDevice remoteDevice = bluetoothAdapter.getRemoteDevice(address);
                    pairedBtDevices.add(remoteDevice);
                    btDeviceNames.add("저장된 기기 (" + address + ")");
                } catch (Exception e) {
                    btDeviceNames.add(address);
                }
            } else {
                btDeviceNames.add(address);
            }
        }

        // The adapter is set even when it holds only a placeholder label, so the spinner still
        // shows the saved printer.
        btAdapter = new ArrayAdapter<>(getContext(), R.layout.item_spinner, btDeviceNames);
        btAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
        spinnerBluetooth.setAdapter(btAdapter);
        if (!btDeviceNames.isEmpty()) {
            spinnerBluetooth.setSelection(0);
        }
    }

    @SuppressLint("MissingPermission")
    private void restoreUsbPrinter(String address) {
        // Searches attached devices for the first one whose "vendor:product" decimal string equals
        // the saved address, ignoring case. Unlike loadUsbDevices, no name filter applies. Without
        // a match a placeholder label is shown and connectedUsbDevices stays empty.
        if (address == null || address.isEmpty() || getContext() == null) return;

        UsbManager usbManager = (UsbManager) requireContext().getSystemService(Context.USB_SERVICE);
        connectedUsbDevices.clear();
        List<String> names = new ArrayList<>();
        UsbDevice targetDevice = null;
        if (usbManager != null) {
            for (UsbDevice d : usbManager.getDeviceList().values()) {
                String connStr = d.getVendorId() + ":" + d.getProductId();
                if (connStr.equalsIgnoreCase(address)) {
                    targetDevice = d;
                    break;
                }
            }
        }

        if (targetDevice != null) {
            connectedUsbDevices.add(targetDevice);
            String prodName = targetDevice.getProductName();
            names.add((prodName != null && !prodName.isEmpty() ? prodName : targetDevice.getDeviceName()) + " [VID:" + targetDevice.getVendorId() + " PID:" + targetDevice.getProductId() + "]");
        } else {
            names.add("저장된 USB 기기 (" + address + ")");
        }

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(), R.layout.item_spinner, names);
        arrayAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
        spinnerUsb.setAdapter(arrayAdapter);
        if (!names.isEmpty()) {
            spinnerUsb.setSelection(0);
        }
    }

    private void saveAgentSettings() {
        // These fallbacks are used when a spinner is missing, has no selection or holds text that
        // does not parse: speed 3.0 and density 8. A selected "5" parses to 5.0f.
        float speed = 3.0f;
        if (spinnerPrintSpeed != null && spinnerPrintSpeed.getSelectedItem() != null) {
            try {
                speed = Float.parseFloat(spinnerPrintSpeed.getSelectedItem().toString());
            } catch (Exception ignored) {
            }
        }
        int density = 8;
        if (spinnerPrintDensity != null && spinnerPrintDensity.getSelectedItem() != null) {
            try {
                density = Integer.parseInt(spinnerPrintDensity.getSelectedItem().toString());
            } catch (Exception ignored) {
            }
        }

        // Position 0 or 1 maps through defaultCourierIds; with no selection (-1) LOGEN stays.
        String defaultCourierId = "LOGEN";
        if (spinnerDefaultCourier != null && spinnerDefaultCourier.getSelectedItemPosition() >= 0) {
            defaultCourierId = defaultCourierIds[spinnerDefaultCourier.getSelectedItemPosition()];
        }

        String selectedTemplateFile = "";
        if (spinnerDefaultTemplate != null && spinnerDefaultTemplate.getSelectedItemPosition() >= 0) {
            // Filtered again with the same courier id the template spinner was built from, so
            // templatePos lines up with the list shown. The bounds check leaves the file name empty
            // when the spinner is empty.
            List<TemplateInfo> filtered = getFilteredTemplates(defaultCourierId);
            int templatePos = spinnerDefaultTemplate.getSelectedItemPosition();
            if (templatePos < filtered.size()) {
                selectedTemplateFile = filtered.get(templatePos).fileName;
            }
        }

        // The saved keys replace what running connection tests kept, so their finally blocks do
        // not put older keys back.
        synchronized (this) {
            logenKeysBeforeTest = null;
            hanjinKeysBeforeTest = null;
        }
        // Passes the trimmed form text and the values worked out above; the outcome comes back
        // through getSaveSettingsSuccess and getSaveSettingsError.
        viewModel.saveAgentSettings(
                chkSaveLocalOnly.isChecked(),
                defaultCourierId,
                selectedTemplateFile,
                etLogenSecret.getText().toString().trim(),
                etLogenUserId.getText().toString().trim(),
                etLogenCustCd.getText().toString().trim(),
                etHanjinApiKey.getText().toString().trim(),
                etHanjinClientId.getText().toString().trim(),
                etHanjinContractNo.getText().toString().trim(),
                etSenderName.getText().toString().trim(),
                etSenderPhone.getText().toString().trim(),
                etSenderAddress.getText().toString().trim(),
                etSenderPostcode.getText().toString().trim(),
                chkPrintLines.isChecked(),
                speed,
                density
        );
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered on every start and unregistered on every stop, so discovery results reach the
        // lists only while the fragment is started.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        requireContext().registerReceiver(bluetoothReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Discovery is cancelled on stop so it does not keep running once the receiver is gone.
        if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
            try {
                bluetoothAdapter.cancelDiscovery();
            } catch (SecurityException e) {
                // ignore
            }
        }
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; any exception is ignored here.
        try {
            requireContext().unregisterReceiver(bluetoothReceiver);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Runs a connection test with the values typed in the form rather than the saved ones. The
     * three Logen fields in settings are overwritten before the thread starts. The last running
     * test puts the saved ones back in its finally block whether it succeeds or throws, unless the
     * form was saved meanwhile. Anything else that reads these settings while the thread runs sees
     * the values under test.
     */
    private void testLogenConnection() {
        String secretKey = etLogenSecret.getText().toString().trim();
        String userId = etLogenUserId.getText().toString().trim();
        String custCd = etLogenCustCd.getText().toString().trim();

        // All three values are required; an empty one ends the test before settings are touched,
        // so nothing needs restoring.
        if (secretKey.isEmpty() || userId.isEmpty() || custCd.isEmpty()) {
            Toast.makeText(getContext(), "로젠택배 Secret Key, User ID, 고객 코드를 모두 입력하세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        android.util.Log.d("PrinterSetupFragment", "로젠 API 연결 테스트 실행 (비동기 스레드)");

        // Keep the saved values first, unless a test still running already kept them: the values
        // in settings are then that test's typed ones.
        com.obvito.logimaster.data.local.AgentSettingsManager settings = viewModel.getSettings();
        // 기존 값 백업
        String oldSecret = settings.getLogenSecretKey();
        String oldUserId = settings.getLogenUserId();
        String oldCustCd = settings.getLogenCustCd();
        // Two overlapping tests A and B: A keeps the saved keys S and the count becomes 1; B finds
        // the backup already set, keeps S, and the count becomes 2. A ends at count 1 with no
        // restore; B ends at 0 and writes S back. A save between them nulls the backup, and
        // neither test restores.
        synchronized (this) {
            if (logenKeysBeforeTest == null) logenKeysBeforeTest = new String[]{oldSecret, oldUserId, oldCustCd};
            logenTestsRunning++;
        }

        // 일시적으로 덮어쓰기 (테스트용)
        settings.setLogenSecretKey(secretKey);
        settings.setLogenUserId(userId);
        settings.setLogenCustCd(custCd);

        // The network test runs off the main thread. Inside the lambda this is still the fragment,
        // so the block in finally takes the same lock as the block above and the one in
        // saveAgentSettings.
        new Thread(() -> {
            try {
                // Uses the Logen config under the key logen_5inch; a null config becomes an
                // exception so it reaches the failure toast.
                com.obvito.logimaster.data.model.CourierConfig config = courierConfigRepository.getConfig("Logen", "logen_5inch");
                if (config == null) {
                    throw new Exception("로젠택배 설정을 로드할 수 없습니다.");
                }
                waybillNumberService.testConnection(config);

                // getActivity() is checked because the fragment may be detached when the test
                // ends, in which case no toast is shown.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        Toast.makeText(getContext(), "로젠택배 API 연결 성공! (통신 정상)", Toast.LENGTH_LONG).show();
                    });
                }
            } catch (Exception e) {
                android.util.Log.e("PrinterSetupFragment", "로젠 API 연결 테스트 에러: " + e.getMessage(), e);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        Toast.makeText(getContext(), "로젠택배 연결 실패: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    });
                }
            } finally {
                // 복구
                synchronized (this) {
                    if (--logenTestsRunning == 0 && logenKeysBeforeTest != null) {
                        settings.setLogenSecretKey(logenKeysBeforeTest[0]);
                        settings.setLogenUserId(logenKeysBeforeTest[1]);
                        settings.setLogenCustCd(logenKeysBeforeTest[2]);
                        logenKeysBeforeTest = null;
                    }
                }
            }
        }).start();
    }

    /**
     * Same pattern as testLogenConnection for the three Hanjin fields: temporary overwrite, test
     * on a worker thread, restore in finally by the last running test unless the form was saved.
     */
    private void testHanjinConnection() {
        String apiKey = etHanjinApiKey.getText().toString().trim();
        String clientId = etHanjinClientId.getText().toString().trim();
        String contractNo = etHanjinContractNo.getText().toString().trim();

        if (apiKey.isEmpty() || clientId.isEmpty() || contractNo.isEmpty()) {
            Toast.makeText(getContext(), "한진택배 API Key, Client ID, 계약번호를 모두 입력하세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        android.util.Log.d("PrinterSetupFragment", "한진 API 연결 테스트 실행 (비동기 스레드)");

        com.obvito.logimaster.data.local.AgentSettingsManager settings = viewModel.getSettings();
        String oldApiKey = settings.getHanjinApiKey();
        String oldClientId = settings.getHanjinClientId();
        String oldContractNo = settings.getHanjinContractNo();
        synchronized (this) {
            if (hanjinKeysBeforeTest == null) hanjinKeysBeforeTest = new String[]{oldApiKey, oldClientId, oldContractNo};
            hanjinTestsRunning++;
        }

        settings.setHanjinApiKey(apiKey);
        settings.setHanjinClientId(clientId);
        settings.setHanjinContractNo(contractNo);

        new Thread(() -> {
            try {
                // Tries the hanjin_5inch key first and falls back to hanjin when it yields null.
                com.obvito.logimaster.data.model.CourierConfig config = courierConfigRepository.getConfig("Hanjin", "hanjin_5inch");
                if (config == null) {
                    config = courierConfigRepository.getConfig("Hanjin", "hanjin");
                }
                if (config == null) {
                    throw new Exception("한진택배 설정을 로드할 수 없습니다.");
                }
                waybillNumberService.testConnection(config);

                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        Toast.makeText(getContext(), "한진택배 API 연결 성공! (통신 정상)", Toast.LENGTH_LONG).show();
                    });
                }
            } catch (Exception e) {
                android.util.Log.e("PrinterSetupFragment", "한진 API 연결 테스트 에러: " + e.getMessage(), e);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        Toast.makeText(getContext(), "한진택배 연결 실패: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    });
                }
            } finally {
                // Same lock and counting as the Logen test, but with its own counter and backup,
                // so a Logen test and a Hanjin test never restore each other's fields.
                synchronized (this) {
                    if (--hanjinTestsRunning == 0 && hanjinKeysBeforeTest != null) {
                        settings.setHanjinApiKey(hanjinKeysBeforeTest[0]);
                        settings.setHanjinClientId(hanjinKeysBeforeTest[1]);
                        settings.setHanjinContractNo(hanjinKeysBeforeTest[2]);
                        hanjinKeysBeforeTest = null;
                    }
                }
            }
        }).start();
    }

    private void setupSpeedAndDensitySpinners() {
        // Without a context no adapters are built, and the speed and density spinners get no
        // listeners.
        if (getContext() == null) return;

        // ✅ 속도 단계 (1~10)
        final String[] speeds = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
        ArrayAdapter<String> speedAdapter = new ArrayAdapter<>(getContext(), R.layout.item_spinner, speeds);
        speedAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
        spinnerPrintSpeed.setAdapter(speedAdapter);
        // loadAgentSettings later moves this selection to the stored speed.
        spinnerPrintSpeed.setSelection(4); // 기본 "5" 선택

        // ✅ 농도는 0~15 단위
        final String[] densities = new String[16];
        // Index equals value here, e.g. index 8 holds "8", which matches the density fallback in
        // saveAgentSettings.
        for (int i = 0; i <= 15; i++) {
            densities[i] = String.valueOf(i);
        }

        ArrayAdapter<String> densityAdapter = new ArrayAdapter<>(getContext(), R.layout.item_spinner, densities);
        densityAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
        spinnerPrintDensity.setAdapter(densityAdapter);
        spinnerPrintDensity.setSelection(8); // 기본 "8" 선택

        // ✅ 속도 스피너 아이템 선택 변경 감지 시 실시간 자동 저장 연동
        spinnerPrintSpeed.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // Speed changes are written and sent at once, without the save button, but only
                // when the value differs from the stored one, so selecting the stored value during
                // loading sends nothing. This listener does not check isInitializingSettings.
                try {
                    // position indexes the same speeds array the adapter was built from, e.g.
                    // position 2 gives 3.0f.
                    float newSpeed = Float.parseFloat(speeds[position]);
                    com.obvito.logimaster.data.local.AgentSettingsManager settings = viewModel.getSettings();
                    if (settings.getPrintSpeed() != newSpeed) {
                        settings.setPrintSpeed(newSpeed);
                        // The stored density goes along so the printer gets both values in one
                        // call.
                        viewModel.applyPrinterHardwareSettingsInternal(newSpeed, settings.getPrintDensity()); // 프린터 명령어 실시간 전송
                        android.util.Log.d("PrinterSetupFragment", "속도 스피너 변경 감지 -> 실시간 자동 저장 및 전송: " + newSpeed);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
            }
        });

        // ✅ 농도 스피너 아이템 선택 변경 감지 시 실시간 자동 저장 연동
        spinnerPrintDensity.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // Density follows the same rule: write and send only when the value changes, with
                // the stored speed passed alongside.
                try {
                    int newDensity = Integer.parseInt(densities[position]);
                    com.obvito.logimaster.data.local.AgentSettingsManager settings = viewModel.getSettings();
                    if (settings.getPrintDensity() != newDensity) {
                        settings.setPrintDensity(newDensity);
                        viewModel.applyPrinterHardwareSettingsInternal(settings.getPrintSpeed(), newDensity); // 프린터 명령어 실시간 전송
                        android.util.Log.d("PrinterSetupFragment", "농도 스피너 변경 감지 -> 실시간 자동 저장 및 전송: " + newDensity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
            }
        });
    }

    /**
     * A stored speed is rounded to match a list entry's text, e.g. 4.6 becomes "5" at index 4. A
     * rounded value missing from the list, such as 12, leaves the current selection.
     */
    private void selectSpinnerSpeed(float speed) {
        if (spinnerPrintSpeed == null) return;
        int speedInt = Math.round(speed);
        String val = String.valueOf(speedInt);
        for (int i = 0; i < spinnerPrintSpeed.getCount(); i++) {
            if (spinnerPrintSpeed.getItemAtPosition(i).toString().equals(val)) {
                spinnerPrintSpeed.setSelection(i);
                return;
            }
        }
        // Also handle fallback if value is exactly an integer and previously stored as integer like "5"
        if (speed == (int) speed) {
            String intStr = String.valueOf((int) speed);
            for (int i = 0; i < spinnerPrintSpeed.getCount(); i++) {
                if (spinnerPrintSpeed.getItemAtPosition(i).toString().equals(intStr)) {
                    spinnerPrintSpeed.setSelection(i);
                    return;
                }
            }
        }
    }

    /**
     * Matches the exact integer text. Only 0 to 15 are listed, so e.g. 20 finds nothing and the
     * selection stays.
     */
    private void selectSpinnerDensity(int density) {
        if (spinnerPrintDensity == null) return;
        String val = String.valueOf(density);
        for (int i = 0; i < spinnerPrintDensity.getCount(); i++) {
            if (spinnerPrintDensity.getItemAtPosition(i).toString().equals(val)) {
                spinnerPrintDensity.setSelection(i);
                return;
            }
        }
    }

    /**
     * The shared floating button in MainActivity is set on every resume so that it clicks this
     * screen's save button. The printer label is refreshed because the connection may have changed
     * while the screen was away.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.configureFab(R.drawable.ic_save, v -> {
                // 기본 설정의 저장하기 버튼 클릭
                if (btnSaveAgent != null) {
                    btnSaveAgent.performClick();
                }
            });
        }
        updateConnectedPrinterName();
    }

    private void setupDefaultCourierSpinner() {
        if (getContext() == null) return;
        // Labels are in the same order as defaultCourierIds, since the listener maps position
        // through that array.
        String[] couriers = {"로젠택배", "한진택배"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), R.layout.item_spinner, couriers);
        adapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
        spinnerDefaultCourier.setAdapter(adapter);

        // Every selection, including the initial one, rebuilds the template list for the chosen
        // courier; the courier id is written to settings only when isInitializingSettings is
        // false.
        spinnerDefaultCourier.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                String selectedId = defaultCourierIds[position];
                setupDefaultTemplateSpinner(selectedId);

                if (!isInitializingSettings) {
                    viewModel.getSettings().setDefaultCourierId(selectedId);
                    android.util.Log.d("PrinterSetupFragment", "기본 택배사 실시간 변경 저장: " + selectedId);
                }
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {}
        });

        // 초기 상태 선택 지정
        String defaultCourier = viewModel.getSettings().getDefaultCourierId();
        // Initial selection from settings: HANJIN in any case gives 1, and any other value gives
        // 0.
        if ("HANJIN".equalsIgnoreCase(defaultCourier)) {
            spinnerDefaultCourier.setSelection(1);
        } else {
            spinnerDefaultCourier.setSelection(0);
        }
    }

    /**
     * Rebuilds the template spinner for one courier and restores the stored template choice. It
     * runs both from the courier spinner listener and from loadAgentSettings. Its listener closes
     * over this call's templates list, so positions always index the list that built the adapter.
     * If the stored file name matches no template, the adapter keeps its default position 0, and
     * the selection event that setAdapter fires after isInitializingSettings is cleared writes
     * that first template back.
     */
    private void setupDefaultTemplateSpinner(String courierId) {
        if (getContext() == null) return;
        List<TemplateInfo> templates = getFilteredTemplates(courierId);
        List<String> displayNames = new ArrayList<>();
        for (TemplateInfo t : templates) {
            displayNames.add(t.templateName);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), R.layout.item_spinner, displayNames);
        adapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
        spinnerDefaultTemplate.setAdapter(adapter);

        // 기존 설정된 선택 양식 복원
        String defaultTemplate = viewModel.getSettings().getSelectedTemplateFile();
        for (int i = 0; i < templates.size(); i++) {
            if (templates.get(i).fileName.equalsIgnoreCase(defaultTemplate)) {
                spinnerDefaultTemplate.setSelection(i);
                break;
            }
        }

        spinnerDefaultTemplate.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // The bounds check also covers an empty list, when no template exists for the
                // courier.
                if (!isInitializingSettings && position >= 0 && position < templates.size()) {
                    String fileName = templates.get(position).fileName;
                    viewModel.getSettings().setSelectedTemplateFile(fileName);
                    android.util.Log.d("PrinterSetupFragment", "기본 템플릿 실시간 변경 저장: " + fileName);
                }
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {}
        });
    }

    /**
     * Keeps the order of KNOWN_TEMPLATES and compares courier ids without case; the result is
     * empty when none match. saveAgentSettings and setupDefaultTemplateSpinner call it with the
     * same id, so their positions agree.
     */
    private List<TemplateInfo> getFilteredTemplates(String courierId) {
        List<TemplateInfo> filtered = new ArrayList<>();
        for (TemplateInfo t : CourierConfigRepository.KNOWN_TEMPLATES) {
            if (t.courierId.equalsIgnoreCase(courierId)) {
                filtered.add(t);
            }
        }
        return filtered;
    }

    private void updateConnectedPrinterName() {
        if (tvConnectedPrinterName == null) return;

        // When connected, shows the enum name of the current type and the current address from
        // printerManager; otherwise shows the no-printer text.
        if (printerManager != null && printerManager.isConnected()) {
            String type = printerManager.getCurrentType().name();
            String address = printerManager.getCurrentAddress();
            tvConnectedPrinterName.setText("연결된 프린터: " + type + " (" + address + ")");
        } else {
            tvConnectedPrinterName.setText("연결된 프린터: 없음");
        }
    }

    /**
     * Runs from a click listener, so the repository's caches are cleared on the main thread; a
     * toast reports either outcome.
     */
    private void performTemplateCacheReset() {
        try {
            courierConfigRepository.clearAllCache();
            Toast.makeText(getContext(), "템플릿 캐시가 초기화되었습니다.", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(getContext(), "캐시 초기화 실패: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
