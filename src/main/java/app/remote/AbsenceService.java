/*
 * Retrofit interface that lists, creates, updates and deletes absences, and reads the shift plan,
 * which uses the same AbsenceListItem shape. The write calls are typed Call<Response<Void>>.
 * ApiClient's empty-body converter turns their body into null, so callers judge success by the
 * status code of the outer response.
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

/**
 * Absences and duty plan.
 */
public interface AbsenceService {

    @GET("get_absences")
    Call<ArrayList<AbsenceListItem>> getAbsences();

    @GET("get_absence_status")
    Call<AbsenceResponse> status();

    /**
     * All four values go as form fields exactly as the caller formats them; Retrofit leaves a null
     * one out of the form.
     */
    @FormUrlEncoded
    @POST("create_absence")
    Call<Response<Void>> createAbsence(@Field("date") String date, @Field("title") String title, @Field("start_time") String startTime, @Field("end_time") String endTime);

    /**
     * Same fields as createAbsence, plus absence_id, the id of the AbsenceEntry being changed.
     */
    @FormUrlEncoded
    @POST("update_absence")
    Call<Response<Void>> updateAbsence(@Field("absence_id") int absenceId, @Field("date") String date, @Field("title") String title, @Field("start_time") String startTime, @Field("end_time") String endTime);

    @FormUrlEncoded
    @POST("delete_absence")
    Call<Response<Void>> deleteAbsence(@Field("absence_id") int absenceId);

    /** The shift plan per day, in the same shape as the absences. */
    @GET("get_shift_plan")
    Call<ArrayList<AbsenceListItem>> getShiftPlan();
}
