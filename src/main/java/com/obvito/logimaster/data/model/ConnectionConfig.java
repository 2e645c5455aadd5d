/*
 * Groups a base URL with a list of steps, both parsed by Gson and null when their JSON keys are
 * missing.
 */
package com.obvito.logimaster.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The step list keeps the order of the JSON array, and nothing here checks it or copies it.
 */
public class ConnectionConfig {
    @SerializedName("baseUrl")
    private String baseUrl;
    @SerializedName("steps")
    private List<ApiStep> steps;

    public String getBaseUrl() { return baseUrl; }
    public List<ApiStep> getSteps() { return steps; }
}
