/*
 * Retrofit interface with one form-encoded POST; each @Field parameter becomes the form key named
 * in its annotation.
 */
package app.remote;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Saves the texts of one access description (Zufahrtsbeschreibung) of a site, as edited on the
 * site step.
 */
public interface SiteAccessApi {

    @FormUrlEncoded
    @POST("set_site_access_description")
    Call<Object> save(@Field("id") int id, @Field("directions") String directions, @Field("notes") String notes,
                      @Field("key_safe") String keySafe, @Field("access") String access,
                      @Field("access_road") String accessRoad, @Field("contact") String contact,
                      @Field("intern_comment") String internComment);
}
