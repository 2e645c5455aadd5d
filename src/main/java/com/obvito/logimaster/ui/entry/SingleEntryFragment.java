/*
 * Lets the user enter one recipient and item, register it as an order, and optionally print its
 * label at once. Button clicks go through performRegistration, which reads the fields and hands
 * them to SingleEntryViewModel. The fragment observes that view model's result and, when the print
 * flag was set before the call, passes the saved order to printOrder. printOrder picks a courier
 * config and template, then on one background thread fetches a waybill number, renders TSPL, sends
 * it to the printer, deducts quota and syncs the order as printed. An address search screen fills
 * the postcode and address fields, and a layout listener hides the bottom buttons while the
 * keyboard is up.
 */
package com.obvito.logimaster.ui.entry;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import com.obvito.logimaster.R;
import com.obvito.logimaster.data.local.AgentSettingsManager;
import com.obvito.logimaster.data.local.SessionManager;
import com.obvito.logimaster.data.model.CourierConfig;
import com.obvito.logimaster.data.model.OrderData;
import com.obvito.logimaster.data.model.WaybillResult;
import com.obvito.logimaster.data.repository.AuthRepository;
import com.obvito.logimaster.data.repository.CourierConfigRepository;
import com.obvito.logimaster.data.repository.WaybillRepository;
import com.obvito.logimaster.printer.PrinterManager;
import com.obvito.logimaster.printer.TsplTemplateEngine;
import com.obvito.logimaster.ui.common.AddressSearchActivity;
import com.obvito.logimaster.ui.main.MainActivity;
import com.obvito.logimaster.waybill.WaybillNumberService;

import dagger.hilt.android.AndroidEntryPoint;

/**
 * 개별 송장 등록 프래그먼트 (Single Entry / Quick Entry)
 * - 수취인 정보 입력 (주소 검색 기능 포함)
 * - 등록 및 등록+인쇄(Quick Print) 지원
 */
@AndroidEntryPoint
public class SingleEntryFragment extends Hilt_SingleEntryFragment {

    /**
     * Scoped to this fragment by ViewModelProvider(this), so it outlives view recreation and its
     * LiveData keeps the last registration result.
     */
    private SingleEntryViewModel viewModel;

    // UI 요소들
    private EditText etReceiverName, etReceiverPhone, etReceiverAddress, etReceiverDetail, etReceiverPostcode;
    private EditText etItemName, etQuantity, etDeliveryMemo;
    private Button btnRegisterAndPrint, btnRegister, btnAddressSearch;

    /**
     * Hilt fills these through the base class before onCreateView runs; they stay package-private
     * so the members injector can assign them directly.
     */
    @javax.inject.Inject
    PrinterManager printerManager;
    @javax.inject.Inject
    WaybillNumberService waybillNumberService;
    @javax.inject.Inject
    AgentSettingsManager agentSettingsManager;
    @javax.inject.Inject
    TsplTemplateEngine tsplEngine;
    @javax.inject.Inject
    CourierConfigRepository courierConfigRepo;
    @javax.inject.Inject
    AuthRepository authRepository;
    @javax.inject.Inject
    WaybillRepository waybillRepository;
    @javax.inject.Inject
    SessionManager sessionManager;

    /**
     * The bottom button bar, which the keyboard listener hides and shows.
     */
    private View layoutButtons;
    /**
     * Set by performRegistration just before the registration call, then read and reset to false
     * by the result observer; it decides whether a successful registration prints or navigates to
     * the list.
     */
    private boolean printAfterRegister = false;
    /**
     * A single worker thread, so print jobs run one after another in submit order, off the main
     * thread; it is shut down in onDestroy.
     */
    private final java.util.concurrent.ExecutorService printExecutor = java.util.concurrent.Executors.newSingleThreadExecutor();

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * fragment is created; the callback copies the returned postcode and address into the fields.
     */
    private final ActivityResultLauncher<Intent> addressSearchLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // A cancelled search or a result with no data leaves the fields unchanged.
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                    String zonecode = result.getData().getStringExtra("extra_zipcode");
                    String address = result.getData().getStringExtra("extra_address");

