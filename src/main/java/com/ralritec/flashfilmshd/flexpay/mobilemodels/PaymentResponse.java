/*
 * Mobile-money reply, read through getters: its result code and order number.
 */
package com.ralritec.flashfilmshd.flexpay.mobilemodels;

public class PaymentResponse {
    private int code;
    private String message;
    private String orderNumber;

    public int getCode() {
        return code;
    }

    public String getOrderNumber() {
        return orderNumber;
    }
}
