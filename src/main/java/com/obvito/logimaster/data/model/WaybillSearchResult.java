/*
 * Represents one waybill search row as Gson reads it from JSON, with receiver, item, courier,
 * status, date and sender fields. The class implements Serializable, so an instance can also go
 * through Java serialization. Each field has a plain getter and setter that store and return
 * values without checks.
 */
package com.obvito.logimaster.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * String, long and int are all serializable, so every field here can be written. No
 * serialVersionUID is declared, so the JVM derives one from the class shape. Adding, removing or
 * retyping a field changes it, and forms written before that change will no longer load.
 */
public class WaybillSearchResult implements Serializable {

    /**
     * A primitive long, so a missing id key leaves it at 0 rather than null.
     */
    @SerializedName("id")
    private long id;
    @SerializedName("receiverName")
    private String receiverName;
    @SerializedName("receiverPhone")
    private String receiverPhone;
    @SerializedName("receiverAddress")
    private String receiverAddress;
    @SerializedName("receiverZipCode")
    private String receiverZipCode;
    @SerializedName("itemName")
    private String itemName;
    /**
     * Also primitive: an absent itemCount reads as 0, while the String fields stay null.
     */
    @SerializedName("itemCount")
    private int itemCount;
    @SerializedName("courierCode")
    private String courierCode;
    @SerializedName("waybillNumber")
    private String waybillNumber;
    @SerializedName("status")
    private String status;
    /**
     * Dates are kept as the raw strings from JSON; nothing here parses them or checks their
     * format.
     */
    @SerializedName("orderDate")
    private String orderDate;
    @SerializedName("printedAt")
    private String printedAt;

    @SerializedName("deliveryMessage")
    private String deliveryMessage;
    @SerializedName("senderName")
    private String senderName;
    @SerializedName("senderAddress")
    private String senderAddress;
    @SerializedName("orderNumber")
    private String orderNumber;

    public long getId() {
        return id;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public String getReceiverPhone() {
        return receiverPhone;
    }

    public String getReceiverAddress() {
        return receiverAddress;
    }

    public String getReceiverZipCode() {
        return receiverZipCode;
    }

    public String getItemName() {
        return itemName;
    }

    public int getItemCount() {
        return itemCount;
    }

    public String getCourierCode() {
        return courierCode;
    }

    public String getWaybillNumber() {
        return waybillNumber;
    }

    public String getStatus() {
        return status;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public String getPrintedAt() {
        return printedAt;
    }

    public String getDeliveryMessage() {
        return deliveryMessage;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getSenderAddress() {
        return senderAddress;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    /**
     * The setters assign values directly, so code can fill an instance field by field without
     * going through JSON.
     */
    public void setId(long id) {
        this.id = id;
    }
    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }
    public void setReceiverPhone(String receiverPhone) {
        this.receiverPhone = receiverPhone;
    }
    public void setReceiverAddress(String receiverAddress) {
        this.receiverAddress = receiverAddress;
    }
    public void setReceiverZipCode(String receiverZipCode) {
        this.receiverZipCode = receiverZipCode;
    }
    public void setItemName(String itemName) {
        this.itemName = itemName;
    }
    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }
    public void setCourierCode(String courierCode) {
        this.courierCode = courierCode;
    }
    public void setWaybillNumber(String waybillNumber) {
        this.waybillNumber = waybillNumber;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }
    public void setPrintedAt(String printedAt) {
        this.printedAt = printedAt;
    }
    public void setDeliveryMessage(String deliveryMessage) {
        this.deliveryMessage = deliveryMessage;
    }
    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }
    public void setSenderAddress(String senderAddress) {
        this.senderAddress = senderAddress;
    }
    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }
}
