/*
 * Retrofit interface whose three calls share attachment ids. The upload is multipart, the lookup a
 * query and the removal a form post.
 */
package app.remote;

import app.model.DocumentResponse;
import app.model.HistoryDocument;
import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Attachments of checklist items: a file uploaded for the maintenance is answered with its number,
 * by which it is read (its link) and deleted.
 */
public interface ChecklistAttachmentApi {

    /**
     * Scalars, registered before Gson in ApiClient, sends file_name and maintenance_id as
     * plain-text parts, so the name arrives without JSON quotes.
     */
    @Multipart
    @POST("upload_checklist_attachment")
    Call<DocumentResponse> uploadAttachment(@Part("file_name") String fileName, @Part("maintenance_id") int maintenanceId, @Part MultipartBody.Part file);

    @GET("get_checklist_attachment")
    Call<HistoryDocument> getAttachment(@Query("attachment_id") int attachmentId);

    /**
     * Object lets Gson accept whatever JSON the server answers with.
     */
    @FormUrlEncoded
    @POST("delete_checklist_attachment")
    Call<Object> deleteAttachment(@Field("attachment_id") int attachmentId);
}
