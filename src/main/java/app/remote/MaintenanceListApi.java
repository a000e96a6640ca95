/*
 * Retrofit interface with two parameterless GETs that Gson parses into lists of MaintenancePlan.
 * Neither call takes an id; only the Authorization header the client adds goes with them.
 */
package app.remote;

import java.util.ArrayList;

import app.model.MaintenancePlan;
import retrofit2.Call;
import retrofit2.http.GET;

/**
 * Maintenance lists of the signed-in technician, grouped per planned calendar week: the open ones
 * for the maintenance tab and the finished ones for the history tab.
 */
public interface MaintenanceListApi {

    @GET("get_my_maintenances")
    Call<ArrayList<MaintenancePlan>> getMaintenances();

    @GET("get_maintenance_history")
    Call<ArrayList<MaintenancePlan>> getMaintenanceHistory();
}
