/*
 * Holds a login reply as Gson maps it from JSON: a token plus the mall id, role, nickname and
 * login method. An absent key leaves its field null, and there are no setters.
 */
package com.obvito.logimaster.data.model;

import com.google.gson.annotations.SerializedName;

public class LoginResponse {
    @SerializedName("token")
    private String token;
    @SerializedName("mallId")
    private String mallId;
    @SerializedName("role")
    private String role;
    @SerializedName("nickname")
    private String nickname;
    @SerializedName("loginMethod")
    private String loginMethod;

    public String getToken() { return token; }
    public String getMallId() { return mallId; }
    public String getRole() { return role; }
    public String getNickname() { return nickname; }
    public String getLoginMethod() { return loginMethod; }
}
