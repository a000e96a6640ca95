/*
 * Retrofit interface for the per-ticket calls; every method returns an unexecuted Call that the
 * caller runs with execute() or enqueue(). Overloads and pairs on one endpoint differ only in the
 * keys they send. Ids are ints except site ids, which go out as strings, and null String values
 * are left out of queries and forms.
 */
package app.remote;

import java.util.ArrayList;

import com.google.gson.JsonObject;

import app.model.Alarm;
import app.model.BlockerInfo;
import app.model.BlockerVisibility;
import app.model.Comment;
import app.model.CommentTemplate;
import app.model.Completion;
import app.model.ContactInfo;
import app.model.DocumentResponse;
import app.model.EventGroup;
import app.model.HistoryDocument;
import app.model.ImageList;
import app.model.LinkedTicketResponse;
import app.model.MgaCount;
import app.model.MgaTicket;
import app.model.OnlineFoto;
import app.model.ReasonVisibility;
import app.model.ReloadFlag;
import app.model.Site;
import app.model.Ticket;
import app.model.Ticket2;
import app.model.TicketHistoryItem;
import app.model.UpdateResult;
import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Tickets: lists, details, closure, site, documents, photos, comments and defect tickets.
 * Readers are GET get_..., writers form-encoded POST, uploads multipart POST.
 */
public interface TicketService {

    /**
     * Without eta the query key is absent; the overload below adds it.
     */
    @GET("get_my_tickets")
    Call<ArrayList<Ticket2>> getMyTicket();

    @GET("get_my_tickets")
    Call<ArrayList<Ticket2>> getMyTicket(@Query("eta") int eta);

    /**
     * count is sent as a query value; the reply is a Ticket2 list, like the my-tickets calls.
     */
    @GET("get_ticket_history")
    Call<ArrayList<Ticket2>> getTicketsHistory(@Query("count") int count);

    @GET("get_ticket_history")
    Call<ArrayList<Ticket2>> getTicketsHistoryByType(@Query("count") int count, @Query("technician") int technician);

    /**
     * Returns app.model.Ticket, not the app.remote.Ticket list card nor Ticket2.
     */
    @GET("get_ticket")
    Call<Ticket> getTicket(@Query("ticket_id") int ticketId);

    /**
     * Looks up by the number as a string; the id comes back inside LinkedTicketResponse for use
     * with the int-keyed calls here.
     */
    @GET("get_ticket_id_from_number")
    Call<LinkedTicketResponse> getTicketIdFromNumber(@Query("number") String number);

    @GET("get_ticket_contact_person")
    Call<ContactInfo> getTicketContactPerson(@Query("ticket_id") int ticketId);

    @GET("get_ticket_alarms")
    Call<ArrayList<Alarm>> getAlarms(@Query("ticket_id") int ticketId);

    @GET("get_ticket_status_values")
    Call<ArrayList<TicketHistoryItem>> getTicketStatusValues(@Query("ticket_id") int ticketId);

    @GET("get_ticket_reload")
    Call<ReloadFlag> reloadTicket(@Query("ticket_id") int ticketId);

    /**
     * Sends both reason_id and the free reason text; a null reason is omitted from the form.
     */
    @FormUrlEncoded
    @POST("set_reason_for_delay")
    Call<UpdateResult> setReasonForDelay(@Field("ticket_id") int ticketId, @Field("reason_id") int reasonId, @Field("reason") String reason);

    /**
     * Pairs with setReasonForDelay: this reads a ReasonVisibility for the ticket, and the next
     * call reads the choices as a raw JsonObject.
     */
    @GET("get_show_reason_for_delay")
    Call<ReasonVisibility> showReasonForDelay(@Query("ticket_id") int ticketId);

    @GET("get_reasons_for_delay")
    Call<JsonObject> getReasonsForDelay(@Query("ticket_id") int ticketId);

    @GET("get_ticket_mga_count")
    Call<MgaCount> getTicketMgaCount(@Query("ticket_id") int ticketId);

    /**
     * The two booleans go into the form as the text true or false.
     */
    @FormUrlEncoded
    @POST("set_ticket_final_answer_questions")
    Call<UpdateResult> setTicketFinalAnswerQuestions(@Field("ticket_id") int ticketId, @Field("answer_1") boolean answer1, @Field("answer_2") boolean answer2);

    /**
     * value_type is an int sent beside the String value; a null value leaves only value_type in
     * the form.
     */
    @FormUrlEncoded
    @POST("set_ticket_material_provided_by")
    Call<UpdateResult> setTicketMaterialProvidedBy(@Field("ticket_id") int ticketId, @Field("value_type") int valueType, @Field("value") String value);

    @FormUrlEncoded
    @POST("set_ticket_missing_spare_parts")
    Call<UpdateResult> setTicketMissingSpareParts(@Field("ticket_id") int ticketId, @Field("text") String text);

    /**
     * The fixed-date blocker uses the same get/show/set pattern as the delay reason, but its
     * writer replies with Completion, not UpdateResult.
     */
    @GET("get_fixed_date_blocker")
    Call<BlockerInfo> getFixedDateBlocker(@Query("ticket_id") int ticketId);

