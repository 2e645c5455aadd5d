/*
 * Pairs a scripts string with a list of mapping entries, both filled from JSON by Gson and null
 * when their keys are missing.
 */
package com.obvito.logimaster.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RequestSchema {
    @SerializedName("scripts")
    private String scripts;
    @SerializedName("mappings")
    private List<MappingInfo> mappings;

    public String getScripts() { return scripts; }
    public List<MappingInfo> getMappings() { return mappings; }
}
