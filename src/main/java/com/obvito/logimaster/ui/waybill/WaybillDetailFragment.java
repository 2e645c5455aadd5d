/*
 * Shows the details of one waybill passed in as the "waybill_item" argument, and lets the user
 * open a tracking page or print its label. bindData fills the views from the item, from a per-item
 * print count kept on the device and from agent settings. performPrinting checks the printer and
 * the quota and may ask for confirmation. startPrintProcess then picks a template and, on one
 * background thread, fetches a number, renders the label, sends it, deducts quota and syncs with
 * the server. That worker updates the shared item field and the local count, then posts back to
 * the main thread, which runs bindData again from the updated item.
 */
package com.obvito.logimaster.ui.waybill;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.button.MaterialButton;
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
import com.obvito.logimaster.waybill.WaybillNumberService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;

import dagger.hilt.android.AndroidEntryPoint;

@AndroidEntryPoint
public class WaybillDetailFragment extends Hilt_WaybillDetailFragment {

    @Inject
    PrinterManager printerManager;
    @Inject
    SessionManager sessionManager;
    @Inject
    AuthRepository authRepository;
    @Inject
    CourierConfigRepository courierConfigRepo;
    @Inject
    WaybillRepository waybillRepository;
    @Inject
    WaybillNumberService waybillNumberService;
    @Inject
    TsplTemplateEngine tsplEngine;
    @Inject
    AgentSettingsManager agentSettingsManager;