    @GET("get_show_fixed_date_blocker")
    Call<BlockerVisibility> showFixedDateBlocker(@Query("ticket_id") int ticketId);

    @FormUrlEncoded
    @POST("set_fixed_date_blocker")
    Call<Completion> setFixedDateBlocker(@Field("ticket_id") int ticketId, @Field("blocker") int blocker);

    /**
     * date_time is passed through as a preformatted String; no date conversion happens here.
     */
    @FormUrlEncoded
    @POST("request_ticket_assignment")
    Call<Response<Void>> requestTicketAssignment(@Field("ticket_id") int ticketId, @Field("comment") String comment, @Field("date_time") String dateTime);

    // path: "reject_ticket"
    @FormUrlEncoded
    @POST("{path}")
    Call<Response<Void>> rejectTicket(@Path("path") String path, @Field("ticket_id") int ticketId, @Field("title_id") int titleId, @Field("text") String text);

    // path: "set_ticket_prevention"
    @FormUrlEncoded
    @POST("{path}")
    Call<Response<Void>> submitToPath(@Path("path") String path, @Field("ticket_id") int ticketId, @Field("title_id") int titleId, @Field("text") String text);

    @FormUrlEncoded
    @POST("set_sla_comment")
    Call<Response<Void>> setSlaComment(@Field("ticket_id") int ticketId, @Field("text") String text);

    /**
     * site_id is a String, unlike the int ticket ids, and level is sent with it; the images call
     * below takes the same pair.
     */
    @GET("get_site_details")
    Call<Site> getSiteDetails(@Query("site_id") String siteId, @Query("level") int level);

    @GET("get_site_images")
    Call<ImageList> getSiteImages(@Query("site_id") String siteId, @Query("level") int level);

    /**
     * Files and images each have list, upload and delete calls; deletes identify the item by its
     * own id together with ticket_id.
     */
    @GET("get_ticket_files")
    Call<ArrayList<HistoryDocument>> getTicketFiles(@Query("ticket_id") int ticketId);

    @Multipart
    @POST("upload_ticket_file")
    Call<DocumentResponse> uploadTicketFile(@Part("file_name") String fileName, @Part("ticket_id") int ticketId, @Part("visibility") int visibility, @Part("note") String note, @Part MultipartBody.Part file);

    @FormUrlEncoded
    @POST("delete_ticket_file")
    Call<Object> deleteTicketDocument(@Field("ticket_id") int ticketId, @Field("file_id") int fileId);

    @GET("get_ticket_images")
    Call<ArrayList<OnlineFoto>> getTicketImages(@Query("ticket_id") int ticketId);

    /**
     * Same part layout as uploadTicketFile, sent to the image endpoint.
     */
    @Multipart
    @POST("upload_ticket_image")
    Call<DocumentResponse> uploadTicketImage(@Part("file_name") String fileName, @Part("ticket_id") int ticketId, @Part("visibility") int visibility, @Part("note") String note, @Part MultipartBody.Part file);

    @FormUrlEncoded
    @POST("delete_ticket_image")
    Call<Object> deleteTicketImage(@Field("ticket_id") int ticketId, @Field("image_id") int imageId);

    @GET("get_ticket_comments")
    Call<ArrayList<Comment>> getTicketComments(@Query("ticket_id") int ticketId);

    @GET("get_ticket_comment_subjects")
    Call<ArrayList<CommentTemplate>> getTicketCommentSubjects(@Query("ticket_id") int ticketId);

    /**
     * Posts the subject text and subject_id together with the comment and an int visibility.
     */
    @FormUrlEncoded
    @POST("set_ticket_comment")
    Call<Response<Void>> setTicketComment(@Field("ticket_id") int ticketId, @Field("subject") String subject, @Field("comment") String comment, @Field("visibility") int visibility, @Field("subject_id") int subjectId);

    /**
     * Call-log variant: instead of a comment body it sends date_time, contact_name and two int
     * answers, customer_reached and appointment_ok.
     */
    @FormUrlEncoded
    @POST("set_ticket_comment_with_timestamp")
    Call<Response<Void>> setTicketCommentWithTimestamp(@Field("ticket_id") int ticketId, @Field("subject") String subject, @Field("date_time") String dateTime, @Field("contact_name") String contactName, @Field("customer_reached") int customerReached, @Field("appointment_ok") int appointmentOk, @Field("visibility") int visibility, @Field("subject_id") int subjectId);

    /**
     * The ticket's defect tickets come back grouped as EventGroup entries; the details of one are
     * read by mga_id below.
     */
    @GET("get_ticket_mga")
    Call<ArrayList<EventGroup>> getTicketMga(@Query("ticket_id") int ticketId);

    @GET("get_mga_details")
    Call<MgaTicket> getTicketMgaDetails(@Query("mga_id") int mgaId);

    @FormUrlEncoded
    @POST("update_mga_severity_level")
    Call<UpdateResult> updateMgaSeverityLevel(@Field("mga_id") int mgaId, @Field("severity_level") int severityLevel, @Field("comment") String comment);
}
