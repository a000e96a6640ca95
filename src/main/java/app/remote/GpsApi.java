/*
 * Retrofit interface; each call form-posts one latitude and longitude pair as decimal text, and
 * Gson parses the answer as a generic value.
 */
package app.remote;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Sends the technician's position, as the GPS tracker takes it.
 */
public interface GpsApi {

    @FormUrlEncoded
    @POST("set_gps_position")
    Call<Object> sendPosition(@Field("latitude") double latitude, @Field("longitude") double longitude);
}
