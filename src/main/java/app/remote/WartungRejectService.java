/*
 * Retrofit interface for a maintenance's files and comments, all keyed by maintenance_id. Lists
 * are GETs mapped onto typed lists; the upload is multipart.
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
import app.model.Comment;
import app.model.DocumentResponse;
import app.model.HistoryDocument;

/**
 * Documents and comments of a maintenance (the same endpoints as MaintenanceApi).
 */
public interface WartungRejectService {

    @GET("get_maintenance_files")
    Call<ArrayList<HistoryDocument>> getWartungFiles(@Query("maintenance_id") int maintenanceId);

    /**
     * Named parts file_name, maintenance_id, visibility and note go beside the unnamed file part,
     * which must be a MultipartBody.Part built with its own name.
     */
    @Multipart
    @POST("upload_maintenance_file")
    Call<DocumentResponse> uploadWartungFile(@Part("file_name") String fileName, @Part("maintenance_id") int maintenanceId, @Part("visibility") int visibility, @Part("note") String note, @Part MultipartBody.Part file);

    /**
     * Replies with the same Comment type as the ticket comments.
     */
    @GET("get_maintenance_comments")
    Call<ArrayList<Comment>> getWartungComments(@Query("maintenance_id") int maintenanceId);
}
