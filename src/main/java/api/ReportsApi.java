/*
 * Retrofit declarations that post a report id as a form field, one to send the report and one to
 * delete it. Each returns a call whose body type is a Response with no content.
 */
package api;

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
 * Sending and deleting a maintenance protocol (report).
 */
public interface ReportsApi {

    @FormUrlEncoded
    @POST("send_report")
    Call<Response<Void>> sendReport(@Field("report_id") int reportId);

    @FormUrlEncoded
    @POST("delete_report")
    Call<Response<Void>> deleteReport(@Field("report_id") int reportId);
}
