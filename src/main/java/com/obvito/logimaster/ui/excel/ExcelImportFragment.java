/*
 * Lets the user pick an .xlsx file through the system content picker, see its display name, choose
 * a courier from a spinner and start an import through ExcelImportViewModel. The chosen URI is
 * kept in a field, and both the upload button and, under MainActivity, the floating button act on
 * it. Three LiveData observers drive the screen: loading toggles the progress bar and buttons,
 * messages go to a text view and a toast, and a successful result clears the selection.
 */
package com.obvito.logimaster.ui.excel;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.obvito.logimaster.R;

import dagger.hilt.android.AndroidEntryPoint;

import java.util.ArrayList;
import java.util.List;

@AndroidEntryPoint
public class ExcelImportFragment extends Hilt_ExcelImportFragment {

    private ExcelImportViewModel viewModel;

    private Button btnSelectFile;
    private TextView tvFileName;
    private Spinner spinnerCourier;
    private Button btnUpload;
    private ProgressBar progressBar;
    private TextView tvResult;

    private Uri selectedFileUri = null;

    /**
     * Parallel to the spinner's display names: spinner position i selects courierCodes[i], so both
     * lists must stay in the same order.
     */
    private final List<String> courierCodes = new ArrayList<>();

    /**
     * Registered as a field initializer because activity result launchers must be registered
     * before the fragment is created. A cancelled picker delivers null and leaves any earlier
     * selection unchanged.
     */
    private final ActivityResultLauncher<String> filePickerLauncher =
            registerForActivityResult(new ActivityResultContracts.GetContent(),
            uri -> {
                if (uri != null) {
                    selectedFileUri = uri;
                    String name = getFileName(uri);
                    tvFileName.setText(name);
                    btnUpload.setEnabled(true);
                }
            });

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_excel_import, container, false);

        viewModel = new ViewModelProvider(this).get(ExcelImportViewModel.class);

        btnSelectFile = view.findViewById(R.id.btn_select_file);
        tvFileName = view.findViewById(R.id.tv_file_name);
        spinnerCourier = view.findViewById(R.id.spinner_excel_courier);
        btnUpload = view.findViewById(R.id.btn_upload);
        progressBar = view.findViewById(R.id.excel_progress_bar);
        tvResult = view.findViewById(R.id.tv_excel_result);

        setupCourierSpinner();

        btnSelectFile.setOnClickListener(v -> {
            // 엑셀 파일(xlsx) mime type
            filePickerLauncher.launch("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        });

        // Reads the courier code by spinner position, relying on the order kept in
        // setupCourierSpinner.
        btnUpload.setOnClickListener(v -> {
            if (selectedFileUri != null) {
                String code = courierCodes.get(spinnerCourier.getSelectedItemPosition());
                viewModel.importExcel(requireContext().getContentResolver(), selectedFileUri, code);
            }
        });

        // On success the selection is cleared, which also disables upload until another file is
        // picked. A failed import keeps the file so it can be sent again.
        viewModel.getUploadResult().observe(getViewLifecycleOwner(), success -> {
            if (success) {
                clearFileSelection();
            }
        });

        viewModel.getUploadMessage().observe(getViewLifecycleOwner(), message -> {
            if (message != null) {
                tvResult.setText(message);
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });

        // Upload is re-enabled only when loading has ended and a file is still selected; file
        // picking is blocked while an import runs.
        viewModel.getIsLoading().observe(getViewLifecycleOwner(), isLoading -> {
            progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            btnUpload.setEnabled(!isLoading && selectedFileUri != null);
            btnSelectFile.setEnabled(!isLoading);
        });

        return view;
    }

    /**
     * Codes and names are filled at matching indexes, e.g. spinner position 1 shows the second
     * name and sends "HANJIN".
     */
    private void setupCourierSpinner() {
        courierCodes.clear();
        courierCodes.add("LOGEN");
        courierCodes.add("HANJIN");

        List<String> names = new ArrayList<>();
        names.add("로젠택배");
        names.add("한진택배");

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_dropdown_item, names);
        spinnerCourier.setAdapter(adapter);
    }

    /**
     * For content URIs it uses the provider's DISPLAY_NAME column and closes the cursor through
     * try-with-resources. Otherwise it falls back to the last path segment, e.g. the path
     * "/docs/orders.xlsx" gives "orders.xlsx".
     */
    private String getFileName(Uri uri) {
        String result = null;
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = requireContext().getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME);
                    if (index != -1) {
                        result = cursor.getString(index);
                    }
                }
            }
        }
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    private void clearFileSelection() {
        selectedFileUri = null;
        tvFileName.setText("선택된 파일 없음");
        btnUpload.setEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a MainActivity host gets a floating-button action. The action goes through
        // performClick, so the same selected-file check and courier lookup apply, and it shows a
        // hint toast while upload is disabled.
        if (getActivity() instanceof com.obvito.logimaster.ui.main.MainActivity) {
            ((com.obvito.logimaster.ui.main.MainActivity) getActivity()).configureFab(
                    R.drawable.ic_add,
                    v -> {
                        if (btnUpload != null && btnUpload.isEnabled()) {
                            btnUpload.performClick();
                        } else {
                            Toast.makeText(getContext(), "업로드할 엑셀 파일을 먼저 선택해 주세요.", Toast.LENGTH_SHORT).show();
                        }
                    }
            );
        }
    }
}
