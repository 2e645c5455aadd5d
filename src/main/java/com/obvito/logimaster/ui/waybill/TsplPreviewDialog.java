/*
 * Shows a waybill label preview by rendering TSPL printer commands into a bitmap. newInstance
 * stores the search result as JSON, plus a folder and a file name, in the fragment arguments;
 * onViewCreated binds the views and calls loadPreview. On a one-thread executor, loadPreview loads
 * the courier config, fills a variable map and an OrderData, renders TSPL with the template engine
 * and rasterizes it with TsplPreviewRenderer. Results and errors come back through a main-thread
 * handler and touch the views only while the fragment is still added.
 */
package com.obvito.logimaster.ui.waybill;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.obvito.logimaster.R;
import com.obvito.logimaster.data.local.AgentSettingsManager;
import com.obvito.logimaster.data.model.CourierConfig;
import com.obvito.logimaster.data.model.OrderData;
import com.obvito.logimaster.data.model.PrintConfig;
import com.obvito.logimaster.data.model.WaybillResult;
import com.obvito.logimaster.data.model.WaybillSearchResult;
import com.obvito.logimaster.data.repository.CourierConfigRepository;
import com.obvito.logimaster.printer.TsplPreviewRenderer;
import com.obvito.logimaster.printer.TsplTemplateEngine;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;

import dagger.hilt.android.AndroidEntryPoint;

/**
 * TSPL 송장 미리보기 다이얼로그
 * 실제 인쇄 명령어를 Bitmap으로 렌더링하여 보여줍니다.
 */
@AndroidEntryPoint
public class TsplPreviewDialog extends Hilt_TsplPreviewDialog {

    /**
     * The three injected fields are filled by the members injector, and loadPreview's background
     * task reads all of them.
     */
    @Inject
    CourierConfigRepository courierConfigRepo;
    
    @Inject
    TsplTemplateEngine tsplEngine;

    @Inject
    AgentSettingsManager agentSettingsManager;

    private ImageView ivPreview;
    private TextView tvTitle;
    private ImageButton btnClose;

    /**
     * With one thread, previews run one after another in the order submitted; shutdown in
     * onDestroy lets a running task finish but takes no new ones.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * @param item 미리보기할 운송장 정보
     * @param folderName 폴더명
     * @param fileName 파일명
     */
    public static TsplPreviewDialog newInstance(WaybillSearchResult item, String folderName, String fileName) {
        // The item goes in as a JSON string because a Bundle holds only simple types; kept in the
        // arguments, it survives recreation of the fragment.
        TsplPreviewDialog dialog = new TsplPreviewDialog();
        Bundle args = new Bundle();
        args.putString("item_json", new Gson().toJson(item));
        args.putString("folder_name", folderName);
        args.putString("file_name", fileName);
        dialog.setArguments(args);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_tspl_preview, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        ivPreview = view.findViewById(R.id.iv_preview);
        tvTitle = view.findViewById(R.id.tv_title);
        btnClose = view.findViewById(R.id.btn_close);
        
        btnClose.setOnClickListener(v -> dismiss());
        
        // Runs after the views are assigned, because the posted callbacks write to ivPreview and
        // tvTitle.
        loadPreview();
    }

