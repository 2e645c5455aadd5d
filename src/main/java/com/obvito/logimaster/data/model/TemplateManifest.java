/*
 * Maps a template manifest from JSON: an update time string and a list of items, each with a
 * courier id, name, hash and URL. Both levels have only getters.
 */
package com.obvito.logimaster.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TemplateManifest {
    /**
     * These JSON keys start with a capital letter, unlike the other models. The annotations must
     * keep that exact casing, or Gson leaves the fields null.
     */
    @SerializedName("UpdatedAt")
    private String updatedAt;

    @SerializedName("Items")
    private List<TemplateItem> items;

    public String getUpdatedAt() { return updatedAt; }
    public List<TemplateItem> getItems() { return items; }

    /**
     * One manifest entry; its four fields follow the same capitalised key rule as the outer class.
     */
    public static class TemplateItem {
        @SerializedName("CourierId")
        private String courierId;

        @SerializedName("Name")
        private String name;

        @SerializedName("Hash")
        private String hash;

        @SerializedName("Url")
        private String url;

        public String getName() { return name; }
        public String getCourierId() { return courierId; }
        public String getHash() { return hash; }
        public String getUrl() { return url; }
    }
}
