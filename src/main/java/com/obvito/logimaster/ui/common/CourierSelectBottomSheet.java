/*
 * Lets the user pick a default courier, HANJIN or LOGEN, and one of that courier's invoice
 * templates, then writes both to AgentSettingsManager. onCreateView checks a chip from the stored
 * courier and fills the radio group through showTemplates. The list is rebuilt whenever the
 * checked chip changes. Settings are written only by the confirm button, so closing the sheet any
 * other way leaves them as they were.
 */
package com.obvito.logimaster.ui.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.chip.ChipGroup;
import com.obvito.logimaster.R;
import com.obvito.logimaster.data.local.AgentSettingsManager;
import com.obvito.logimaster.data.model.TemplateInfo;
import com.obvito.logimaster.data.repository.CourierConfigRepository;

import javax.inject.Inject;

import dagger.hilt.android.AndroidEntryPoint;

/**
 * 기본 택배사 / 송장 양식 선택 바텀시트
 * - 택배사 칩 선택 시 해당 택배사의 양식 목록 표시
 * - 확인 시 기본 택배사와 양식을 설정에 저장
 */
@AndroidEntryPoint
public class CourierSelectBottomSheet extends Hilt_CourierSelectBottomSheet {

    @Inject
    AgentSettingsManager agentSettingsManager;

    private ChipGroup chipGroupCourier;
    private RadioGroup radioGroupTemplate;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_courier_select, container, false);

        chipGroupCourier = view.findViewById(R.id.chip_group_courier);
        radioGroupTemplate = view.findViewById(R.id.radio_group_template);

        // 저장된 기본 택배사 선택 (없으면 로젠)
        chipGroupCourier.check("HANJIN".equalsIgnoreCase(agentSettingsManager.getDefaultCourierId())
                ? R.id.chip_hanjin : R.id.chip_logen);
        // The chip is checked before the listener is attached, so this first fill has to be called
        // directly.
        showTemplates(selectedCourierId());
        // Switching chips rebuilds the list from the stored file again, so a radio choice not yet
        // confirmed is lost.
        chipGroupCourier.setOnCheckedStateChangeListener((group, checkedIds) -> showTemplates(selectedCourierId()));

        view.findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            agentSettingsManager.setDefaultCourierId(selectedCourierId());
            // With nothing checked the id is View.NO_ID, for which findViewById gives null, so the
            // stored template stays unchanged.
            View checked = radioGroupTemplate.findViewById(radioGroupTemplate.getCheckedRadioButtonId());
            if (checked != null) {
                agentSettingsManager.setSelectedTemplateFile(((TemplateInfo) checked.getTag()).fileName);
            }
            Toast.makeText(getContext(), "기본 택배사와 양식이 저장되었습니다.", Toast.LENGTH_SHORT).show();
            dismiss();
        });

        return view;
    }

    /**
     * Any checked chip other than chip_hanjin, and also no checked chip at all, gives LOGEN.
     */
    private String selectedCourierId() {
        return chipGroupCourier.getCheckedChipId() == R.id.chip_hanjin ? "HANJIN" : "LOGEN";
    }

    /**
     * Lists the courier's templates from CourierConfigRepository.KNOWN_TEMPLATES and checks the
     * stored one, or the first when the stored file belongs to another courier.
     */
    private void showTemplates(String courierId) {
        // Clearing first keeps buttons of the previous courier from piling up on each chip change.
        radioGroupTemplate.removeAllViews();
        String storedFile = agentSettingsManager.getSelectedTemplateFile();
        int checkId = View.NO_ID;
        for (TemplateInfo t : CourierConfigRepository.KNOWN_TEMPLATES) {
            if (!t.courierId.equalsIgnoreCase(courierId)) continue;
            RadioButton rb = new RadioButton(requireContext());
            rb.setId(View.generateViewId());
            rb.setText(t.templateName);
            rb.setTag(t);
            radioGroupTemplate.addView(rb);
            // The first template is a fallback, and a later match of the stored file replaces it:
            // with LOGEN templates A and B and B stored, checkId goes A then B; if the stored file
            // is HANJIN's, A stays.
            if (checkId == View.NO_ID || t.fileName.equalsIgnoreCase(storedFile)) {
                checkId = rb.getId();
            }
        }
        if (checkId != View.NO_ID) {
            radioGroupTemplate.check(checkId);
        }
    }
}
