/*
 * Shows a filterable list of waybills and lets the user print a label for a row, open a tracking
 * page, open a detail screen, or export the current list to an .xlsx file. onCreateView gets the
 * ViewModel, wires the filter controls and observers, then loads; every filter change writes to
 * the ViewModel first and then calls loadWaybills, and the observers push results into the adapter
 * and the loading flag into the refresh spinner. Row taps come back through the adapter callbacks;
 * printing checks connection, quota and prior printing on the main thread, then runs number issue,
 * label render, send, quota deduction, server sync and a local count on one worker thread, posting
 * results back to the main thread. Export reads the ViewModel's current result list both before
 * opening the document picker and again after it returns.
 */
package com.obvito.logimaster.ui.waybill;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obvito.logimaster.R;
import com.obvito.logimaster.data.local.AgentSettingsManager;
import com.obvito.logimaster.data.local.SessionManager;
import com.obvito.logimaster.data.model.CourierConfig;
import com.obvito.logimaster.data.model.OrderData;
import com.obvito.logimaster.data.model.WaybillResult;
import com.obvito.logimaster.data.model.WaybillSearchResult;
import com.obvito.logimaster.data.repository.AuthRepository;
import com.obvito.logimaster.data.repository.CourierConfigRepository;
import com.obvito.logimaster.data.repository.WaybillRepository;
import com.obvito.logimaster.printer.PrinterManager;
import com.obvito.logimaster.printer.TsplTemplateEngine;
import com.obvito.logimaster.ui.common.WaybillProgressDialog;
import com.obvito.logimaster.ui.main.MainActivity;
import com.obvito.logimaster.waybill.WaybillNumberService;

import java.io.OutputStream;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;

import dagger.hilt.android.AndroidEntryPoint;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

@AndroidEntryPoint
public class WaybillListFragment extends Hilt_WaybillListFragment implements WaybillAdapter.OnWaybillInteractionListener {

    /**
     * Obtained with ViewModelProvider(this), so it is scoped to this fragment and holds the query,
     * the date range and the result LiveData that both the list and the Excel export read.
     */
    private WaybillViewModel viewModel;
    /**
     * Built with this fragment as its listener, so row taps arrive in onPrintClick, onTrackClick
     * and onItemClick.
     */
    private WaybillAdapter adapter;

    // Views
    private EditText etSearchQuery;
    private Button btnSearch;
    private TextView tvStartDate;
    private TextView tvEndDate;
    private Button btnDownloadExcel;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;

    // Injected Dependencies
    @Inject WaybillRepository waybillRepository;
    @Inject WaybillNumberService waybillNumberService;
    @Inject TsplTemplateEngine tsplEngine;
    @Inject PrinterManager printerManager;
    @Inject CourierConfigRepository courierConfigRepo;
    @Inject AgentSettingsManager agentSettingsManager;
    @Inject AuthRepository authRepository;
    @Inject SessionManager sessionManager;

