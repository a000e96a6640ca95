/*
 * Retrofit interface that takes the endpoint name as a path segment, so one method serves several
 * lookups. Answers are read as a raw JsonObject, or as lists of TextItem or TicketTitle.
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
import app.model.TextItem;
import app.model.TicketTitle;

/**
 * Lookups addressed by their route, e.g. "get_ticket_reject_titles".
 */
public interface PathApi {

    /**
     * fetch and getByPath build the same request. A null param is left out of the query. A slash
     * in route is percent-encoded, so the route must be a single segment.
     */
    @GET("{route}")
    Call<JsonObject> fetch(@Path("route") String route, @Query("ticket_id") int ticketId, @Query("param") Object param);

    @GET("{route}")
    Call<JsonObject> getByPath(@Path("route") String route, @Query("ticket_id") int ticketId, @Query("param") Object param);

    @GET("{route}")
    Call<ArrayList<TextItem>> getListByPath(@Path("route") String route);

    @GET("{route}")
    Call<ArrayList<TicketTitle>> getTitles(@Path("route") String route);
}
