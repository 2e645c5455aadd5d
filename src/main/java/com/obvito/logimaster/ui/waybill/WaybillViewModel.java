/*
 * Keeps the waybill search filters, a text query and a start and end date, and publishes the
 * latest search result and a loading flag as LiveData for the screen to observe. Changing a filter
 * through its setter starts no search. loadWaybills reads whatever filters are set at that moment,
 * asks the repository for a LiveData of results, and copies its first value into searchResult.
 */
package com.obvito.logimaster.ui.waybill;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.obvito.logimaster.data.model.WaybillSearchResult;
import com.obvito.logimaster.data.repository.WaybillRepository;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

public class WaybillViewModel extends ViewModel {
    private final WaybillRepository repository;
    private final MutableLiveData<List<WaybillSearchResult>> searchResult = new MutableLiveData<>();
    private final MutableLiveData<Boolean> isLoading = new MutableLiveData<>();
    /**
     * Dates are kept as yyyy-MM-dd strings and passed to the repository unchanged; the setters do
     * not check their format or that start comes before end.
     */
    private String startDate, endDate;
    private String query = "";
    // Counts searches, so only the newest one's result is shown.
    private int searchCount;

    @Inject
    public WaybillViewModel(WaybillRepository repository) {
        this.repository = repository;
        // 기본값: 오늘~14일전
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
        Date now = new Date();
        // Calendar.add rolls across month and year ends, so the start can fall in an earlier month
        // or year than the end.
        endDate = sdf.format(now);
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        cal.add(Calendar.DATE, -14);
        startDate = sdf.format(cal.getTime());
    }

    public LiveData<List<WaybillSearchResult>> getSearchResult() { return searchResult; }
    public LiveData<Boolean> getIsLoading() { return isLoading; }

    public String getStartDate() { return startDate; }
    public void setStartDate(String startDate) { this.startDate = startDate; }
    public String getEndDate() { return endDate; }
    public void setEndDate(String endDate) { this.endDate = endDate; }
    public String getQuery() { return query; }
    public void setQuery(String query) { this.query = query; }

    // 1회만 Observe, 결과 즉시 해제
    public void loadWaybills() {
        // setValue and observeForever must run on the main thread, so loadWaybills must be called
        // from it.
        isLoading.setValue(true);
        final int search = ++searchCount;
        final LiveData<List<WaybillSearchResult>> source = repository.searchWaybills(query, startDate, endDate);
        source.observeForever(new Observer<List<WaybillSearchResult>>() {
            @Override
            public void onChanged(List<WaybillSearchResult> result) {
                // A search overtaken by a newer one is dropped, so its late result neither
                // replaces the newer list nor clears loading while the newer search still runs.
                if (search == searchCount) {
                    searchResult.setValue(result);
                    isLoading.setValue(false);
                }
                source.removeObserver(this);
            }
        });
    }
}
