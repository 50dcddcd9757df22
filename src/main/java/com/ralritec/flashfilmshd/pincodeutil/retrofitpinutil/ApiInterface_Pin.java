/*
 * GET of download_pin under the client's base URL, read as a list of PIN entries.
 */
package com.ralritec.flashfilmshd.pincodeutil.retrofitpinutil;

import com.ralritec.flashfilmshd.pincodeutil.model.ApiResponses_pin;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ApiInterface_Pin {

    @GET("download_pin")
    Call<List<ApiResponses_pin>> getPinDownload();
}
