/*
 * Carries login credentials for Gson to write as JSON: the constructor sets the mall id and
 * password, and the source field is set by its initializer.
 */
package com.obvito.logimaster.data.model;

import com.google.gson.annotations.SerializedName;

public class LoginRequest {
    @SerializedName("mallId")
    private String mallId;
    @SerializedName("password")
    private String password;
    /**
     * There is no setter, so instances made by the constructor keep "mobile" here.
     */
    @SerializedName("source")
    private String source = "mobile";

    public LoginRequest(String mallId, String password) {
        this.mallId = mallId;
        this.password = password;
    }

    public String getMallId() { return mallId; }
    public String getPassword() { return password; }
    public String getSource() { return source; }
}
