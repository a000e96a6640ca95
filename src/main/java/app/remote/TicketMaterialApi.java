/*
 * Retrofit interface with one form-encoded POST that sets a ticket's material-complete flag and
 * reads back an UpdateResult.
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
import app.model.UpdateResult;

/**
 * Whether the material of a ticket is complete.
 */
public interface TicketMaterialApi {

    /**
     * value goes out as an int, not a boolean, so the form carries a number; ticket_id selects the
     * ticket.
     */
    @FormUrlEncoded
    @POST("set_material_complete")
    Call<UpdateResult> setMaterialComplete(@Field("ticket_id") int ticketId, @Field("value") int value);
}
