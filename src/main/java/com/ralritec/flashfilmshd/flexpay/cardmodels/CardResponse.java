/*
 * Card payment reply with getters only: result code, message and url.
 */
package com.ralritec.flashfilmshd.flexpay.cardmodels;

public class CardResponse {
    private int code;
    private String message;
    private String url;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }
}
