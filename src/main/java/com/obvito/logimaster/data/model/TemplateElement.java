/*
 * Gson fills the fields by reflection, matching each JSON key named in @SerializedName; a key
 * missing from the template leaves the Java default of 0, 0.0, false or null. Only type, position,
 * size and rotation have setters, so content, fonts, barcode type and showText stay as parsed.
 */
package com.obvito.logimaster.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * One layout element of a label, read from the template JSON by Gson. Position and size are in
 * millimetres; type 0 is text, 1 barcode, 2 box and 3 line.
 */
public class TemplateElement {
    @SerializedName("type")
    private int type;
    @SerializedName("x")
    private double x;
    @SerializedName("y")
    private double y;
    @SerializedName("width")
    private double width;
    @SerializedName("height")
    private double height;
    @SerializedName("rotation")
    private int rotation;
    /**
     * Missing fontSize or fontWidth keys parse to 0.
     */
    @SerializedName("fontSize")
    private int fontSize;
    @SerializedName("fontWidth")
    private int fontWidth;
    @SerializedName("content")
    private String content;
    /**
     * barcodeType and content read as null when their keys are missing from the template.
     */
    @SerializedName("barcodeType")
    private String barcodeType;
    /**
     * A template without this key parses to false.
     */
    @SerializedName("showText")
    private boolean showText;

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public double getX() { return x; }
    public void setX(double x) { this.x = x; }
    public double getY() { return y; }
    public void setY(double y) { this.y = y; }
    public double getWidth() { return width; }
    public void setWidth(double width) { this.width = width; }
    public double getHeight() { return height; }
    public void setHeight(double height) { this.height = height; }
    public int getRotation() { return rotation; }
    public void setRotation(int rotation) { this.rotation = rotation; }
    public int getFontSize() { return fontSize; }
    public int getFontWidth() { return fontWidth; }
    public String getContent() { return content; }
    public String getBarcodeType() { return barcodeType; }
    public boolean isShowText() { return showText; }
}
