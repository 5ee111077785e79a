/*
 * A Retrofit service interface that declares the backend's REST endpoints. Each method returns an
 * unexecuted Call, which the caller runs with execute or enqueue. The relative paths resolve
 * against the Retrofit instance's base URL. Chart data is reached in order: regions, then
 * countries of a region, then charts of a country, then images or credentials of one chart by its
 * code.
 */
package com.quavabex.maps.business;

import com.quavabex.maps.entities.ChartImagesModel;
import com.quavabex.maps.entities.ChartTypesModel;
import com.quavabex.maps.entities.CountryModel;
import com.quavabex.maps.entities.CredentialsModel;
import com.quavabex.maps.entities.DashboardModel;
import com.quavabex.maps.entities.EnforceUpdateModel;
import com.quavabex.maps.entities.LaunchModel;
import com.quavabex.maps.entities.ReceiptModel;
import com.quavabex.maps.entities.RecoverPasswordRequest;
import com.quavabex.maps.entities.RegionModel;
import com.quavabex.maps.entities.ResetPasswordResponse;
import com.quavabex.maps.entities.UserRequest;
import com.quavabex.maps.entities.UserResponse;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface APIs {
    /**
     * This is the same endpoint and query as getDashboardImages(String); only the method name
     * differs.
     */
    @GET("charts/dashboard_covers")
    Call<ArrayList<DashboardModel>> getGuestDashboardImages(@Query("codes") String chartCodes);

    @GET("information/launch")
    Call<LaunchModel> checkLaunchStatus();

    @GET("charts/dashboard_covers")
    Call<ArrayList<DashboardModel>> getDashboardImages(@Query("codes") String chartCodes);

    /**
     * This overload sends no codes and calls a different, per-user path.
     */
    @GET("charts/user_dashboard_covers")
    Call<ArrayList<DashboardModel>> getDashboardImages();

    @GET("regions")
    Call<ArrayList<RegionModel>> getRegions();

    /**
     * The trailing slash is part of the request URL, unlike the sibling paths.
     */
    @GET("regions/{id}/countries/")
    Call<ArrayList<CountryModel>> getCountries(@Path("id") String regionID);

    @GET("regions/{region_id}/countries/{country_id}/charts")
    Call<ArrayList<ChartTypesModel>> getCharts(@Path("region_id") String regionID, @Path("country_id") String countryID);

    @GET("regions/{region_id}/countries/{country_id}/charts/{id}")
    Call<ChartImagesModel> getImages(@Path("region_id") String regionID, @Path("country_id") String countryID, @Path("id") String chartCode, @Query("hours") String hours);

    /**
     * The order travels as a query parameter on the PUT; no request body is sent.
     */
    @PUT("users/{id}/charts_order")
    Call<String> chartsOrder(@Path("id") String userId, @Query("charts_order") String chartsOrder);

    /**
     * The no-cache header makes caches revalidate, so credentials are fetched fresh each time.
     */
    @GET("regions/{region_id}/countries/{country_id}/charts/{id}/credentials")
    @Headers("Cache-Control: no-cache")
    Call<CredentialsModel> getCredentials(@Path("region_id") String regionID, @Path("country_id") String countryID, @Path("id") String chartCode);

    @PUT("auth/password")
    Call<String> recoverPassword(@Body RecoverPasswordRequest recoverPasswordRequest);

    @PUT("users/{id}/android_receipt")
    Call<Object> sendAndroidReceipt(@Path("id") String userId, @Body ReceiptModel receipt);

    @POST("auth/sign_in")
    Call<UserResponse> signIn(@Body UserRequest userRequest);

    @POST("auth")
    Call<UserResponse> registerUser(@Body UserRequest userRequest);

    /**
     * The email travels in the URL query of a GET. recoverPassword above sends its data in a PUT
     * body instead.
     */
    @GET("users/reset_password")
    Call<ResetPasswordResponse> resetPassword(@Query("email") String email);

    /**
     * Retrofit URL-encodes the version name before inserting it as a path segment.
     */
    @GET("enforce/action/{version}")
    Call<EnforceUpdateModel> checkForUpdates(@Path("version") String appVersionName);

    @GET("users/{id}/profile")
    Call<UserResponse> getUserProfile(@Path("id") String userId);
}
