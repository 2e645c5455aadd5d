/*
 * Holds two path strings, one for success and one for message, plus a list of data mappings. All
 * three are read from JSON by Gson, stay null when their keys are absent, and have no setters.
 */
package com.obvito.logimaster.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseSchema {
    @SerializedName("successPath")
    private String successPath;
    @SerializedName("messagePath")
    private String messagePath;
    @SerializedName("dataMappings")
    private List<MappingInfo> dataMappings;

    public String getSuccessPath() { return successPath; }
    public String getMessagePath() { return messagePath; }
    public List<MappingInfo> getDataMappings() { return dataMappings; }
}
