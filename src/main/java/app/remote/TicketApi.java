/*
 * Retrofit interface for app-wide reads plus defect-ticket creation against a ticket or a
 * maintenance. Several methods share one endpoint and differ only in the keys they send, so the
 * server tells the cases apart by which keys are present. Reads are GETs with query parameters;
 * writes are form-encoded POSTs.
 */
package app.remote;

import java.util.ArrayList;

import com.google.gson.JsonObject;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import app.model.ApiCallGroup;
import app.model.ChangeLog;
import app.model.StsVersionInfos;
import app.model.TicketType;

/**
 * App-wide calls: versions, change log, feedback, health check, API-call counts, defect tickets.
 */
public interface TicketApi {

    @GET("get_sts_version_infos")
    Call<StsVersionInfos> getStsVersionInfos();

    @GET("get_sts_change_log")
    Call<ChangeLog> getStsChangeLog(@Query("language") String language);

    @FormUrlEncoded
    @POST("set_feedback")
    Call<Response<Void>> handleFeedback(@Field("subject") String subject, @Field("message") String message, @Field("area") int area);

    @GET("get_health_check")
    Call<JsonObject> getHealthCheck();

    /**
     * Sent as the hours query value; the JSON array reply maps onto ApiCallGroup entries.
     */
    @GET("get_noa_calls")
    Call<ArrayList<ApiCallGroup>> getNoaCalls(@Query("hours") int hours);

    /**
     * Shares its endpoint with the next method: this one sends ticket_id, that one maintenance_id,
     * so the method must match the kind of id held.
     */
    @GET("get_mga_assignee_areas")
    Call<String[]> getMgaAssigneeAreasForTicket(@Query("ticket_id") int ticketId);

    @GET("get_mga_assignee_areas")
    Call<String[]> getMgaAssigneeAreasForMaintenance(@Query("maintenance_id") int maintenanceId);

    /**
     * This and getRegionsMaintenances build the identical request and reply type; only the method
     * name differs.
     */
    @GET("get_regions")
    Call<String[]> getRegions();

    @GET("get_regions")
    Call<String[]> getRegionsMaintenances();

    /**
     * Left as a raw JsonObject for callers to read by key, while the maintenance variant below is
     * mapped onto a TicketType list.
     */
    @GET("get_mga_response_titles")
    Call<JsonObject> getMgaResponseTitles();

    @GET("get_mga_response_titles_maintenances")
    Call<ArrayList<TicketType>> getMgaResponseTitlesMaintenances();

    /**
     * Ticket variant of create_mga_ticket: sends ticket_id plus block and solved, which the
     * maintenance variants never send.
     */
    @FormUrlEncoded
    @POST("create_mga_ticket")
    Call<Response<Void>> createLinkedTicket(@Field("ticket_id") int ticketId, @Field("title") String title, @Field("description") String description, @Field("creator") String creator, @Field("level") int level, @Field("visibility") int visibility, @Field("assignee_area") String assigneeArea, @Field("region") String region, @Field("block") boolean block, @Field("severity_level") int severityLevel, @Field("solved") boolean solved);

    @FormUrlEncoded
    @POST("create_mga_ticket")
    Call<Response<Void>> createTicket(@Field("maintenance_id") int maintenanceId, @Field("title") String title, @Field("description") String description, @Field("creator") String creator, @Field("level") int level, @Field("visibility") int visibility, @Field("assignee_area") String assigneeArea, @Field("region") String region, @Field("severity_level") int severityLevel);

    /**
     * Same fields as createTicket plus item_id.
     */
    @FormUrlEncoded
    @POST("create_mga_ticket")
    Call<Response<Void>> createTicketWithItem(@Field("maintenance_id") int maintenanceId, @Field("title") String title, @Field("description") String description, @Field("creator") String creator, @Field("level") int level, @Field("visibility") int visibility, @Field("item_id") int itemId, @Field("assignee_area") String assigneeArea, @Field("region") String region, @Field("severity_level") int severityLevel);
}
