/*
 * Retrofit interface with one GET that takes no parameters and maps the JSON array reply onto
 * TicketTitle entries.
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
import app.model.TicketTitle;

/**
 * Reasons a maintenance can be rejected with.
 */
public interface WartungTitlesApi {

    /**
     * The list is the same for every maintenance, since no maintenance id is sent.
     */
    @GET("get_maintenance_reject_titles")
    Call<ArrayList<TicketTitle>> getRejectTitles();
}