    private void loadPreview() {
        Bundle args = getArguments();
        // Without arguments, or with any of the three values below missing, nothing is loaded and
        // the dialog stays open with an empty preview.
        if (args == null) return;

        String itemJson = args.getString("item_json");
        String folderName = args.getString("folder_name");
        String fileName = args.getString("file_name");

        if (itemJson == null || folderName == null || fileName == null) return;

        // Everything from JSON parsing to bitmap rendering runs off the main thread; a malformed
        // JSON string or any other exception inside reaches the catch below.
        executor.execute(() -> {
            try {
                WaybillSearchResult item = new Gson().fromJson(itemJson, WaybillSearchResult.class);
                
                // 1. 설정 로드
                CourierConfig config = courierConfigRepo.getConfig(folderName, fileName);
                if (config == null) {
                    // The dialog may have closed before the lookup ended; then there is nothing
                    // to tell or close.
                    mainHandler.post(() -> {
                        if (!isAdded()) return;
                        Toast.makeText(getContext(), "템플릿을 불러올 수 없습니다.", Toast.LENGTH_SHORT).show();
                        dismiss();
                    });
                    return;
                }

                // 2. OrderData 변환
                OrderData order = convertToOrderData(item);
                
                // 3. 미리보기용 변수 맵
                WaybillResult result = new WaybillResult();
                // Preview values are written into the map obtained from the result, and the result
                // is then passed to render.
                Map<String, String> vars = result.getVariables();
                
                // 실제 운송장 번호(slipNo) 주입
                if (item.getWaybillNumber() != null && !item.getWaybillNumber().isEmpty()) {
                    // Both keys get the same number so the printed digits and the barcode agree;
                    // an empty number counts as missing.
                    vars.put("slipNo", item.getWaybillNumber());
                    vars.put("barcode", item.getWaybillNumber());
                } else {
                    // 번호가 없는 경우 미리보기에서는 가상의 값이라도 보여주기 위해 임시 할당 (M으로 시작)
                    String mockSlip = "MOCK123456789"; // M으로 시작하는 가상 번호
                    vars.put("slipNo", mockSlip);
                    vars.put("barcode", mockSlip);
                }
                
                // 블루프린트 변수 (미리보기용 샘플 값)
                vars.put("divCd", "12A-34");
                vars.put("terminal", "서울동부");
                vars.put("dong", "역삼동");
                
                // 상품명/메모 변수 매핑
                vars.put("goodsNm", item.getItemName() != null ? item.getItemName() : "");
                // A null item name or message becomes an empty string, so every key gets a
                // non-null value.
                vars.put("remarks", item.getDeliveryMessage() != null ? item.getDeliveryMessage() : "");

                vars.put("qty", String.valueOf(item.getItemCount()));

                // 4. TSPL 생성 (설정 자동 적용)
                int dpi = (config.getPrintConfig() != null) ? config.getPrintConfig().getDpi() : 203;
                // Dpi falls back to 203 when there is no print config or its dpi is zero or less;
                // for example 0 becomes 203, while 300 stays 300.
                if (dpi <= 0) dpi = 203;
                // 설정 반영: 프린터 설정 -> 환경설정 반영
                boolean printLines  = agentSettingsManager.isPrintLines();
                
                // The same printLines value is also passed to the bitmap renderer below, so the
                // commands and the drawing agree on lines.
                String tspl = tsplEngine.render(config, result, order, dpi, printLines);

                // The border setting only affects the bitmap drawing; it is not passed to the TSPL
                // render.
                boolean printBorder = agentSettingsManager.isPrintBorder();

                // 5. Bitmap 렌더링 (설정 적용)
                // Without a print config the label size is PrintConfig's default, as the dpi above.
                PrintConfig printConfig = (config.getPrintConfig() != null) ? config.getPrintConfig() : new PrintConfig();
                // Paper size comes from the same print config the dpi fallback uses, and the
                // bitmap is drawn at the dpi used to generate the commands.
                final Bitmap bitmap = TsplPreviewRenderer.renderToBitmap(
                    tspl, 
                    printConfig.getPaperWidth(), 
                    printConfig.getPaperHeight(), 
                    dpi,
                    printBorder, // 환경설정 반영
                    printLines   // 환경설정 반영
                );

                mainHandler.post(() -> {
                    // If the dialog closed while rendering, the bitmap is simply dropped.
                    if (isAdded()) {
                        ivPreview.setImageBitmap(bitmap);
                        tvTitle.setText(item.getReceiverName() + " 송장 미리보기");
                    }
                });

            } catch (Exception e) {
                // Every failure, including JSON parse errors, shows a message and closes the
                // dialog, unless the dialog has closed already.
                mainHandler.post(() -> {
                    if (!isAdded()) return;
                    Toast.makeText(getContext(), "미리보기 렌더링 중 오류: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    dismiss();
                });
            }
        });
    }

    /**
     * Copies the search result onto a new OrderData: the id as text, the receiver and item fields
     * as they are, and an empty detail address. Sender fields are read from the agent settings at
     * call time, so a changed sender shows on the next preview. Runs on the executor thread.
     */
    private OrderData convertToOrderData(WaybillSearchResult item) {
        OrderData order = new OrderData();
        // For example an id of 42 becomes "42".
        order.setOrderId(String.valueOf(item.getId()));
        order.setReceiverName(item.getReceiverName());
        order.setReceiverPhone(item.getReceiverPhone());
        order.setReceiverAddress(item.getReceiverAddress());
        order.setReceiverAddressDetail(""); // 상세주소 없음
        order.setItemName(item.getItemName());
        order.setQuantity(item.getItemCount());
        order.setDeliveryMemo(item.getDeliveryMessage());
        order.setOrderNumber(item.getOrderNumber());
        order.setCourierCode(item.getCourierCode());
        order.setWaybillNo(item.getWaybillNumber());

        // 발신인 정보 (AgentSettings에서 가져옴)
        order.setSenderName(agentSettingsManager.getSenderName());
        order.setSenderPhone(agentSettingsManager.getSenderPhone());
        order.setSenderMobile(agentSettingsManager.getSenderMobile());
        order.setSenderAddress(agentSettingsManager.getSenderAddress());
        order.setSenderAddressDetail(agentSettingsManager.getSenderAddressDetail());
        order.setSenderPostCode(agentSettingsManager.getSenderPostCode());
        
        return order;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog and its window can be null, for example when the fragment is not shown as a
        // dialog, so both are checked.
        if (getDialog() != null && getDialog().getWindow() != null) {
            // 다이얼로그 너비를 화면 전체로 설정
            getDialog().getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            );
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops new tasks; a task still running finishes, and its posts check isAdded before
        // touching views.
        executor.shutdown();
    }
}
