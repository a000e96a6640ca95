/*
 * Retrofit interface for the sign-me steps: reading the user's status and the country list,
 * sending the registration form, getting the verification address, and starting and following the
 * signing of one report. Calls typed Object keep the answer as a generic Gson value.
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

/**
 * Sign-me: registration, identity verification and signing of reports.
 */
public interface SignMeApi {

    @GET("get_signme_status")
    Call<SignMeStatus> getSigningStatus();

    @GET("get_signme_country_codes")
    Call<ArrayList<CountryCode>> getCountryCodes();

    /**
     * All twelve values are strings sent as form fields; Retrofit omits a null one rather than
     * sending it empty.
     */
    @FormUrlEncoded
    @POST("signme_registration")
    Call<Object> registration(@Field("first_name") String firstName, @Field("last_name") String lastName, @Field("title") String title, @Field("birth_date") String birthDate, @Field("birth_place") String birthPlace, @Field("street") String street, @Field("zip") String zip, @Field("city") String city, @Field("country_code") String countryCode, @Field("tax_country_code") String taxCountryCode, @Field("mobile") String mobile, @Field("password") String password);

    @GET("get_signme_verification_url")
    Call<SigningUrl> getVerificationUrl();

    /**
     * A POST with no parameters, so Retrofit sends an empty body.
     */
    @POST("start_signme_verification")
    Call<Object> startVerification();

    /**
     * startSigning and getSigningUrl take the same report_id; the SigningUrl answer can still be
     * blank before the server has an address.
     */
    @FormUrlEncoded
    @POST("start_signing")
    Call<Object> startSigning(@Field("report_id") int reportId);

    @GET("get_signing_url")
    Call<SigningUrl> getSigningUrl(@Query("report_id") int reportId);
}