    // Document picker launcher for Excel export
    private final ActivityResultLauncher<Intent> excelDownloadLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // Only an OK result whose data Intent carries a non-null Uri starts the export;
                // cancelling the picker writes nothing. The launcher is registered as a field
                // initializer because registration has to happen before the fragment is started.
                if (result.getResultCode() == android.app.Activity.RESULT_OK && result.getData() != null) {
                    Uri uri = result.getData().getData();
                    if (uri != null) {
                        exportWaybillsToExcel(uri);
                    }
                }
            }
    );

    // Printer & Workers
    private final ExecutorService printExecutor = Executors.newSingleThreadExecutor();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_waybill_list, container, false);

        // Initialize ViewModel
        viewModel = new ViewModelProvider(this).get(WaybillViewModel.class);

        // Find Views
        etSearchQuery = view.findViewById(R.id.et_search_query);
        btnSearch = view.findViewById(R.id.btn_search);
        tvStartDate = view.findViewById(R.id.tv_start_date);
        tvEndDate = view.findViewById(R.id.tv_end_date);
        btnDownloadExcel = view.findViewById(R.id.btn_download_excel);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
        recyclerView = view.findViewById(R.id.recycler_view);

        // Setup Recycler View
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new WaybillAdapter(this);
        recyclerView.setAdapter(adapter);

        // Setup Filter Handlers
        setupFilters();

        // Setup ViewModel Observers
        setupObservers();

        // Initial Trigger
        viewModel.loadWaybills();

        return view;
    }

    /**
     * The date labels start from the ViewModel's values, so what is shown and what is queried
     * agree until a picker changes both together.
     */
    private void setupFilters() {
        // Display default dates
        tvStartDate.setText(viewModel.getStartDate());
        tvEndDate.setText(viewModel.getEndDate());

        // Date Pickers
        tvStartDate.setOnClickListener(v -> showDatePicker(true));
        tvEndDate.setOnClickListener(v -> showDatePicker(false));

        // Search button
        btnSearch.setOnClickListener(v -> {
            // The query is trimmed and stored only when the button is pressed, so typing alone
            // never reloads and surrounding spaces do not reach the search.
            viewModel.setQuery(etSearchQuery.getText().toString().trim());
            viewModel.loadWaybills();
        });

        // Swipe to refresh
        swipeRefreshLayout.setOnRefreshListener(() -> viewModel.loadWaybills());

        // Download button (Excel)
        btnDownloadExcel.setOnClickListener(v -> {
            // The current LiveData value is checked here to avoid opening the picker for nothing;
            // the export reads it again after the picker returns, so the file holds whatever the
            // list holds at that moment.
            List<WaybillSearchResult> items = viewModel.getSearchResult().getValue();
            if (items == null || items.isEmpty()) {
                Toast.makeText(getContext(), "내려받을 송장 데이터가 없습니다.", Toast.LENGTH_SHORT).show();
                return;
            }

            // ACTION_CREATE_DOCUMENT lets the user choose where the file goes; the chosen Uri
            // comes back through excelDownloadLauncher. The suggested name embeds the current
            // epoch milliseconds, so repeated exports get distinct default names.
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            intent.putExtra(Intent.EXTRA_TITLE, "waybills_" + System.currentTimeMillis() + ".xlsx");
            excelDownloadLauncher.launch(intent);
        });
    }

    /**
     * Both observers are bound to the view lifecycle, so they stop when the view is destroyed and
     * are not duplicated when onCreateView runs again.
     */
    private void setupObservers() {
        // Observe Search results
        viewModel.getSearchResult().observe(getViewLifecycleOwner(), results -> {
            adapter.setItems(results);
        });

        // Observe Loading state
        viewModel.getIsLoading().observe(getViewLifecycleOwner(), isLoading -> {
            // The spinner follows the ViewModel's loading flag, so a reload started by a swipe, a
            // button, a date change or the floating button clears it the same way.
            swipeRefreshLayout.setRefreshing(isLoading);
        });
    }

    /**
     * The picker always opens on today's date, not on the date currently shown in the label.
     */
    private void showDatePicker(boolean isStartDate) {
        Calendar cal = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(requireContext(),
                (view, year, month, dayOfMonth) -> {
                    // The picker reports months from 0, hence the +1; month 0 and day 7 become
                    // "-01-07" after the year. The label and the ViewModel receive the same
                    // string.
                    String dateStr = String.format(Locale.KOREA, "%d-%02d-%02d", year, (month + 1), dayOfMonth);
                    if (isStartDate) {
                        tvStartDate.setText(dateStr);
                        viewModel.setStartDate(dateStr);
                    } else {
                        tvEndDate.setText(dateStr);
                        viewModel.setEndDate(dateStr);
                    }
                    // Either bound changing reloads at once with the other bound unchanged.
                    viewModel.loadWaybills();
                },
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH)
        );
        dialog.show();
    }

    // ---------------------------------------------------------
    // Waybill Interactions (adapter callbacks)
    // ---------------------------------------------------------

    @Override
    public void onPrintClick(WaybillSearchResult item) {
        // 1. Check if Printer is connected
        if (!printerManager.isConnected()) {
            // Returns before the quota or duplicate checks, so nothing else is evaluated while the
            // printer is offline.
            Toast.makeText(getContext(), "프린터가 연결되어 있지 않습니다. [프린터] 탭에서 연결하세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        // 2. Check Quota
        if (sessionManager.getQuota() <= 0) {
            Toast.makeText(getContext(), "잔여 출력 쿼터가 없습니다.", Toast.LENGTH_SHORT).show();
            return;
        }

        // 3. Detect duplicate print warning
        String currentWaybill = item.getWaybillNumber();
        String currentStatus = item.getStatus();
        // A row counts as printed if it has any non-empty waybill number, or a status of "Printed"
        // in any letter case, or the Korean completed status; a row with an empty status but an
        // existing number still triggers the warning.
        boolean isAlreadyPrinted = (currentWaybill != null && !currentWaybill.isEmpty()) || 
                                   "Printed".equalsIgnoreCase(currentStatus) || 
                                   "출력완료".equals(currentStatus);

        // For an already printed row, printing starts only after the user confirms; the negative
        // button just closes the dialog.
        if (isAlreadyPrinted) {
            new AlertDialog.Builder(requireContext())
                    .setTitle("재출력 경고")
                    .setMessage("해당 송장은 이미 출력된 송장입니다. 재출력시 중복발송의 위험이 있습니다. 재출력하시겠습니까?")
                    .setPositiveButton("네", (dialog, which) -> {
                        startPrintProcess(item);
                    })
                    .setNegativeButton("아니요", null)
                    .show();
        } else {
            startPrintProcess(item);
        }
    }

    /**
     * The courier code comes from the row first and falls back to the agent's default; if both are
     * null or empty the method stops before any template lookup or progress dialog.
     */
    private void startPrintProcess(WaybillSearchResult item) {
        // Resolve courier code
        String defaultCourierId = agentSettingsManager.getDefaultCourierId();
        String activeCourier = item.getCourierCode();
        if (activeCourier == null || activeCourier.isEmpty()) {
            activeCourier = defaultCourierId;
        }
        if (activeCourier == null || activeCourier.isEmpty()) {
            Toast.makeText(getContext(), "기본 택배사가 설정되어 있지 않습니다. 설정 메뉴를 확인해주세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Resolve Template config
        String templateFolder = "Logen";
        // Only one courier code, compared without case, switches to the alternate folder; every
        // other code uses the default folder. The stored template name is kept only if its
        // lowercase form contains that folder's keyword, otherwise the folder's 5-inch template is
        // used, so a template chosen for the other courier is replaced.
        String templateFile = agentSettingsManager.getSelectedTemplateFile();
        if ("HANJIN".equalsIgnoreCase(activeCourier)) {
            templateFolder = "Hanjin";
            if (templateFile == null || templateFile.isEmpty() || !templateFile.toLowerCase().contains("hanjin")) {
                templateFile = "hanjin_5inch";
            }
        } else {
            if (templateFile == null || templateFile.isEmpty() || !templateFile.toLowerCase().contains("logen")) {
                templateFile = "logen_5inch";
            }
        }
        
        // getConfig is called with the bare name, so a trailing ".json" is stripped;
        // "x_5inch.json" becomes "x_5inch".
        if (templateFile.endsWith(".json")) {
            templateFile = templateFile.substring(0, templateFile.length() - 5);
        }
        
        CourierConfig courierConfig = courierConfigRepo.getConfig(templateFolder, templateFile);
        // A null config stops printing before the progress dialog opens, so no quota or sync work
        // happens.
        if (courierConfig == null) {
            Toast.makeText(getContext(), "송장 템플릿을 불러올 수 없습니다. 인터넷 상태를 확인해 주세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Show step-by-step print progress dialog
        final WaybillProgressDialog progressDialog = new WaybillProgressDialog(getContext());
        progressDialog.show();

        // The executor has a single thread, so print jobs run one at a time in the order they were
        // requested. The steps depend on their order: the issued number feeds the render, and
        // quota is deducted only after sendTspl returns without throwing. An exception at any step
        // skips all later steps.
        printExecutor.execute(() -> {
            try {
                // Step 1: Fetch waybill number
                progressDialog.updateStep("Step 1/3: 송장번호 발급 중...");
                // Combines the row's receiver and item data with the sender fields from agent
                // settings.
                OrderData order = convertToOrderData(item);
                WaybillResult result = waybillNumberService.fetchWaybillNumber(courierConfig, order);

                // Step 2: Render TSPL label
                progressDialog.updateStep("Step 2/3: 라벨 생성 중...");
                // Uses the connected printer's DPI, else the template's print DPI, else 203; any
                // result of 0 or less also becomes 203, so a template DPI of 0 prints at 203.
                int dpi = printerManager.isConnected() ? printerManager.getDpi() : 
                          (courierConfig.getPrintConfig() != null ? courierConfig.getPrintConfig().getDpi() : 203);
                if (dpi <= 0) dpi = 203;
                String tsplScript = tsplEngine.render(courierConfig, result, order, dpi, agentSettingsManager.isPrintLines());

                // Step 3: Send commands
                progressDialog.updateStep("Step 3/3: 프린터 전송 중...");
                // The rotation is the template's print direction, or 0 when the template has no
                // print config.
                int rotation = (courierConfig.getPrintConfig() != null) ? courierConfig.getPrintConfig().getDirection() : 0;
                printerManager.sendTspl(tsplScript, rotation);

                // Deduct quota
                authRepository.deductQuota();

                // Update order waybill data and sync status
                order.setWaybillNo(result.getSlipNo());
                // The issued slip number is set on the order before syncing, so the server
                // receives the new number. The boolean only chooses which message is shown; a
                // failed sync does not undo the print or the quota deduction.
                boolean isSynced = waybillRepository.syncSync(order, "Printed");

                // 로컬 디바이스 출력 횟수(print count) 증가
                incrementLocalPrintCount(item.getId());
                
                // Mutate list item for UI refresh
                item.setWaybillNumber(result.getSlipNo());
                // The row object is changed in place on the worker thread; the adapter is only
                // told about it in the runnable posted to the main thread.
                item.setStatus("Printed");

                // UI work must run on the main thread; the fragment may already be detached by
                // then, and its dialog gone with its window, so nothing is shown.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (!isAdded()) return;
                    progressDialog.dismiss();
                    if (isSynced) {
                        Toast.makeText(getContext(), "출력이 완료되었습니다.", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), "출력은 완료되었으나 서버 송장 동기화에 실패했습니다.", Toast.LENGTH_LONG).show();
                    }
                    // notifyDataSetChanged shows the changed row at once, and the reload that
                    // follows replaces the list with the server's data.
                    adapter.notifyDataSetChanged();
                    viewModel.loadWaybills(); // Auto refresh list
                });
            } catch (Exception e) {
                // Any exception from the worker steps ends up here and its message is shown; steps
                // finished before the exception stay done.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (!isAdded()) return;
                    progressDialog.dismiss();
                    Toast.makeText(getContext(), "출력 실패: " + e.getMessage(), Toast.LENGTH_LONG).show();
                });
            }
        });
    }

    // 로컬 디바이스 프린트 카운트 저장 및 증가
    private void incrementLocalPrintCount(long waybillId) {
        // Called from the worker thread; when the fragment is detached there is no context and the
        // count is skipped. Each waybill id has its own key, so id 42 uses "count_42" and goes
        // from 0 to 1 on its first print. apply() writes in the background.
        if (getContext() == null) return;
        SharedPreferences prefs = getContext().getSharedPreferences("logimaster_print_counts", android.content.Context.MODE_PRIVATE);
        int count = prefs.getInt("count_" + waybillId, 0);
        prefs.edit().putInt("count_" + waybillId, count + 1).apply();
    }

    /**
     * The row's numeric id becomes the order id as a string, and the address detail is left empty
     * because the row has only one address field. The waybill number copied here is the row's old
     * value; startPrintProcess overwrites it with the newly issued one.
     */
    private OrderData convertToOrderData(WaybillSearchResult item) {
        OrderData order = new OrderData();
        order.setOrderId(String.valueOf(item.getId()));
        order.setReceiverName(item.getReceiverName());
        order.setReceiverPhone(item.getReceiverPhone());
        order.setReceiverAddress(item.getReceiverAddress());
        order.setReceiverAddressDetail("");
        order.setReceiverPostCode(item.getReceiverZipCode());
        order.setItemName(item.getItemName());
        order.setQuantity(item.getItemCount());
        order.setDeliveryMemo(item.getDeliveryMessage());
        order.setOrderNumber(item.getOrderNumber());
        order.setCourierCode(item.getCourierCode());
        order.setWaybillNo(item.getWaybillNumber());

        // Sender info from agent settings
        order.setSenderName(agentSettingsManager.getSenderName());
        order.setSenderPhone(agentSettingsManager.getSenderPhone());
        order.setSenderMobile(agentSettingsManager.getSenderMobile());
        order.setSenderAddress(agentSettingsManager.getSenderAddress());
        order.setSenderAddressDetail(agentSettingsManager.getSenderAddressDetail());
        order.setSenderPostCode(agentSettingsManager.getSenderPostCode());

        return order;
    }

    @Override
    public void onTrackClick(WaybillSearchResult item) {
        // Rows without a waybill number do nothing, with no message.
        String waybillNo = item.getWaybillNumber();
        if (waybillNo == null || waybillNo.isEmpty()) {
            return;
        }

        // Open external browser for shipping tracker
        String courierCode = item.getCourierCode();
        if (courierCode == null || courierCode.isEmpty()) {
            courierCode = agentSettingsManager.getDefaultCourierId();
        }

        // The tracking page is chosen by courier code, with the agent's default as fallback; one
        // code opens the alternate tracker, and every other value, including null when no default
        // is set, opens the same page as the first code.
        String url;
        if ("LOGEN".equalsIgnoreCase(courierCode)) {
            url = "https://www.ilogen.com/web/personal/trace/" + waybillNo;
        } else if ("HANJIN".equalsIgnoreCase(courierCode)) {
            url = "https://www.hanjin.com/ko/delivery/delivery/getTrack.do?wblNum=" + waybillNo;
        } else {
            url = "https://www.ilogen.com/web/personal/trace/" + waybillNo;
        }

        // startActivity throws when no app can open the page; that case is caught and shown as a
        // message.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getContext(), "배송 조회 페이지를 열 수 없습니다.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onItemClick(WaybillSearchResult item) {
        // The detail screen has to read the row under the "waybill_item" key.
        Bundle bundle = new Bundle();
        bundle.putSerializable("waybill_item", item);
        // The controller is taken from the activity's nav host rather than from this fragment.
        Navigation.findNavController(requireActivity(), R.id.nav_host_fragment)
                .navigate(R.id.nav_waybill_detail, bundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown lets a running or queued print finish but takes no new ones; the runnables it
        // posts check isAdded before touching the UI.
        printExecutor.shutdown();
    }

    /**
     * Runs on the main thread from the launcher callback. Row 0 holds the headers and items follow
     * in list order from row 1, so three items fill rows 1 to 3.
     */
    private void exportWaybillsToExcel(Uri uri) {
        List<WaybillSearchResult> items = viewModel.getSearchResult().getValue();
        if (items == null || items.isEmpty()) {
            Toast.makeText(getContext(), "내려받을 송장 데이터가 없습니다.", Toast.LENGTH_SHORT).show();
            return;
        }

        // The workbook and then the stream are closed by try-with-resources, also when writing
        // throws.
        try (OutputStream os = requireContext().getContentResolver().openOutputStream(uri);
             Workbook workbook = new XSSFWorkbook()) {
            Sheet sheet = workbook.createSheet("Waybills");

            // 1. Header Row
            Row header = sheet.createRow(0);
            String[] columns = {"주문번호", "수령인명", "전화번호", "배송주소", "상품명", "수량", "배송메모", "택배사", "송장번호"};
            for (int i = 0; i < columns.length; i++) {
                Cell cell = header.createCell(i);
                cell.setCellValue(columns[i]);
            }

            // 2. Data Rows
            int rowIdx = 1;
            for (WaybillSearchResult item : items) {
                Row row = sheet.createRow(rowIdx++);
                row.createCell(0).setCellValue(item.getOrderNumber() != null ? item.getOrderNumber() : "");
                row.createCell(1).setCellValue(item.getReceiverName() != null ? item.getReceiverName() : "");
                row.createCell(2).setCellValue(item.getReceiverPhone() != null ? item.getReceiverPhone() : "");
                row.createCell(3).setCellValue(item.getReceiverAddress() != null ? item.getReceiverAddress() : "");
                row.createCell(4).setCellValue(item.getItemName() != null ? item.getItemName() : "");
                // The item count is written as a number; every other column is text, with null
                // written as an empty string.
                row.createCell(5).setCellValue(item.getItemCount());
                row.createCell(6).setCellValue(item.getDeliveryMessage() != null ? item.getDeliveryMessage() : "");
                row.createCell(7).setCellValue(item.getCourierCode() != null ? item.getCourierCode() : "");
                row.createCell(8).setCellValue(item.getWaybillNumber() != null ? item.getWaybillNumber() : "");
            }

            // The whole workbook is written in one call; the success message is shown only if
            // writing did not throw.
            workbook.write(os);

            Toast.makeText(getContext(), "송장 목록을 엑셀로 내려받았습니다.", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(getContext(), "엑셀 내려받기 실패: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResume() {
        // The list reloads on every return to this screen, not only on first creation.
        super.onResume();
        // 화면으로 돌아올 때 목록 새로고침
        viewModel.loadWaybills();
        
        // MainActivity의 플로팅 액션 버튼(FAB)을 새로고침 아이콘으로 전환
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).configureFab(
                    R.drawable.ic_refresh,
                    v -> {
                        // On each resume the activity's floating button is pointed back at this
                        // list's reload, and each press shows a message.
                        viewModel.loadWaybills();
                        Toast.makeText(getContext(), "송장 목록을 새로고침합니다.", Toast.LENGTH_SHORT).show();
                    }
            );
        }
    }
}
