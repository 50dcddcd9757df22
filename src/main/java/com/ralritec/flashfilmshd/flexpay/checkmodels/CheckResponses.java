/*
 * Payment check reply with getters only: result code and message.
 */
package com.ralritec.flashfilmshd.flexpay.checkmodels;

public class CheckResponses {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