                    if (etReceiverPostcode != null) {
                        etReceiverPostcode.setText(zonecode);
                    }
                    if (etReceiverAddress != null) {
                        etReceiverAddress.setText(address);
                    }
                    // 상세 주소 입력창으로 포커스 이동
                    if (etReceiverDetail != null) {
                        etReceiverDetail.requestFocus();
                    }
                }
            });

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_single_entry, container, false);

        viewModel = new ViewModelProvider(this).get(SingleEntryViewModel.class);

        // UI 컴포넌트 바인딩
        etReceiverName = view.findViewById(R.id.et_receiver_name);
        etReceiverPhone = view.findViewById(R.id.et_receiver_phone);
        // Formats the number as it is typed, so the text read later may contain separators.
        etReceiverPhone.addTextChangedListener(new android.telephony.PhoneNumberFormattingTextWatcher());

        etReceiverAddress = view.findViewById(R.id.et_receiver_address);
        // 키보드 등장 자체를 원천 봉쇄하기 위해 입력 관련 속성 제거 및 포커스 방지
        etReceiverAddress.setFocusable(false);
        etReceiverAddress.setFocusableInTouchMode(false);
        etReceiverAddress.setClickable(false);
        etReceiverAddress.setLongClickable(false);
        // With TYPE_NULL and no focus, the address cannot be typed; only the search result or
        // clearFields change it.
        etReceiverAddress.setInputType(android.text.InputType.TYPE_NULL);

        etReceiverDetail = view.findViewById(R.id.et_receiver_detail);
        etReceiverPostcode = view.findViewById(R.id.et_receiver_postcode);

        etItemName = view.findViewById(R.id.et_item_name);
        etQuantity = view.findViewById(R.id.et_quantity);
        etDeliveryMemo = view.findViewById(R.id.et_delivery_memo);

        btnRegister = view.findViewById(R.id.btn_register);
        btnRegisterAndPrint = view.findViewById(R.id.btn_register_and_print);
        btnAddressSearch = view.findViewById(R.id.btn_address_search);
        layoutButtons = view.findViewById(R.id.layout_buttons);

        // 주소 검색 버튼 클릭
        btnAddressSearch.setOnClickListener(v -> {
            // Opens the search screen with the current address as its starting query, or an empty
            // string when nothing is set.
            Intent intent = new Intent(getContext(), AddressSearchActivity.class);
            // 현재 입력된 기본 주소 텍스트가 있다면 미리 설정해 준다.
            String currentQuery = etReceiverAddress != null ? etReceiverAddress.getText().toString().trim() : "";
            intent.putExtra("query", currentQuery);
            addressSearchLauncher.launch(intent);
        });

        // 단순 저장 전용 클릭
        btnRegister.setOnClickListener(v -> performRegistration(false));

        // 등록 및 현장 즉시 인쇄(Quick Print) 클릭
        btnRegisterAndPrint.setOnClickListener(v -> {
            // Both checks run before registration, so a missing printer or zero quota stops the
            // quick print without creating a server record.
            if (!printerManager.isConnected()) {
                Toast.makeText(getContext(), "프린터가 연결되어 있지 않습니다. [프린터] 탭에서 연결하세요.", Toast.LENGTH_SHORT).show();
                return;
            }
            if (sessionManager.getQuota() <= 0) {
                Toast.makeText(getContext(), "잔여 출력 쿼터가 없습니다.", Toast.LENGTH_SHORT).show();
                return;
            }
            performRegistration(true);
        });

        // 키보드 활성 감지 추가: 하단 버튼 바 자동 가림 제어
        final View rootView = view.getRootView();
        // Once the view is attached the listener sits on the window's tree observer; it is removed
        // from there when this view is destroyed, so the window does not keep old views.
        android.view.ViewTreeObserver.OnGlobalLayoutListener keyboardListener = new android.view.ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Layout passes can arrive after the fragment is detached; returning early avoids
                // touching a missing context.
                if (getContext() == null || layoutButtons == null) return;
                
                android.graphics.Rect r = new android.graphics.Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int screenHeight = rootView.getRootView().getHeight();
                // Height hidden below the visible frame, which the keyboard takes up; e.g. a 2000
                // px screen with visible bottom 1200 gives 800, above the 300 px threshold, so the
                // buttons hide, while a bottom of 1950 gives 50 and they show.
                int keypadHeight = screenHeight - r.bottom;

                // 키보드가 화면의 15% 이상을 차지하면 키보드가 올라온 것으로 판단하여 버튼 레이아웃 숨김
                if (keypadHeight > screenHeight * 0.15) {
                    layoutButtons.setVisibility(View.GONE);
                } else {
                    layoutButtons.setVisibility(View.VISIBLE);
                }
            }
        };
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
        getViewLifecycleOwner().getLifecycle().addObserver(new androidx.lifecycle.DefaultLifecycleObserver() {
            @Override
            public void onDestroy(@NonNull androidx.lifecycle.LifecycleOwner owner) {
                requireActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
            }
        });

        // 등록 성공 여부 옵저빙
        viewModel.getRegistrationResult().observe(getViewLifecycleOwner(), success -> {
            // Only a true result acts here; failures are shown by the error observer below.
            if (success) {
                Toast.makeText(getContext(), "송장 등록이 완료되었습니다.", Toast.LENGTH_SHORT).show();

                if (printAfterRegister) {
                    // Reset before printing so that a later plain save does not print.
                    printAfterRegister = false; // 리셋
                    // The view model sets the order before posting true, so this reads the order
                    // that was just registered.
                    OrderData savedOrder = viewModel.getRegisteredOrder().getValue();
                    if (savedOrder != null) {
                        printOrder(savedOrder);
                    }
                } else {
                    // 일반 저장일 경우 성공 후 메인 화면의 송장 목록 프래그먼트로 전환 처리
                    if (getActivity() instanceof MainActivity) {
                        // The nav host is looked up only inside MainActivity; any other host skips
                        // navigation.
                        androidx.navigation.NavController navController = androidx.navigation.Navigation
                                .findNavController(requireActivity(), R.id.nav_host_fragment);
                        navController.navigate(R.id.nav_waybill_list);
                    }
                }
                // printOrder works from the order object, not from the fields, so clearing right
                // after it is called does not change what gets printed.
                clearFields();
            }
        });

        viewModel.getRegistrationError().observe(getViewLifecycleOwner(), error -> {
            if (error != null) {
                Toast.makeText(getContext(), "등록 실패: " + error, Toast.LENGTH_LONG).show();
            }
        });

        return view;
    }

    /**
     * Reads and trims every field, requires only a recipient name, resolves quantity and courier
     * code, and records whether to print. It then hands everything to the view model, which
     * reports back through LiveData.
     */
    private void performRegistration(boolean andPrint) {
        String name = etReceiverName.getText().toString().trim();
        String phone = etReceiverPhone.getText().toString().trim();
        String address = etReceiverAddress.getText().toString().trim();
        String detail = etReceiverDetail.getText().toString().trim();
        String postcode = etReceiverPostcode.getText().toString().trim();
        String item = etItemName.getText().toString().trim();
        String qtyStr = etQuantity.getText().toString().trim();
        String memo = etDeliveryMemo.getText().toString().trim();

        if (name.isEmpty()) {
            Toast.makeText(getContext(), "수령인 이름을 입력해주세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Quantity falls back to 1: an empty field gives 1, "3" gives 3, and "abc" or an
        // overflowing "99999999999" throws and gives 1.
        int qty = 1;
        if (!qtyStr.isEmpty()) {
            try {
                qty = Integer.parseInt(qtyStr);
            } catch (Exception e) {
                qty = 1;
            }
        }

        // 기본 설정된 택배사 파악 (서버 전송용 코드)
        String defaultCourier = agentSettingsManager.getDefaultCourierId();
        if (defaultCourier == null || defaultCourier.isEmpty()) {
            // Without a configured default courier, the order gets this built-in code.
            defaultCourier = "LOGEN";
        }

        // Set before the call so the flag is already in place whenever the result arrives.
        this.printAfterRegister = andPrint;
        // 송장 등록 요청
        viewModel.registerWaybill(name, phone, address, detail, postcode, item, qty, memo, defaultCourier);
    }

    /**
     * Resolves the courier code, template folder and template name, and loads the courier config.
     * It then runs the fetch, render and send steps on printExecutor behind a progress dialog, and
     * results return to the main thread through a Handler.
     */
    private void printOrder(OrderData order) {
        // 택배사 코드 파악 (order 자체에 정해져 있으면 그것을 사용)
        String courierCode = order.getCourierCode();
        if (courierCode == null || courierCode.isEmpty()) {
            courierCode = agentSettingsManager.getDefaultCourierId();
        }

        // Reached only when both the order and the settings lack a courier code.
        if (courierCode == null || courierCode.isEmpty()) {
            Toast.makeText(getContext(), "기본 택배사가 설정되어 있지 않습니다. 설정 메뉴를 확인해주세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        // The first folder is the default and only the one special-cased code switches it; each
        // branch replaces a template name that is missing or does not mention that courier with
        // its 5-inch default.
        String subFolder = "Logen";
        String selectedTemplate = agentSettingsManager.getSelectedTemplateFile();
        if ("HANJIN".equalsIgnoreCase(courierCode)) {
            subFolder = "Hanjin";
            if (selectedTemplate == null || selectedTemplate.isEmpty() || !selectedTemplate.toLowerCase().contains("hanjin")) {
                selectedTemplate = "hanjin_5inch";
            }
        } else {
            if (selectedTemplate == null || selectedTemplate.isEmpty() || !selectedTemplate.toLowerCase().contains("logen")) {
                selectedTemplate = "logen_5inch";
            }
        }

        // 선택된 템플릿 확장자 .json 제거
        if (selectedTemplate.endsWith(".json")) {
            // Drops the last 5 characters, so "x.json" becomes "x" and the name passed to
            // getConfig has no extension.
            selectedTemplate = selectedTemplate.substring(0, selectedTemplate.length() - 5);
        }

        CourierConfig finalConfig = courierConfigRepo.getConfig(subFolder, selectedTemplate);
        // A null config ends printing before the dialog opens or any number is fetched.
        if (finalConfig == null) {
            Toast.makeText(getContext(), "송장 템플릿을 불러올 수 없습니다. 인터넷 상태를 확인해 주세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        com.obvito.logimaster.ui.common.WaybillProgressDialog progressDialog = new com.obvito.logimaster.ui.common.WaybillProgressDialog(getContext());
        progressDialog.show();

        // The blocking calls run on the worker thread, and an exception from any step skips the
        // rest; a failed send therefore neither deducts quota nor marks the order printed.
        printExecutor.execute(() -> {
            try {
                // 1. 운송번호 페치 (Step 1)
                progressDialog.updateStep("Step 1/3: 송장번호 발급 중...");
                WaybillResult wbResult = waybillNumberService.fetchWaybillNumber(finalConfig, order);

                // 2. TSPL 렌더링 (Step 2)
                int dpi = 203;
                // DPI comes from the connected printer, then the template's print config, then
                // 203; e.g. with no printer and a config DPI of 0, the check below ends at 203.
                if (printerManager.isConnected()) {
                    dpi = printerManager.getDpi();
                } else if (finalConfig.getPrintConfig() != null) {
                    dpi = finalConfig.getPrintConfig().getDpi();
                }
                if (dpi <= 0) dpi = 203;

                String tsplCommands = tsplEngine.render(
                        finalConfig,
                        wbResult,
                        order,
                        dpi,
                        agentSettingsManager.isPrintLines()
                );

                // 3. 프린터 전송 및 저장 (Step 3)
                progressDialog.updateStep("Step 3/3: 프린터 전송 중...");
                // Direction defaults to 0 when the template has no print config.
                int direction = (finalConfig.getPrintConfig() != null) ? finalConfig.getPrintConfig().getDirection() : 0;
                printerManager.sendTspl(tsplCommands, direction);

                // 출력 쿼터 차감
                authRepository.deductQuota();

                // 송장번호 업데이트 및 Printed 상태 동기화
                order.setWaybillNo(wbResult.getSlipNo());
                // The waybill number is put on the order just before this sync, so the printed
                // record carries it.
                waybillRepository.sync(order, "Printed");

                // 로컬 출력 횟수 저장 (SharedPreferences)
                saveLocalPrintCount(order.getOrderId(), 1);

                // UI 스레드 성공 알림 (화면을 떠났으면 다이얼로그도 창과 함께 사라졌으므로 생략)
                new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
                    // The dialog and toast are skipped once the fragment is no longer added.
                    if (!isAdded()) return;
                    progressDialog.dismiss();
                    Toast.makeText(getContext(), "출력이 완료되었습니다.", Toast.LENGTH_SHORT).show();
                });

            } catch (Exception e) {
                // UI 스레드 에러 알림
                new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
                    if (!isAdded()) return;
                    progressDialog.dismiss();
                    Toast.makeText(getContext(), "출력 실패: " + e.getMessage(), Toast.LENGTH_LONG).show();
                });
            }
        });
    }

    /**
     * Writes the given count under "count_" plus the order id, replacing any earlier value rather
     * than adding to it; nothing is written without a context or an id.
     */
    private void saveLocalPrintCount(String orderId, int count) {
        if (getContext() != null && orderId != null) {
            getContext().getSharedPreferences("logimaster_print_counts", android.content.Context.MODE_PRIVATE)
                    .edit().putInt("count_" + orderId, count).apply();
        }
    }

    private void clearFields() {
        etReceiverName.setText("");
        etReceiverPhone.setText("");
        etReceiverAddress.setText("");
        etReceiverDetail.setText("");
        etReceiverPostcode.setText("");
        etItemName.setText("");
        // Quantity resets to 1, the same value performRegistration uses for an empty field.
        etQuantity.setText("1");
        etDeliveryMemo.setText("");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the host's floating button each time this screen resumes.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).hideFab();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown refuses new jobs but lets a submitted print job finish; that job's posted
        // results then check isAdded.
        printExecutor.shutdown();
    }

}
