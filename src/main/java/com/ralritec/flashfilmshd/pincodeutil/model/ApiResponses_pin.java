/*
 * One element of the download_pin reply, holding the PIN string.
 */
package com.ralritec.flashfilmshd.pincodeutil.model;

public class ApiResponses_pin {
    private String download_pin;

    public String getDownload_pin() {
        return download_pin;
    }
}
