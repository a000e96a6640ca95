/*
 * Retrofit interface that lists notifications, counts the unread ones, and marks or removes them
 * by notification_id. The write calls are typed Response<Void>, and ApiClient's converter throws
 * their body away, so callers check the status code.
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
import app.model.Notification;
import app.model.UnreadCountResponse;

/**
 * Notifications of the user.
 */
public interface NotificationApi {

    @GET("get_notifications")
    Call<ArrayList<Notification>> getAll();

    @GET("get_unread_notification_count")
    Call<UnreadCountResponse> unreadCount();

    @FormUrlEncoded
    @POST("set_notification_seen")
    Call<Response<Void>> markAsSeen(@Field("notification_id") int notificationId);

    /**
     * delete and deleteNotification post the same form to the same endpoint.
     */
    @FormUrlEncoded
    @POST("delete_notification")
    Call<Response<Void>> delete(@Field("notification_id") int notificationId);

    @FormUrlEncoded
    @POST("delete_notification")
    Call<Response<Void>> deleteNotification(@Field("notification_id") int notificationId);

    /**
     * There is no form annotation and no parameter, so Retrofit sends this POST with an empty
     * body.
     */
    @POST("delete_all_notifications")
    Call<Response<Void>> deleteAll();
}
