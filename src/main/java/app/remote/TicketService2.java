/*
 * Retrofit interface of form-encoded POSTs that set a ticket's status and step flags, plus one GET
 * reading them back as TicketProgress; every writer replies with an UpdateResult.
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
import app.model.TicketProgress;
import app.model.UpdateResult;

/**
 * Ticket status and the progress flags of the ticket steps.
 */
public interface TicketService2 {

    /**
     * This and updateTicketWithReason post to the same endpoint; the second only adds a comment.
     */
    @FormUrlEncoded
    @POST("set_ticket_status")
    Call<UpdateResult> updateTicket(@Field("ticket_id") int ticketId, @Field("status") int status);

    @FormUrlEncoded
    @POST("set_ticket_status")
    Call<UpdateResult> updateTicketWithReason(@Field("ticket_id") int ticketId, @Field("status") int status, @Field("comment") String comment);

    /**
     * Reads back the flags the writers here set, as TicketProgress.
     */
    @GET("get_ticket_status")
    Call<TicketProgress> getTicketStatus(@Query("ticket_id") int ticketId);

    /**
     * Both access flags take an int value rather than a boolean, so the form carries a number.
     */
    @FormUrlEncoded
    @POST("set_ticket_access_possible")
    Call<UpdateResult> setAccessPossible(@Field("ticket_id") int ticketId, @Field("value") int value);

    @FormUrlEncoded
    @POST("set_ticket_access_clarified")
    Call<UpdateResult> setAccessClarified(@Field("ticket_id") int ticketId, @Field("value") int value);

    /**
     * The three closure calls share ticket_id, date_time and title and differ in their text
     * fields: description; how_repaired and spare_parts; or workaround, final_solution and
     * spare_parts. Null texts are left out of the form.
     */
    @FormUrlEncoded
    @POST("set_ticket_not_resolved")
    Call<UpdateResult> setTicketNotResolved(@Field("ticket_id") int ticketId, @Field("date_time") String dateTime, @Field("title") String title, @Field("description") String description);

    @FormUrlEncoded
    @POST("set_ticket_resolved")
    Call<UpdateResult> setTicketResolved(@Field("ticket_id") int ticketId, @Field("date_time") String dateTime, @Field("title") String title, @Field("how_repaired") String howRepaired, @Field("spare_parts") String spareParts);

    @FormUrlEncoded
    @POST("set_ticket_workaround")
    Call<UpdateResult> setTicketWorkaround(@Field("ticket_id") int ticketId, @Field("date_time") String dateTime, @Field("title") String title, @Field("workaround") String workaround, @Field("final_solution") String finalSolution, @Field("spare_parts") String spareParts);
}
