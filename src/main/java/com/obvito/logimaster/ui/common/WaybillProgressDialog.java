package com.obvito.logimaster.ui.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obvito.logimaster.R;

/**
 * 송장 발급/출력 진행 단계 표시 다이얼로그 (취소 불가)
 * updateStep / dismiss 는 작업 스레드에서 호출해도 메인 스레드에서 처리된다.
 */
public class WaybillProgressDialog {

    /**
     * Bound to the main looper whatever thread constructs this dialog.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AlertDialog dialog;
    private final TextView tvStep;

    public WaybillProgressDialog(Context context) {
        // No parent here; the dialog lays the view out inside its own frame.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_waybill_progress, null);
        tvStep = view.findViewById(R.id.tv_step);
        dialog = new AlertDialog.Builder(context)
                .setTitle("송장 출력")
                .setView(view)
                .setCancelable(false)
                .create();
    }

    public void show() {
        runOnMain(dialog::show);
    }

    public void updateStep(String step) {
        runOnMain(() -> tvStep.setText(step));
    }

    public void dismiss() {
        runOnMain(() -> {
            // Makes repeated dismiss, or dismiss before show, do nothing.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Posted work keeps its order, so a step posted before dismiss is shown before the dialog
     * closes.
     */
    private void runOnMain(Runnable action) {
        // A call from the main thread runs at once, ahead of work other threads posted earlier.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            mainHandler.post(action);
        }
    }
}
