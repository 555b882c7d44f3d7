/*
 * Declares the JSON endpoints that ServicesBuilder turns into a proxy: a device authentication
 * update, a tracker info save, and tracker lookups by id or IMEI. Each one returns a
 * ServiceResponse wrapper, which is the form TypedServiceResult.executeServicesCall accepts.
 */
package br.com.welnolia.common.tracker.network;

import br.com.brirerix.android.welnolia.common.model.AuthToken;
import br.com.brirerix.android.welnolia.common.model.dto.ServiceResponse;
import br.com.brirerix.android.welnolia.common.model.dto.TrackerDTO;
import br.com.brirerix.android.welnolia.common.model.dto.UserLoginDTO;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface IServices {

    /**
     * Besides the two fixed headers, each call adds whatever entries the caller puts in the map.
     */
    @POST("AuthUserDevice/Update")
    @Headers({
            "Content-type: application/json",
            "Accept: application/json"
    })
    Call<ServiceResponse<AuthToken>> authDeviceUpdate(@HeaderMap HashMap<String, String> headers, @Body UserLoginDTO userLogin);

    @POST("SaveTrackerInfo")
    @Headers({
            "Content-type: application/json",
            "Accept: application/json"
    })
    Call<ServiceResponse<Integer>> saveTrackerInfo(@Body TrackerDTO tracker);

    @GET("GetTrackerInfoById/{id}")
    @Headers({
            "Content-type: application/json",
            "Accept: application/json"
    })
    Call<ServiceResponse<TrackerDTO>> getTrackerInfoById(@Path("id") long id);

    /**
     * Retrofit URL-encodes the IMEI into the path segment. These paths have no leading slash, so
     * they are appended to the base URL's own path.
     */
    @GET("GetTrackerInfoByImei/{imei}")
    @Headers({
            "Content-type: application/json",
            "Accept: application/json"
    })
    Call<ServiceResponse<TrackerDTO>> getTrackerInfoByImei(@Path("imei") String imei);
}
