/*
 * Carries the outcome of a waybill request: a success flag, an error message and a map of named
 * string variables. Each typed getter is a lookup into that map by a fixed key and returns an
 * empty string when the key is missing. A key stored with a null value still returns null, and a
 * map replaced by null makes every getter throw.
 */
package com.obvito.logimaster.data.model;

import java.util.HashMap;
import java.util.Map;

public class WaybillResult {
    private boolean success;
    private String errorMessage;

    /**
     * Starts as an empty HashMap, so the getters work before setVariables is called. setVariables
     * swaps in the given map itself rather than copying its entries.
     */
    private Map<String, String> variables = new HashMap<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public Map<String, String> getVariables() {
        return variables;
    }

    public void setVariables(Map<String, String> variables) {
        this.variables = variables;
    }

    /**
     * Each getter calls getOrDefault with its own key: with variables {"slipNo"="123"}, getSlipNo
     * returns "123" and getBarcode returns "".
     */
    public String getSlipNo() {
        return variables.getOrDefault("slipNo", "");
    }

    public String getBarcode() {
        return variables.getOrDefault("barcode", "");
    }

    public String getDivCd() {
        return variables.getOrDefault("divCd", "");
    }

    public String getTerminal() {
        return variables.getOrDefault("terminal", "");
    }

    public String getDong() {
        return variables.getOrDefault("dong", "");
    }

    public String getSndSalesNm() {
        return variables.getOrDefault("sndSalesNm", "");
    }

    public String getPickUpSalesNm() {
        return variables.getOrDefault("pickUpSalesNm", "");
    }

    public String getRcvAddr() {
        return variables.getOrDefault("rcvAddr", "");
    }

    public String getSndAddr() {
        return variables.getOrDefault("sndAddr", "");
    }

    public String getGoodsNm() {
        return variables.getOrDefault("goodsNm", "");
    }

    public String getRemarks() {
        return variables.getOrDefault("remarks", "");
    }

    public String getQty() {
        return variables.getOrDefault("qty", "");
    }

    public String getPrintNo() {
        return variables.getOrDefault("printNo", "");
    }

    public String getTakeDt() {
        return variables.getOrDefault("takeDt", "");
    }
    
    /**
     * These two keys are upper case, unlike the camel-case keys above. The map must use exactly
     * "FREIGHT_TYPE" and "PRICE_AMT" for them to match.
     */
    public String getFreightType() {
        return variables.getOrDefault("FREIGHT_TYPE", "");
    }
    
    public String getPriceAmt() {
        return variables.getOrDefault("PRICE_AMT", "");
    }
}
