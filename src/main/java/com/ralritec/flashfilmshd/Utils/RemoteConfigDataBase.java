/*
 * Holds two mutable string settings, an API URL and a redirection value. Both are set by the
 * constructor and can be replaced through setters, and nothing here checks or parses them.
 */
package com.ralritec.flashfilmshd.Utils;

public class RemoteConfigDataBase {
    private String API_URL;
    private String REDIRECTION;

    public RemoteConfigDataBase(String API_URL, String REDIRECTION) {
        this.API_URL = API_URL;
        this.REDIRECTION = REDIRECTION;
    }

    public String getREDIRECTION() {
        return REDIRECTION;
    }

    public void setREDIRECTION(String REDIRECTION) {
        this.REDIRECTION = REDIRECTION;
    }

    public String getAPI_URL() { return API_URL; }

    public void setAPI_URL(String API_URL) {
        this.API_URL = API_URL;
    }


}
