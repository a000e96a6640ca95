/*
 * Retrofit interface for everything read or changed on one maintenance, nearly always addressed by
 * maintenance_id. Gson parses the answers into app.model types, with two exceptions: getInfo comes
 * back as text through Scalars, and the Response<Void> calls have their body discarded by
 * ApiClient. Uploads send their text and number parts as plain text, with the file as the last
 * part.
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
import app.model.AccessStatus;
import app.model.Checklist;
import app.model.Comment;
import app.model.CommentTemplate;
import app.model.ContactInfo;
import app.model.DocumentResponse;
import app.model.EventGroup;
import app.model.HistoryDocument;
import app.model.Maintenance;
import app.model.MgaCount;
import app.model.OnlineFoto;
import app.model.TicketHistoryItem;
import app.model.UpdateResult;

/**
 * Maintenances (Wartungen): details, checklists, documents, photos, comments, requests.
 * Readers are GET get_..., writers form-encoded POST, uploads multipart POST.
 */
public interface MaintenanceApi {

    /**
     * Gson builds the full Maintenance from this answer; the reads below fetch its parts one at a
     * time.
     */
    @GET("get_maintenance")
    Call<Maintenance> getMaintenance(@Query("maintenance_id") int maintenanceId);

    @GET("get_maintenance_contact_person")
    Call<ContactInfo> getMaintenanceContactPerson(@Query("maintenance_id") int maintenanceId);

    /**
     * The status values come back in the same title, subtitle and status shape as a ticket's
     * timeline.
     */
    @GET("get_maintenance_status_values")
    Call<ArrayList<TicketHistoryItem>> getMaintenanceStatusValues(@Query("maintenance_id") int maintenanceId);

    @GET("get_maintenance_access_status")
    Call<AccessStatus> getAccessStatus(@Query("maintenance_id") int maintenanceId);

    @GET("get_maintenance_mga_count")
    Call<MgaCount> getMgaCount(@Query("maintenance_id") int maintenanceId);

    @GET("get_maintenance_mga")
    Call<ArrayList<EventGroup>> getMaintenanceMga(@Query("maintenance_id") int maintenanceId);

    // Plain text: the priority hint for a new defect ticket
    @GET("get_mga_info")
    Call<String> getInfo();

    // JSON array of checklist items
    @POST("set_checklist_items")
    Call<UpdateResult> postJson(@Query("maintenance_id") int maintenanceId, @Body RequestBody items);

    /**
     * Only item_id is sent; the maintenance is not part of this request.
     */
    @FormUrlEncoded
    @POST("delete_checklist_item")
    Call<UpdateResult> deleteItem(@Field("item_id") int itemId);

    /**
     * With an id, this lists the maintenance's own checklists; the overload without parameters
     * reads the templates instead.
     */
    @GET("get_checklists")
    Call<ArrayList<Checklist>> getChecklists(@Query("maintenance_id") int maintenanceId);

    // The templates a checklist can be made from
    @GET("get_checklist_templates")
    Call<ArrayList<Checklist>> getChecklists();

    // JSON array of the chosen template groups
    @POST("create_checklist")
    Call<Checklist> createChecklist(@Query("maintenance_id") int maintenanceId, @Body RequestBody checklist);

    /**
     * Both maintenance_id and checklist_id are sent, and the answer body is discarded.
     */
    @FormUrlEncoded
    @POST("delete_checklist")
    Call<Response<Void>> deleteChecklist(@Field("maintenance_id") int maintenanceId, @Field("checklist_id") int checklistId);

    /**
     * Entries are HistoryDocument, the same type ChecklistAttachmentApi.getAttachment answers
     * with.
     */
    @GET("get_maintenance_files")
    Call<ArrayList<HistoryDocument>> getMaintenanceFiles(@Query("maintenance_id") int maintenanceId);

    /**
     * visibility goes as a number and note as text; Retrofit drops a null part from the multipart
     * body.
     */
    @Multipart
    @POST("upload_maintenance_file")
    Call<DocumentResponse> uploadMaintenanceFile(@Part("file_name") String fileName, @Part("maintenance_id") int maintenanceId, @Part("visibility") int visibility, @Part("note") String note, @Part MultipartBody.Part file);

    /**
     * The file is named by file_id together with its maintenance_id.
     */
    @FormUrlEncoded
    @POST("delete_maintenance_file")
    Call<Object> deleteMaintenanceDocument(@Field("maintenance_id") int maintenanceId, @Field("file_id") int fileId);

    @GET("get_maintenance_images")
    Call<ArrayList<OnlineFoto>> getMaintenanceImages(@Query("maintenance_id") int maintenanceId);

    @Multipart
    @POST("upload_maintenance_image")
    Call<DocumentResponse> uploadImage(@Part("file_name") String fileName, @Part("maintenance_id") int maintenanceId, @Part("visibility") int visibility, @Part("note") String note, @Part MultipartBody.Part file);

    /**
     * Same endpoint and parts as uploadImage, so both names produce identical requests.
     */
    @Multipart
    @POST("upload_maintenance_image")
    Call<DocumentResponse> uploadFile(@Part("file_name") String fileName, @Part("maintenance_id") int maintenanceId, @Part("visibility") int visibility, @Part("note") String note, @Part MultipartBody.Part file);

    /**
     * Works like deleteMaintenanceDocument, with image_id in place of file_id.
     */
    @FormUrlEncoded
    @POST("delete_maintenance_image")
    Call<Object> deleteImage(@Field("maintenance_id") int maintenanceId, @Field("image_id") int imageId);

    @GET("get_maintenance_comments")
    Call<ArrayList<Comment>> getMaintenanceComments(@Query("maintenance_id") int maintenanceId);

    /**
     * The subjects offered here are sent back by setComment as free text, not as an id.
     */
    @GET("get_maintenance_comment_subjects")
    Call<ArrayList<CommentTemplate>> getCommentSubjects(@Query("maintenance_id") int maintenanceId);

    /**
     * Sends the subject, the comment and a numeric visibility; the answer body is discarded, so
     * only the status code tells the outcome.
     */
    @FormUrlEncoded
    @POST("set_maintenance_comment")
    Call<Response<Void>> setComment(@Field("maintenance_id") int maintenanceId, @Field("subject") String subject, @Field("comment") String comment, @Field("visibility") int visibility);

    /**
     * dateTime goes as a string exactly as the caller formats it, together with the comment.
     */
    @FormUrlEncoded
    @POST("request_maintenance_appointment")
    Call<Response<Void>> requestMaintenanceAppointment(@Field("maintenance_id") int maintenanceId, @Field("comment") String comment, @Field("date_time") String dateTime);

    /**
     * Sends a numeric title_id and free text; only the status code tells the outcome.
     */
    @FormUrlEncoded
    @POST("reject_maintenance")
    Call<Response<Void>> rejectMaintenance(@Field("maintenance_id") int maintenanceId, @Field("title_id") int titleId, @Field("text") String text);
}
