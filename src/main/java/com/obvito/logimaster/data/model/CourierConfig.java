/*
 * Describes one courier as read from JSON: its id, name, template name and version, a connection
 * with its steps, a response schema, print settings and a list of template elements. Only the
 * phone-masking flag has a setter, so every other field stays as parsed.
 */
package com.obvito.logimaster.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CourierConfig {
    @SerializedName("courierId")
    private String courierId;
    @SerializedName("courierName")
    private String courierName;
    @SerializedName("templateName")
    private String templateName;
    @SerializedName("version")
    private String version;
    @SerializedName("connection")
    private ConnectionConfig connection;
    @SerializedName("responseSchema")
    private ResponseSchema responseSchema;
    @SerializedName("printConfig")
    private PrintConfig printConfig;
    @SerializedName("elements")
    private List<TemplateElement> elements;
    /**
     * Gson creates this class through its implicit no-argument constructor, so this initializer
     * runs first and the flag stays true unless the JSON sets it to false.
     */
    @SerializedName("maskReceiverPhone")
    private boolean maskReceiverPhone = true;

    public String getCourierId() { return courierId; }
    public String getCourierName() { return courierName; }
    public String getTemplateName() { return templateName; }
    public String getVersion() { return version; }
    public ConnectionConfig getConnection() { return connection; }
    public ResponseSchema getResponseSchema() { return responseSchema; }
    public PrintConfig getPrintConfig() { return printConfig; }
    public List<TemplateElement> getElements() { return elements; }
    public boolean isMaskReceiverPhone() { return maskReceiverPhone; }
    public void setMaskReceiverPhone(boolean maskReceiverPhone) { this.maskReceiverPhone = maskReceiverPhone; }
}
