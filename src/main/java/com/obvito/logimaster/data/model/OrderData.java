/*
 * Plain mutable holder with no validation, trimming or copying: each setter stores its argument as
 * given, null or empty included, and each getter returns it unchanged. Until a setter runs, every
 * String field reads null and quantity reads 0. Receiver and sender data use the same six fields,
 * so code that fills one party can mirror the other.
 */
package com.obvito.logimaster.data.model;

/**
 * One shipment as the app builds it (single entry, Excel row, search result, test print) before
 * a waybill number is issued and the label is rendered.
 */
public class OrderData {
    /**
     * Two separate order identifiers; nothing here links them or requires either one to be set.
     */
    private String orderId;
    private String orderNumber;

    /**
     * Phone and mobile are kept apart, and the street address and its detail line are separate
     * fields, so joining them for a label is left to the caller.
     */
    private String receiverName;
    private String receiverPhone;
    private String receiverMobile;
    private String receiverAddress;
    private String receiverAddressDetail;
    private String receiverPostCode;

    /**
     * Same layout as the receiver block above: name, two numbers, address, address detail and post
     * code.
     */
    private String senderName;
    private String senderPhone;
    private String senderMobile;
    private String senderAddress;
    private String senderAddressDetail;
    private String senderPostCode;

    private String itemName;
    /**
     * A primitive int, so an unset quantity reads 0 rather than null; zero and negative counts are
     * accepted as given.
     */
    private int quantity;
    private String deliveryMemo;
    /**
     * fareType, boxSize and courierCode are free strings; this class enforces no fixed set of
     * allowed values.
     */
    private String fareType;
    private String boxSize;
    private String courierCode;
    /**
     * Stays null until a setter stores the issued number.
     */
    private String waybillNo;
    private String optionInformation;

    /**
     * Each accessor pair reads or writes one field directly, with no effect on any other field.
     */
    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public String getOrderNumber() { return orderNumber; }
    public void setOrderNumber(String orderNumber) { this.orderNumber = orderNumber; }

    public String getReceiverName() { return receiverName; }
    public void setReceiverName(String receiverName) { this.receiverName = receiverName; }
    public String getReceiverPhone() { return receiverPhone; }
    public void setReceiverPhone(String receiverPhone) { this.receiverPhone = receiverPhone; }
    public String getReceiverMobile() { return receiverMobile; }
    public void setReceiverMobile(String receiverMobile) { this.receiverMobile = receiverMobile; }
    public String getReceiverAddress() { return receiverAddress; }
    public void setReceiverAddress(String receiverAddress) { this.receiverAddress = receiverAddress; }
    public String getReceiverAddressDetail() { return receiverAddressDetail; }
    public void setReceiverAddressDetail(String receiverAddressDetail) { this.receiverAddressDetail = receiverAddressDetail; }
    public String getReceiverPostCode() { return receiverPostCode; }
    public void setReceiverPostCode(String receiverPostCode) { this.receiverPostCode = receiverPostCode; }

    public String getSenderName() { return senderName; }
    public void setSenderName(String senderName) { this.senderName = senderName; }
    public String getSenderPhone() { return senderPhone; }
    public void setSenderPhone(String senderPhone) { this.senderPhone = senderPhone; }
    public String getSenderMobile() { return senderMobile; }
    public void setSenderMobile(String senderMobile) { this.senderMobile = senderMobile; }
    public String getSenderAddress() { return senderAddress; }
    public void setSenderAddress(String senderAddress) { this.senderAddress = senderAddress; }
    public String getSenderAddressDetail() { return senderAddressDetail; }
    public void setSenderAddressDetail(String senderAddressDetail) { this.senderAddressDetail = senderAddressDetail; }
    public String getSenderPostCode() { return senderPostCode; }
    public void setSenderPostCode(String senderPostCode) { this.senderPostCode = senderPostCode; }

    public String getItemName() { return itemName; }
    public void setItemName(String itemName) { this.itemName = itemName; }
    public int getQuantity() { return quantity; }
    public void setQuantity(int quantity) { this.quantity = quantity; }
    public String getDeliveryMemo() { return deliveryMemo; }
    public void setDeliveryMemo(String deliveryMemo) { this.deliveryMemo = deliveryMemo; }
    public String getFareType() { return fareType; }
    public void setFareType(String fareType) { this.fareType = fareType; }
    public String getBoxSize() { return boxSize; }
    public void setBoxSize(String boxSize) { this.boxSize = boxSize; }
    public String getCourierCode() { return courierCode; }
    public void setCourierCode(String courierCode) { this.courierCode = courierCode; }
    public String getWaybillNo() { return waybillNo; }
    public void setWaybillNo(String waybillNo) { this.waybillNo = waybillNo; }
    public String getOptionInformation() { return optionInformation; }
}
