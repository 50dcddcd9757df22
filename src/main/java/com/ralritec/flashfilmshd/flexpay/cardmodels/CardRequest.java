/*
 * Fields of a card payment request, filled through setters; nothing here reads them back.
 */
package com.ralritec.flashfilmshd.flexpay.cardmodels;

/**
 * Body of FlexPay's card payment request.
 */
public class CardRequest {
    /**
     * The four url fields carry the addresses for the callback and for the approve, cancel and
     * decline outcomes.
     */
    private String authorization;
    private String merchant;
    private String reference;
    /**
     * An amount that is never set stays 0, and any string that is never set stays null.
     */
    private double amount;
    private String currency;
    private String description;
    private String callback_url;
    private String approve_url;
    private String cancel_url;
    private String decline_url;

    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }

    public void setMerchant(String merchant) {
        this.merchant = merchant;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCallback_url(String callback_url) {
        this.callback_url = callback_url;
    }

    public void setApprove_url(String approve_url) {
        this.approve_url = approve_url;
    }

    public void setCancel_url(String cancel_url) {
        this.cancel_url = cancel_url;
    }

    public void setDecline_url(String decline_url) {
        this.decline_url = decline_url;
    }
}
