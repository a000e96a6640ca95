/*
 * Retrofit interface with one form post for tickets and one for maintenances. Both send the
 * explanation as text. ApiClient's empty-body converter throws away their answer body, so only the
 * status code tells whether the post succeeded.
 */
package app.remote;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Reports that no fault was found for a ticket or maintenance.
 */
public interface KeinFehlerApi {

    @FormUrlEncoded
    @POST("set_ticket_no_fault")
    Call<Response<Void>> setTicketNoFault(@Field("ticket_id") int ticketId, @Field("text") String text);

    @FormUrlEncoded
    @POST("set_maintenance_no_fault")
    Call<Response<Void>> setMaintenanceNoFault(@Field("maintenance_id") int maintenanceId, @Field("text") String text);
}
