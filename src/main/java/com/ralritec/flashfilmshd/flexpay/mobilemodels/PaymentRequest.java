/*
 * Mobile-money request fields, filled through setters, with nothing here reading them back. The
 * payer is given by phone and the kind of operation by the int type. Any field left unset stays
 * null, or 0 for type and amount.
 */
package com.ralritec.flashfilmshd.flexpay.mobilemodels;

/**
 * Body of FlexPay's mobile-money payment request.
 */
public class PaymentRequest {
    private String merchant;
    private int type;
    private String reference;
    private String phone;
    private double amount;
    private String currency;
    private String callbackUrl;

    public void setMerchant(String merchant) {
        this.merchant = merchant;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }
}
