/*
 * Builds one shared Retrofit client on first request and exposes the remote service's endpoints
 * through it, as plain GET calls and form-encoded POST calls. Gson turns each JSON reply into the
 * response class named in the method. Callers get the interface from getClient, then call a method
 * to get a Call that they run separately. The underlying OkHttp client logs requests, and the base
 * URL comes from a system property with a built-in fallback.
 */
package com.quavabex.maps.webservices;

import com.quavabex.maps.requestresponse.ApplyRefCodeRequestResponse;
import com.quavabex.maps.requestresponse.CheckDeviceRequestResponse;
import com.quavabex.maps.requestresponse.DashboardRequestResponse;
import com.quavabex.maps.requestresponse.ExpiryDateRequestResponse;
import com.quavabex.maps.requestresponse.GPSImageRequestResponse;
import com.quavabex.maps.requestresponse.GetNotificationRequestResponse;
import com.quavabex.maps.requestresponse.GetQuestionsRequestResponse;
import com.quavabex.maps.requestresponse.ImageTypeRequestResponse;
import com.quavabex.maps.requestresponse.ImagesRequestResponse;
import com.quavabex.maps.requestresponse.LocationRequestResponse;
import com.quavabex.maps.requestresponse.PurchaseTokenRequestResponse;
import com.quavabex.maps.requestresponse.RegionRequestResponse;
import com.quavabex.maps.requestresponse.SendTokenRequestResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public class WebServiceCaller {

    /**
     * Null until the first getClient call, then reused, so the logging, Gson and base-URL settings
     * are fixed by that first call.
     */
    private static WebServiceApiInterface webApiInterface;

    public static WebServiceApiInterface getClient() {

        if (webApiInterface == null) {

            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            // Request bodies carry device ids, e-mails and tokens, so only the request line is logged
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
            OkHttpClient okclient = new OkHttpClient.Builder()
                    .addInterceptor(logging)
                    .build();

            // Applies only to java.util.Date fields in responses; the trailing Z expects a numeric
            // offset such as +0530, so other zone forms fail to parse.
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
            // The system property is read once, at first build, so later changes to it have no
            // effect; Retrofit rejects a base URL that does not end in '/', and the relative paths
            // below are appended after it.
            Retrofit client = new Retrofit.Builder()
                    .baseUrl(System.getProperty("maps.ws.base", "https://api.service.example/ws/"))
                    .client(okclient)
                    .addConverterFactory(
                            GsonConverterFactory.create(gson))
                    .build();

            // Returns a proxy whose methods only build Call objects; nothing is sent until a Call
            // is executed or enqueued, and each Call can run once.
            webApiInterface = client.create(WebServiceApiInterface.class);
        }

        return webApiInterface;

    }

    public interface WebServiceApiInterface
    {
        @FormUrlEncoded
        @POST("checkdevice")
        Call<CheckDeviceRequestResponse> checkDevice(@Field("deviceid") String deviceId);

        @FormUrlEncoded
        @POST("expirydate")
        Call<ExpiryDateRequestResponse> expirydate(@Field("deviceid") String deviceid);


        @FormUrlEncoded
        @POST("purchasedtoken")
        Call<PurchaseTokenRequestResponse> purchasedtoken(@Field("deviceid") String deviceid);

        @FormUrlEncoded
        @POST("sendtoken")
        Call<SendTokenRequestResponse> sendtoken(@Field("deviceid") String deviceid, @Field("email") String email);

        @FormUrlEncoded
        @POST("applyrefcode")
        Call<ApplyRefCodeRequestResponse> applyrefcode(@Field("deviceid") String deviceid, @Field("token") String token);

        /**
         * Sends the same two fields and reuses the applyrefcode response type; only the path
         * differs.
         */
        @FormUrlEncoded
        @POST("applypurchasedtoken")
        Call<ApplyRefCodeRequestResponse> applypurchasedtoken(@Field("deviceid") String deviceid, @Field("token") String token);

        @GET("getquestions")
        Call<GetQuestionsRequestResponse> getquestions();

        /**
         * Each of the four ids goes in its own numbered field.
         */
        @FormUrlEncoded
        @POST("dashboard")
        Call<DashboardRequestResponse> getDashboard(@Field("imageid1") String imageid1, @Field("imageid2") String imageid2, @Field("imageid3") String imageid3, @Field("imageid4") String imageid4);


        @FormUrlEncoded
        @POST("getimagetype")
        Call<ImageTypeRequestResponse> getImageType(@Field("locationid") String locationid);

        /**
         * Trial methods match their non-trial counterparts in parameters and response type,
         * differing only in path.
         */
        @FormUrlEncoded
        @POST("gettrialimagetype")
        Call<ImageTypeRequestResponse> getTrialImageType(@Field("locationid") String locationid);

        @GET("getregion")
        Call<RegionRequestResponse> getRegion();

        @GET("gettrialregion")
        Call<RegionRequestResponse> getTrialRegion();


        @FormUrlEncoded
        @POST("getlocation")
        Call<LocationRequestResponse> getLocation(@Field("regionid") String regionid);

        @FormUrlEncoded
        @POST("gettriallocation")
        Call<LocationRequestResponse> getTrialLocation(@Field("regionid") String regionid);

        @FormUrlEncoded
        @POST("getnotification")
        Call<GetNotificationRequestResponse> getnotification(@Field("id") String id);

        @FormUrlEncoded
        @POST("getimages")
        Call<ImagesRequestResponse> getimages(@Field("imageid") String imageid, @Field("usertype") String usertype, @Field("hour") String hour);


        @FormUrlEncoded
        @POST("getgpsimage")
        Call<GPSImageRequestResponse> getGPSImage(@Field("country") String country);
    }

}
