/*
 * Lists waybill search results as rows showing the receiver, address, item, waybill number, print
 * count and a status badge. setItems replaces the adapter's own list and redraws every row. Each
 * bind reads the row's print count from SharedPreferences, picks the waybill and status styling,
 * and wires the print, track and row clicks to the listener with that row's item.
 */
package com.obvito.logimaster.ui.waybill;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvito.logimaster.R;
import com.obvito.logimaster.data.model.WaybillSearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 운송장 리스트 표시용 RecyclerView 어댑터
 */
public class WaybillAdapter extends RecyclerView.Adapter<WaybillAdapter.WaybillViewHolder> {

    /**
     * Each callback gets the item bound to the row that was clicked.
     */
    public interface OnWaybillInteractionListener {
        void onPrintClick(WaybillSearchResult item);
        void onTrackClick(WaybillSearchResult item);
        void onItemClick(WaybillSearchResult item);
    }

    /**
     * Owned by the adapter; setItems copies the caller's elements in, so later changes to the
     * caller's list show only after another setItems.
     */
    private final List<WaybillSearchResult> items = new ArrayList<>();
    /**
     * May be null; every click handler checks it and otherwise does nothing.
     */
    private final OnWaybillInteractionListener listener;

    public WaybillAdapter(OnWaybillInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Null clears the list. notifyDataSetChanged rebinds all rows with no per-item diff, so print
     * counts are read again even for unchanged rows.
     */
    public void setItems(List<WaybillSearchResult> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public WaybillViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_waybill, parent, false);
        return new WaybillViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull WaybillViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class WaybillViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvReceiverName;
        private final TextView tvStatus;
        private final TextView tvAddress;
        private final TextView tvItemInfo;
        private final TextView tvWaybillNo;
        private final Button btnPrint;
        private final Button btnTrack;

        public WaybillViewHolder(@NonNull View itemView) {
            super(itemView);
            tvReceiverName = itemView.findViewById(R.id.tv_receiver_name);
            tvStatus = itemView.findViewById(R.id.tv_status);
            tvAddress = itemView.findViewById(R.id.tv_address);
            tvItemInfo = itemView.findViewById(R.id.tv_item_info);
            tvWaybillNo = itemView.findViewById(R.id.tv_waybill_no);
            btnPrint = itemView.findViewById(R.id.btn_print);
            btnTrack = itemView.findViewById(R.id.btn_track);
        }

        public void bind(WaybillSearchResult item) {
            tvReceiverName.setText(item.getReceiverName() + " (" + item.getReceiverPhone() + ")");
            tvAddress.setText(item.getReceiverAddress());
            tvItemInfo.setText("상품명: " + item.getItemName() + " (" + item.getItemCount() + "개)");
            
            // 1. 출력 횟수 가져오기 (SharedPreferences)
            android.content.SharedPreferences prefs = itemView.getContext()
                    .getSharedPreferences("logimaster_print_counts", android.content.Context.MODE_PRIVATE);
            // Read on every bind, so a count stored elsewhere shows on the next bind; the key for
            // id 42 is count_42, and a missing key gives 0.
            int printCount = prefs.getInt("count_" + item.getId(), 0);

            // 2. 운송장 번호 존재 여부에 따른 UI 처리
            String waybillNo = item.getWaybillNumber();
            // An empty number is treated the same as none.
            boolean hasWaybill = waybillNo != null && !waybillNo.isEmpty();

            // Both branches set the text, the color and the track button's visibility, because a
            // recycled row still carries the previous item's state.
            if (hasWaybill) {
                // 송장번호 + 출력 횟수 표시
                if (printCount > 0) {
                    // The count suffix appears only when the count is above zero; for example
                    // number 123 with 2 prints shows 123 followed by (2회).
                    tvWaybillNo.setText("송장번호: " + waybillNo + " (" + printCount + "회)");
                } else {
                    tvWaybillNo.setText("송장번호: " + waybillNo);
                }
                tvWaybillNo.setTextColor(itemView.getResources().getColor(R.color.accent));
                
                // 배송조회 버튼 표시
                btnTrack.setVisibility(View.VISIBLE);
            } else {
                // With GONE, the hidden track button also gives up its space in the layout.
                tvWaybillNo.setText("송장번호: 미발급");
                tvWaybillNo.setTextColor(itemView.getResources().getColor(R.color.error));
                
                // 배송조회 버튼 숨김
                btnTrack.setVisibility(View.GONE);
            }

            // 3. 상태에 따른 스타일 처리
            GradientDrawable drawable = new GradientDrawable();
            // A new drawable per bind keeps rows from sharing one mutable background; the radius
            // is in pixels.
            drawable.setCornerRadius(8f);
            
            String status = item.getStatus();
            // Printed in any letter case, or the exact Korean word, counts as printed; anything
            // else, null included, shows as pending.
            if ("Printed".equalsIgnoreCase(status) || "출력완료".equals(status)) {
                tvStatus.setText("출력완료");
                drawable.setColor(itemView.getResources().getColor(R.color.success));
            } else {
                tvStatus.setText("대기중");
                drawable.setColor(itemView.getResources().getColor(R.color.error));
            }
            tvStatus.setBackground(drawable);

            // 버튼 클릭 이벤트
            btnPrint.setOnClickListener(v -> {
                // Listeners are set again on each bind so a recycled row reports its current item,
                // not an earlier one.
                if (listener != null) {
                    listener.onPrintClick(item);
                }
            });
            
            // 배송조회 클릭 이벤트
            btnTrack.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onTrackClick(item);
                }
            });

            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            });
        }
    }
}
