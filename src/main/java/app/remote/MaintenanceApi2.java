/*
 * Retrofit interface of form posts that set single progress flags or the status of a maintenance,
 * plus one read of the step progress. Gson parses every write's answer into an UpdateResult.
 */
package app.remote;

import java.util.ArrayList;

import com.google.gson.JsonObject;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import app.model.ProgressStatus;
import app.model.UpdateResult;

/**
 * Maintenance status and the progress flags of the maintenance steps.
 */
public interface MaintenanceApi2 {

    /**
     * Retrofit sends value through its toString, so true goes as true and 1 as 1. A null value
     * leaves the field out, and only maintenance_id is posted.
     */
    @FormUrlEncoded
    @POST("set_maintenance_resolved")
    Call<UpdateResult> setResolved(@Field("maintenance_id") int maintenanceId, @Field("value") Object value);

    @FormUrlEncoded
    @POST("set_maintenance_protocols_finished")
    Call<UpdateResult> setProtocolsFinished(@Field("maintenance_id") int maintenanceId);

    @GET("get_maintenance_status")
    Call<ProgressStatus> getMaintenanceStatusSteps(@Query("maintenance_id") int maintenanceId);

    /**
     * value is an int here, unlike in setResolved; access possible and access clarified use the
     * same shape.
     */
    @FormUrlEncoded
    @POST("set_maintenance_access_possible")
    Call<UpdateResult> setAccessPossible(@Field("maintenance_id") int maintenanceId, @Field("value") int value);

    @FormUrlEncoded
    @POST("set_maintenance_access_clarified")
    Call<UpdateResult> setAccessClarified(@Field("maintenance_id") int maintenanceId, @Field("value") int value);

    @FormUrlEncoded
    @POST("set_maintenance_status")
    Call<UpdateResult> updateStatus(@Field("maintenance_id") int maintenanceId, @Field("status") int status);

    /**
     * Same endpoint as updateStatus. Retrofit leaves a null comment out, so the request then
     * equals updateStatus.
     */
    @FormUrlEncoded
    @POST("set_maintenance_status")
    Call<UpdateResult> updateStatusWithComment(@Field("maintenance_id") int maintenanceId, @Field("status") int status, @Field("comment") String comment);
}
