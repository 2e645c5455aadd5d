/*
 * Reads two counters from a JSON reply; as primitive ints, a missing key leaves each at 0 rather
 * than null.
 */
package com.obvito.logimaster.data.model;

import com.google.gson.annotations.SerializedName;

public class QuotaResponse {
    @SerializedName("availableTokens")
    private int availableTokens;
    @SerializedName("totalUsedCount")
    private int totalUsedCount;

    public int getAvailableTokens() { return availableTokens; }
    public int getTotalUsedCount() { return totalUsedCount; }
}
