/*
 * Holds one request step as Gson reads it from JSON: an id, a path, a method, a header map and the
 * request and response schemas. Each field is filled from the key named in its annotation and
 * stays null when that key is absent.
 */
package com.obvito.logimaster.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class ApiStep {
    @SerializedName("id")
    private String id;
    @SerializedName("path")
    private String path;
    @SerializedName("method")
    private String method;
    @SerializedName("headers")
    private Map<String, String> headers;
    @SerializedName("requestSchema")
    private RequestSchema requestSchema;
    @SerializedName("responseSchema")
    private ResponseSchema responseSchema;

    public String getId() { return id; }
    public String getPath() { return path; }
    public String getMethod() { return method; }
    public Map<String, String> getHeaders() { return headers; }
    public RequestSchema getRequestSchema() { return requestSchema; }
    public ResponseSchema getResponseSchema() { return responseSchema; }
}
