/*
 * Holds one waybill's sender, receiver, item, courier, status and date details under the JSON keys
 * in its annotations. An instance comes either from Gson, through the no-argument constructor, or
 * from an OrderData plus a status and two date strings. That second constructor copies the order's
 * details, joining each base address with its detail line and storing several order fields under
 * different names. There are no setters, so the values are fixed once the object is built.
 */
package com.obvito.logimaster.data.model;

import com.google.gson.annotations.SerializedName;

public class WaybillSyncRequest {
    @SerializedName("senderName")
    private String senderName;
    @SerializedName("senderPhone")
    private String senderPhone;
    @SerializedName("senderAddress")
    private String senderAddress;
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
     * Defaults to 1 when Gson or the no-argument constructor creates the object. The OrderData
     * constructor overwrites it with the order's quantity.
     */
    @SerializedName("itemCount")
    private int itemCount = 1;
    @SerializedName("deliveryMessage")
    private String deliveryMessage;
    @SerializedName("boxSize")
    private String boxSize;
    @SerializedName("paymentType")
    private String paymentType;
    @SerializedName("orderNumber")
    private String orderNumber;
    @SerializedName("courierCode")
    private String courierCode;
    @SerializedName("waybillNumber")
    private String waybillNumber;
    @SerializedName("status")
    private String status;
    @SerializedName("orderDate")
    private String orderDate;
    @SerializedName("printedAt")
    private String printedAt;

    /**
     * Gson uses this constructor when it is present, so the field initializers run and itemCount
     * starts at 1 for JSON that omits it.
     */
    public WaybillSyncRequest() {}

    /**
     * order must not be null, because every assignment below calls a getter on it. status,
     * orderDate and printedAt are stored as given.
     */
    public WaybillSyncRequest(OrderData order, String status, String orderDate, String printedAt) {
        this.senderName = order.getSenderName();
        this.senderPhone = order.getSenderPhone();
        // A null detail becomes an empty string, but the space is still added: base "Main St" with
        // a null detail gives "Main St ", and with "2F" gives "Main St 2F". A null base address
        // turns into the text "null" through string concatenation.
        this.senderAddress = order.getSenderAddress() + " " + (order.getSenderAddressDetail() != null ? order.getSenderAddressDetail() : "");
        
        this.receiverName = order.getReceiverName();
        this.receiverPhone = order.getReceiverPhone();
        this.receiverAddress = order.getReceiverAddress() + " " + (order.getReceiverAddressDetail() != null ? order.getReceiverAddressDetail() : "");
        // The order's post code is stored under the zip code key. Likewise quantity, delivery
        // memo, fare type and waybill no. go into itemCount, deliveryMessage, paymentType and
        // waybillNumber.
        this.receiverZipCode = order.getReceiverPostCode();
        
        this.itemName = order.getItemName();
        this.itemCount = order.getQuantity();
        this.deliveryMessage = order.getDeliveryMemo();
        this.boxSize = order.getBoxSize();
        this.paymentType = order.getFareType();
        this.orderNumber = order.getOrderNumber();
        this.courierCode = order.getCourierCode();
        this.waybillNumber = order.getWaybillNo();
        
        // These three come from the caller rather than the order, so the same order can be sent
        // with different status and date values.
        this.status = status;
        this.orderDate = orderDate;
        this.printedAt = printedAt;
    }

    // Getters
    public String getSenderName() { return senderName; }
    public String getSenderPhone() { return senderPhone; }
    public String getSenderAddress() { return senderAddress; }
    public String getReceiverName() { return receiverName; }
    public String getReceiverPhone() { return receiverPhone; }
    public String getReceiverAddress() { return receiverAddress; }
    public String getReceiverZipCode() { return receiverZipCode; }
    public String getItemName() { return itemName; }
    public int getItemCount() { return itemCount; }
    public String getDeliveryMessage() { return deliveryMessage; }
    public String getBoxSize() { return boxSize; }
    public String getPaymentType() { return paymentType; }
    public String getOrderNumber() { return orderNumber; }
    public String getCourierCode() { return courierCode; }
    public String getWaybillNumber() { return waybillNumber; }
    public String getStatus() { return status; }
    public String getOrderDate() { return orderDate; }
    public String getPrintedAt() { return printedAt; }
}
