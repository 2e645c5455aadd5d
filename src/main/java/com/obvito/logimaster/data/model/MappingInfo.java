package com.obvito.logimaster.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * One field mapping of a courier step: where the value comes from, where it goes, an optional
 * format and an optional value translation table (e.g. "선불" to "01").
 */
public class MappingInfo {
    @SerializedName("source")
    private String source;
    @SerializedName("target")
    private String target;
    @SerializedName("format")
    private String format;
    /**
     * Null when the JSON has no "valueMap" key. Any lookup must check for null first.
     */
    @SerializedName("valueMap")
    private Map<String, String> valueMap;

    public String getSource() { return source; }
    public String getTarget() { return target; }
    public String getFormat() { return format; }
    /**
     * Returns the map Gson built, so changes to it change this mapping.
     */
    public Map<String, String> getValueMap() { return valueMap; }
}