    /**
     * One thread, so print jobs from repeated taps queue and run one after another rather than in
     * parallel; it is shut down in onDestroy.
     */
    private final ExecutorService printExecutor = Executors.newSingleThreadExecutor();
    private ImageView btnBack;
    private TextView tvWaybillNo, tvCourier, tvStatus;
    private TextView tvReceiverName, tvReceiverPhone, tvReceiverPost, tvReceiverAddress;
    private TextView tvOrderNo, tvItemName, tvItemQty, tvMemo;
    private TextView tvSenderName, tvSenderAddress;
    private TextView tvRegisterDate, tvPrintDate;
    private MaterialButton btnTrack, btnPrint;
    /**
     * The waybill on screen; read from the arguments, changed by the print worker after a
     * successful print, and read again by bindData to refresh the views.
     */
    private WaybillSearchResult item;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_waybill_detail, container, false);

        if (getArguments() != null) {
            // Stays null when the argument is missing, which leads to the toast-and-leave branch
            // below.
            item = (WaybillSearchResult) getArguments().getSerializable("waybill_item");
        }

        btnBack = view.findViewById(R.id.btn_back);
        tvWaybillNo = view.findViewById(R.id.tv_detail_waybill_no);
        tvCourier = view.findViewById(R.id.tv_detail_courier);
        tvStatus = view.findViewById(R.id.tv_detail_status);
        tvReceiverName = view.findViewById(R.id.tv_detail_receiver_name);
        tvReceiverPhone = view.findViewById(R.id.tv_detail_receiver_phone);
        tvReceiverPost = view.findViewById(R.id.tv_detail_receiver_post);
        tvReceiverAddress = view.findViewById(R.id.tv_detail_receiver_address);
        tvOrderNo = view.findViewById(R.id.tv_detail_order_no);
        tvItemName = view.findViewById(R.id.tv_detail_item_name);
        tvItemQty = view.findViewById(R.id.tv_detail_item_qty);
        tvMemo = view.findViewById(R.id.tv_detail_memo);
        tvSenderName = view.findViewById(R.id.tv_detail_sender_name);
        tvSenderAddress = view.findViewById(R.id.tv_detail_sender_address);
        tvRegisterDate = view.findViewById(R.id.tv_detail_register_date);
        tvPrintDate = view.findViewById(R.id.tv_detail_print_date);
        btnTrack = view.findViewById(R.id.btn_detail_track);
        btnPrint = view.findViewById(R.id.btn_detail_print);

        // Back pops the navigation stack instead of finishing the activity.
        btnBack.setOnClickListener(v -> Navigation.findNavController(v).popBackStack());

        if (item != null) {
            bindData();
        } else {
            // Without an item none of the views can be filled, so the screen is left at once.
            Toast.makeText(getContext(), "송장 정보를 로드할 수 없습니다.", Toast.LENGTH_SHORT).show();
            // The fragment's view is not set yet here, so navigate through the fragment itself
            NavHostFragment.findNavController(this).popBackStack();
        }

        return view;
    }

    /**
     * Fills every view from item; it runs once on creation and again after each successful print,
     * so it resets texts, colors, visibility and listeners rather than adding to them.
     */
    private void bindData() {
        // 1. Waybill number
        String waybill = item.getWaybillNumber();

        // SharedPreferences에서 로컬 출력 횟수 가져오기 및 표시(미출력 제외)
        int printCount = 0;
        if (getContext() != null) {
            SharedPreferences prefs = getContext().getSharedPreferences("logimaster_print_counts",
                    Context.MODE_PRIVATE);
            // The count is kept only on this device, under the key count_ plus the item id, and is
            // written by incrementLocalPrintCount; it is 0 when the item was never printed here,
            // e.g. an item with id 42 printed twice reads 2 from count_42.
            printCount = prefs.getInt("count_" + item.getId(), 0);
        }

        // A null or empty number means none was issued, so tracking is hidden; the count suffix
        // appears only after at least one local print.
        if (waybill != null && !waybill.isEmpty()) {
            if (printCount > 0) {
                tvWaybillNo.setText("송장번호: " + waybill + " (" + printCount + "회)");
            } else {
                tvWaybillNo.setText("송장번호: " + waybill);
            }
            tvWaybillNo.setTextColor(getResources().getColor(R.color.accent));
            btnTrack.setVisibility(View.VISIBLE);
        } else {
            tvWaybillNo.setText("송장번호: 미발급");
            tvWaybillNo.setTextColor(getResources().getColor(R.color.error));
            btnTrack.setVisibility(View.GONE);
        }

        // 2. Courier Name
        String courier = item.getCourierCode();
        // Two known codes, matched in any case, get a display name; any other code is shown raw,
        // and null shows a placeholder.
        if ("HANJIN".equalsIgnoreCase(courier)) {
            tvCourier.setText("택배사: 한진택배");
        } else if ("LOGEN".equalsIgnoreCase(courier)) {
            tvCourier.setText("택배사: 로젠택배");
        } else {
            tvCourier.setText("택배사: " + (courier != null ? courier : "미지정"));
        }

        // 3. Status styling
        GradientDrawable statusBg = new GradientDrawable();
        statusBg.setCornerRadius(12f);
        String status = item.getStatus();
        // The English status in any case, or the Korean literal, counts as printed; anything else,
        // including null, is shown as waiting.
        if ("Printed".equalsIgnoreCase(status) || "출력완료".equals(status)) {
            tvStatus.setText("출력완료");
            statusBg.setColor(getResources().getColor(R.color.success));
        } else {
            tvStatus.setText("대기중");
            statusBg.setColor(getResources().getColor(R.color.error));
        }
        tvStatus.setBackground(statusBg);

        // 4. Receiver details
        tvReceiverName.setText(item.getReceiverName());
        tvReceiverPhone.setText(item.getReceiverPhone());
        // A missing zip code or order number shows a dash, while receiver name, phone and address
        // are set as they are, even when null.
        tvReceiverPost.setText(item.getReceiverZipCode() != null ? item.getReceiverZipCode() : "-");
        tvReceiverAddress.setText(item.getReceiverAddress());

        // 5. Order details
        tvOrderNo.setText(item.getOrderNumber() != null ? item.getOrderNumber() : "-");
        tvItemName.setText(item.getItemName());
        tvItemQty.setText(item.getItemCount() + " 개");
        tvMemo.setText(
                item.getDeliveryMessage() != null && !item.getDeliveryMessage().isEmpty()
                        ? item.getDeliveryMessage()
                        : "-");

        // 6. Sender details
        tvSenderName
                .setText(item.getSenderName() != null ? item.getSenderName() : agentSettingsManager.getSenderName());
        // The item's own sender fields win; agent settings supply a value only when the item field
        // is null, not when it is empty.
        tvSenderAddress
                .setText(
                        item.getSenderAddress() != null ? item.getSenderAddress() : agentSettingsManager
                                .getSenderAddress());

        // 7. Timestamp
        tvRegisterDate.setText(
                item.getOrderDate() != null
                        ? item.getOrderDate().replace("T", " ").replace("Z", "")
                        : "-");
        // The T separator is replaced by a space and a trailing Z is dropped; a printedAt value
        // set by the print worker already has a space and no Z, so it passes unchanged.
        tvPrintDate.setText(
                item.getPrintedAt() != null
                        ? item.getPrintedAt().replace("T", " ").replace("Z", "")
                        : "-");

        // Setup click actions
        btnTrack.setOnClickListener(v -> performTracking());
        // Listeners are set again on each rebind and replace the earlier ones.
        btnPrint.setOnClickListener(v -> performPrinting());
    }

    /**
     * Opens the courier's tracking page through a view intent, and does nothing when the item has
     * no waybill number.
     */
    private void performTracking() {
        String waybillNo = item.getWaybillNumber();
        if (waybillNo == null || waybillNo.isEmpty())
            return;

        String courier = item.getCourierCode();
        if (courier == null || courier.isEmpty()) {
            // Falls back to the agent's default courier; if that is null too, the last branch
            // below still applies, because equalsIgnoreCase on null is false.
            courier = agentSettingsManager.getDefaultCourierId();
        }

        String url;
        if ("LOGEN".equalsIgnoreCase(courier)) {
            url = "https://www.ilogen.com/web/personal/trace/" + waybillNo;
        } else if ("HANJIN".equalsIgnoreCase(courier)) {
            url = "https://www.hanjin.com/ko/delivery/delivery/getTrack.do?wblNum=" + waybillNo;
        } else {
            url = "https://www.ilogen.com/web/personal/trace/" + waybillNo; // Default to Logen
        }

        // startActivity throws when no app can handle the URL; the catch shows a toast instead of
        // letting that exception escape.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getContext(), "배송 조회 페이지를 열 수 없습니다.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stops with a toast when the printer is disconnected or the quota is zero or below, and asks
     * for confirmation before a reprint.
     */
    private void performPrinting() {
        // 1. Check printer connectivity
        if (!printerManager.isConnected()) {
            Toast.makeText(getContext(), "프린터가 연결되어 있지 않습니다. [프린터] 탭에서 연결하세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        // 2. Check quota
        if (sessionManager.getQuota() <= 0) {
            Toast.makeText(getContext(), "잔여 출력 쿼터가 없습니다.", Toast.LENGTH_SHORT).show();
            return;
        }

        String waybill = item.getWaybillNumber();
        String status = item.getStatus();
        // Any existing waybill number counts as already printed, even when the status says
        // otherwise, so the reprint warning about duplicate shipments appears.
        boolean isAlreadyPrinted = (waybill != null && !waybill.isEmpty()) || "Printed".equalsIgnoreCase(status)
                || "출력완료".equals(status);

        if (isAlreadyPrinted) {
            new AlertDialog.Builder(requireContext())
                    .setTitle("재출력 경고")
                    .setMessage("해당 송장은 이미 출력된 송장입니다. 재출력시 중복발송의 위험이 있습니다. 재출력하시겠습니까?")
                    .setPositiveButton("네", (dialog, which) -> {
                        startPrintProcess();
                    })
                    .setNegativeButton("아니요", null)
                    .show();
        } else {
            startPrintProcess();
        }
    }

    /**
     * Resolves the courier and the template and loads the courier config on the main thread, then
     * hands the number, label and printer work to printExecutor while a progress dialog is shown.
     */
    private void startPrintProcess() {
        String defaultCourier = agentSettingsManager.getDefaultCourierId();
        String courier = item.getCourierCode();

        if (courier == null || courier.isEmpty()) {
            courier = defaultCourier;
        }

        // The item's courier and the default are both missing, so no template can be chosen.
        if (courier == null || courier.isEmpty()) {
            Toast.makeText(getContext(), "기본 택배사가 설정되어 있지 않습니다. 설정 메뉴를 확인해주세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Get courier config and selected template
        String folderName = "Logen";
        String fileName = agentSettingsManager.getSelectedTemplateFile();

        // The first recognised code selects its own folder; every other code, unknown ones
        // included, uses the default folder. A selected file whose name doesn't contain that
        // courier's name, in any case, is replaced by that courier's 5inch default, while a
        // matching selection ending in _4inch.json is kept.
        if ("HANJIN".equalsIgnoreCase(courier)) {
            folderName = "Hanjin";
            // Fallback to default Hanjin 5inch template if selected file is not set or
            // invalid for Hanjin
            if (fileName == null || fileName.isEmpty() || !fileName.toLowerCase().contains("hanjin")) {
                fileName = "hanjin_5inch";
            }
        } else {
            // Default to Logen
            if (fileName == null || fileName.isEmpty() || !fileName.toLowerCase().contains("logen")) {
                fileName = "logen_5inch";
            }
        }

        // Strip .json extension if present
        if (fileName.endsWith(".json")) {
            // Removes the five characters of .json so the repository gets a bare name, e.g.
            // x_4inch.json becomes x_4inch.
            fileName = fileName.substring(0, fileName.length() - 5);
        }

        CourierConfig config = courierConfigRepo.getConfig(folderName, fileName);

        // A null config stops here, before any dialog, quota or network work; the toast asks the
        // user to check the connection.
        if (config == null) {
            Toast.makeText(getContext(), "송장 템플릿을 불러올 수 없습니다. 인터넷 상태를 확인해 주세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        WaybillProgressDialog dialog = new WaybillProgressDialog(getContext());
        dialog.show();

        // The order of steps matters here: quota is deducted, the server synced and the local
        // count raised only after sendTspl returns, so a failure in fetching, rendering or sending
        // leaves the quota, the count and the item unchanged.
        printExecutor.execute(() -> {
            try {
                // Step 1: Fetch number from courier
                dialog.updateStep("Step 1/3: 송장번호 발급 중...");
                OrderData order = convertToOrderData(item);
                // The order built from the item also carries any existing waybill number.
                WaybillResult result = waybillNumberService.fetchWaybillNumber(config,
                        order);

                // Step 2: Build TSPL
                dialog.updateStep("Step 2/3: 라벨 생성 중...");
                // The printer's DPI is used while it is connected, otherwise the config's DPI,
                // otherwise 203; a value of zero or below from either source also becomes 203,
                // e.g. a printer reporting 0 renders at 203.
                int dpi = (printerManager.isConnected()) ? printerManager.getDpi()
                        : config.getPrintConfig() != null ? config.getPrintConfig().getDpi() : 203;
                if (dpi <= 0)
                    dpi = 203;
                String tspl = tsplEngine.render(config, result, order, dpi, agentSettingsManager.isPrintLines());

                // Step 3: Send print
                dialog.updateStep("Step 3/3: 프린터 전송 중...");
                // Direction comes from the config's print settings, and is 0 when there are none.
                int dir = config.getPrintConfig() != null ? config.getPrintConfig().getDirection() : 0;
                printerManager.sendTspl(tspl, dir);

                // Deduct quota and sync
                authRepository.deductQuota();
                order.setWaybillNo(result.getSlipNo());
                // A failed sync does not undo the print or the deducted quota; it only changes the
                // final toast.
                boolean syncSuccess = waybillRepository.syncSync(order, "Printed");

                // Local tracking of print counts
                incrementLocalPrintCount(item.getId());

                // Update local model object to reflect current state
                item.setWaybillNumber(result.getSlipNo());
                // Keeps the in-memory item current, so the rebind below shows the new number, the
                // printed status and the count, and the next tap gets the reprint warning.
                item.setStatus("Printed");

                // Record print timestamp
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
                // This format has no T and no Z, so the replacements in bindData leave it as it
                // is.
                String printedTimeStr = sdf.format(new Date());
                item.setPrintedAt(printedTimeStr);

                // Dialog and view changes must run on the main thread; this worker thread cannot
                // touch them. The screen may be gone by then, and its dialog with it.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (!isAdded()) return;
                    dialog.dismiss();
                    if (syncSuccess) {
                        Toast.makeText(getContext(), "출력이 완료되었습니다.", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), "출력은 완료되었으나 서버 송장 동기화에 실패했습니다.", Toast.LENGTH_LONG).show();
                    }
                    // Refresh details page
                    bindData();
                });

            } catch (Exception e) {
                // Any exception from the three steps or from the quota and sync calls ends up
                // here, and its message is shown in the toast.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (!isAdded()) return;
                    dialog.dismiss();
                    Toast.makeText(getContext(), "출력 실패: " + e.getMessage(), Toast.LENGTH_LONG).show();
                });
            }
        });
    }

    /**
     * Reads, increments and writes back the per-item counter that bindData displays; apply saves
     * it in the background, and nothing is recorded when the fragment has no context.
     */
    private void incrementLocalPrintCount(long itemId) {
        if (getContext() == null)
            return;
        SharedPreferences prefs = getContext().getSharedPreferences("logimaster_print_counts", Context.MODE_PRIVATE);
        int current = prefs.getInt("count_" + itemId, 0);
        prefs.edit().putInt("count_" + itemId, current + 1).apply();
    }

    /**
     * Builds the order for the number service and the label renderer. Receiver and item fields
     * come from the item, while the sender fields always come from agent settings, unlike
     * bindData, which prefers the item's own sender.
     */
    private OrderData convertToOrderData(WaybillSearchResult item) {
        OrderData order = new OrderData();
        order.setOrderId(String.valueOf(item.getId()));
        order.setReceiverName(item.getReceiverName());
        order.setReceiverPhone(item.getReceiverPhone());
        order.setReceiverAddress(item.getReceiverAddress());
        // The item has a single address field, so the detail part is sent as an empty string
        // rather than null.
        order.setReceiverAddressDetail("");
        order.setReceiverPostCode(item.getReceiverZipCode());
        order.setItemName(item.getItemName());
        order.setQuantity(item.getItemCount());
        order.setDeliveryMemo(item.getDeliveryMessage());
        order.setOrderNumber(item.getOrderNumber());
        order.setCourierCode(item.getCourierCode());
        order.setWaybillNo(item.getWaybillNumber());

        // Sender Information
        order.setSenderName(agentSettingsManager.getSenderName());
        order.setSenderPhone(agentSettingsManager.getSenderPhone());
        order.setSenderMobile(agentSettingsManager.getSenderMobile());
        order.setSenderAddress(agentSettingsManager.getSenderAddress());
        order.setSenderAddressDetail(agentSettingsManager.getSenderAddressDetail());
        order.setSenderPostCode(agentSettingsManager.getSenderPostCode());

        return order;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown lets a print task that is already running finish; its posted callbacks check
        // isAdded before they touch the dialog or the views.
        printExecutor.shutdown();
    }
}
