/*
 * Collects printer settings, with defaults that apply when the JSON leaves out a key. Gson builds
 * the object through its implicit no-argument constructor, so the initializers run before parsing.
 * Only the template string has no default, and it stays null when absent.
 */
package com.obvito.logimaster.data.model;

import com.google.gson.annotations.SerializedName;

public class PrintConfig {
    @SerializedName("protocol")
    private String protocol = "TSPL";
    /**
     * 203 dots per inch is about 8 dots per millimetre (203 / 25.4 ≈ 7.99).
     */
    @SerializedName("dpi")
    private int dpi = 203;
    @SerializedName("paperWidth")
    private double paperWidth = 100.0;
    @SerializedName("paperHeight")
    private double paperHeight = 125.0;
    @SerializedName("direction")
    private int direction = 0;
    @SerializedName("rotation")
    private int rotation = 0;
    /**
     * Both offsets start at 0.0, so a config with no offset keys applies no shift.
     */
    @SerializedName("offsetX")
    private double offsetX = 0.0;
    @SerializedName("offsetY")
    private double offsetY = 0.0;
    @SerializedName("template")
    private String template;

    public String getProtocol() { return protocol; }
    public int getDpi() { return dpi; }
    public double getPaperWidth() { return paperWidth; }
    public double getPaperHeight() { return paperHeight; }
    public int getDirection() { return direction; }
    public int getRotation() { return rotation; }
    public double getOffsetX() { return offsetX; }
    public double getOffsetY() { return offsetY; }
    public String getTemplate() { return template; }
}
