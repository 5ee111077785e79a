/*
 * Wraps the app's REST calls and the session state that is kept in SharedPreferences. Most network
 * methods build a Retrofit call through RetrofitClient, log its URL and enqueue it. They report
 * back by posting a Message to one of two Handlers supplied by the caller. The success Handler
 * gets the parsed body in a Bundle keyed by the model's class name. The failure Handler gets an
 * "ERROR" string, or an empty message whose what is 1. Sign-in writes tokens, the user id, the
 * credentials and the subscription dates to preferences. getUserInfo, isUserSubscribed,
 * isLoggedInUser and signOut read or clear those same keys. The dashboard calls replace the rows
 * held by DashboardManager, and signOut first pushes any changes still marked by the SYNC_CARDS
 * and SYNC_RECEIPT flags.
 */
package com.quavabex.maps.business;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.quavabex.maps.R;
import com.quavabex.maps.business.databaseManagers.DashboardManager;
import com.quavabex.maps.business.databaseManagers.UserManager;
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
import com.quavabex.maps.helpers.ActivityHelper;
import com.quavabex.maps.helpers.LoggerHelper;
import com.quavabex.maps.helpers.NetworkHelper;
import com.quavabex.maps.helpers.SharedPreferencesHelper;
import com.quavabex.maps.ui.activities.LoginActivity;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * The instance carries no state of its own beyond handing out the database managers; the network
 * and session helpers are all static and need no instance.
 */
public class BusinessManager {
    /**
     * Shared instance, left null until the first getInstance call creates it.
     */
    private static BusinessManager businessManagers;

    /**
     * Returns the shared instance, building it on the first call and reusing it on every later
     * one.
     */
    public static BusinessManager getInstance() {
        if (businessManagers == null)
            businessManagers = new BusinessManager();
        return businessManagers;
    }

    /**
     * Builds a new UserManager on each call, so two calls give two separate managers.
     */
    public UserManager getUserManager() throws Exception {
        return new UserManager();
    }

    /**
     * Builds a new DashboardManager on each call; the dashboard methods below call this inside
     * their loops, getting a fresh manager for each row they write.
     */
    public DashboardManager getDashboardManager() throws Exception {
        return new DashboardManager();
    }

    /**
     * Fetches the region list. It follows the pattern most methods here share: a 2xx response
     * posts its body to success, a non-2xx response posts an empty what=1 message to failure, and
     * a transport error posts the Throwable's message under "ERROR".
     */
    public static void getRegionsWs(final Handler success, final Handler failure) {
        Call<ArrayList<RegionModel>> c = RetrofitClient.getClient().getRegions();
        // request() builds the OkHttp request from the call without sending it, so the URL can be
        // logged before enqueue.
        LoggerHelper.error("URL :" + c.request().url());
        c.enqueue(new Callback<ArrayList<RegionModel>>() {
            @Override
            public void onResponse(Call<ArrayList<RegionModel>> call, retrofit2.Response<ArrayList<RegionModel>> response) {
                // isSuccessful is true for codes 200 to 299; the ArrayList body is Serializable,
                // so it can travel in the Bundle under "RegionModel".
                if (response.isSuccessful()) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("RegionModel", response.body());
                    msg.setData(bundle);
                    success.sendMessage(msg);
                } else
                    failure.sendEmptyMessage(1);
            }

            @Override
            public void onFailure(Call<ArrayList<RegionModel>> call, Throwable t) {
                // Reached when no usable HTTP response exists, for example when the network is
                // down or the body cannot be converted; getMessage may be null, in which case
                // "ERROR" holds null.
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("ERROR", t.getMessage());
                msg.setData(bundle);
                failure.sendMessage(msg);
            }
        });
    }

    /**
     * Same flow as getRegionsWs, with the region id passed to the countries endpoint and the
     * result keyed "CountryModel".
     */
    public static void getCountriesWs(final String regionId, final Handler success, final Handler failure) {
        Call<ArrayList<CountryModel>> c = RetrofitClient.getClient().getCountries(regionId);
        // url() gives OkHttp's HttpUrl, and its url() turns it into a java.net.URL; both print the
        // same address.
        LoggerHelper.error("URL : " + c.request().url().url());

        c.enqueue(new Callback<ArrayList<CountryModel>>() {
            @Override
            public void onResponse(Call<ArrayList<CountryModel>> call, retrofit2.Response<ArrayList<CountryModel>> response) {
                if (response.isSuccessful()) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("CountryModel", response.body());
                    msg.setData(bundle);
                    success.sendMessage(msg);
                } else
                    failure.sendEmptyMessage(1);
            }

            @Override
            public void onFailure(Call<ArrayList<CountryModel>> call, Throwable t) {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("ERROR", t.getMessage());
                msg.setData(bundle);
                failure.sendMessage(msg);
            }
        });
    }

    /**
     * Same flow, filtered by both region and country ids, with the chart type list keyed
     * "ChartTypesModel".
     */
    public static void getChartsWs(final String regionId, final String countryId, final Handler success, final Handler failure) {
        Call<ArrayList<ChartTypesModel>> c = RetrofitClient.getClient().getCharts(regionId, countryId);
        LoggerHelper.error("URL :" + c.request().url());
        c.enqueue(new Callback<ArrayList<ChartTypesModel>>() {
            @Override
            public void onResponse(Call<ArrayList<ChartTypesModel>> call, retrofit2.Response<ArrayList<ChartTypesModel>> response) {
                if (response.isSuccessful()) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("ChartTypesModel", response.body());
                    msg.setData(bundle);
                    success.sendMessage(msg);
                } else
                    failure.sendEmptyMessage(1);
            }

            @Override
            public void onFailure(Call<ArrayList<ChartTypesModel>> call, Throwable t) {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("ERROR", t.getMessage());
                msg.setData(bundle);
                failure.sendMessage(msg);
            }
        });
    }

    /**
     * Registers a user. On a 2xx response the UserResponse goes to success; otherwise the error
     * body is parsed for a readable message before failure is called.
     */
    public static void registerUserWs(UserRequest userRequest, final Handler success, final Handler failure) {
        Call<UserResponse> c = RetrofitClient.getClient().registerUser(userRequest);
        LoggerHelper.error("URL :" + c.request().url());
        c.enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, retrofit2.Response<UserResponse> response) {
                if (response.isSuccessful()) {
                    LoggerHelper.error(response.toString());
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("UserResponse", response.body());
                    msg.setData(bundle);
                    success.sendMessage(msg);

                } else {
                    try {
                        Message msg = new Message();
                        // The error body is read as a whole string here; an OkHttp response body
                        // can be consumed only once, so every branch below works from this copy.
                        String error = response.errorBody().string();
                        Bundle b = new Bundle();
                        // The expected error shape is {"errors": {"email": [...], "password":
                        // [...]}}; an empty body skips parsing and falls back to the HTTP reason
                        // phrase.
                        if (error != null && !error.equals("")) {
                            JSONObject jObjError = new JSONObject(error);
                            JSONObject errors = jObjError.getJSONObject("errors");
                            JSONArray emailErrors = null;
                            JSONArray passwordErrors = null;

                            if (errors.has("email"))
                                emailErrors = errors.getJSONArray("email");
                            if (errors.has("password"))
                                passwordErrors = errors.getJSONArray("password");

                            // The first email message takes priority: with both arrays present,
                            // email ["taken"] and password ["too short"] give "taken". Password is
                            // used only when no email array exists, and the reason phrase is used
                            // when neither exists.
                            if (emailErrors != null && passwordErrors != null)
                                b.putString("ERROR", "" + emailErrors.get(0) + "");
                            else if (emailErrors != null)
                                b.putString("ERROR", "" + emailErrors.get(0) + "");
                            else if (passwordErrors != null)
                                b.putString("ERROR", "" + passwordErrors.get(0) + "");
                            else
                                b.putString("ERROR", "" + response.raw().message() + "");
                        } else {
                            LoggerHelper.error("Error code:" + response.raw().code());
                            LoggerHelper.error("Error: " + response.raw().message());
                            b.putString("ERROR", "" + response.raw().message() + "");
                        }
                        msg.setData(b);
                        failure.sendMessage(msg);
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        Message msg = new Message();
                        Bundle b = new Bundle();
                        b.putString("ERROR", "" + response.raw().message() + "");
                        msg.setData(b);
                        failure.sendMessage(msg);
                    }
                }
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                LoggerHelper.error(t.getMessage());
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("ERROR", t.getMessage());
                msg.setData(bundle);
                failure.sendMessage(msg);
            }
        });
    }

    /**
     * Signs in, and on a 2xx response stores the session in preferences before notifying success.
     * When syncFromList is true, the stored dashboard rows are dropped first.
     */
    public static void signInWs(final UserRequest userRequest, final boolean syncFromList, final Handler success, final Handler failure) {
        Call<UserResponse> c = RetrofitClient.getClient().signIn(userRequest);
        LoggerHelper.error("URL :" + c.request().url());
        c.enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, retrofit2.Response<UserResponse> response) {
                // Uses the application context, which the callback needs for preferences and
                // string resources because it has no Activity.
                Context context = MapsApplication.getAppInstance();
                LoggerHelper.error("CODE : " + response.code());
                if (response.isSuccessful()) {
                    LoggerHelper.error("Sign-in WS:" + response.body());
                    try {
                        // Deleting the rows is best effort: an exception is only printed, and the
                        // sign-in still completes.
                        if (syncFromList)
                            getInstance().getDashboardManager().deleteAllRecords();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // LOGGED_IN is what isLoggedInUser later reads.
                    SharedPreferencesHelper.putSharedPreferencesBoolean(context, "LOGGED_IN", true);
                    // The three auth headers are read from the response by the header names kept
                    // in string resources; a header the server did not send is stored as null.
                    SharedPreferencesHelper.putSharedPreferencesString(context, context.getString(R.string.header_access_token), response.headers().get(context.getString(R.string.header_access_token)));
                    SharedPreferencesHelper.putSharedPreferencesString(context, context.getString(R.string.header_client), response.headers().get(context.getString(R.string.header_client)));
                    SharedPreferencesHelper.putSharedPreferencesString(context, context.getString(R.string.header_uid), response.headers().get(context.getString(R.string.header_uid)));
                    // The numeric id is stored as a string; getUserInfo parses it back with
                    // Integer.parseInt.
                    SharedPreferencesHelper.putSharedPreferencesString(context, context.getString(R.string.user_id), "" + response.body().getId());
                    // Email and password are taken from the request that was sent, not from the
                    // response, and getUserInfo returns them later.
                    SharedPreferencesHelper.putSharedPreferencesString(context, context.getString(R.string.user_email), userRequest.getEmail());
                    SharedPreferencesHelper.putSharedPreferencesString(context, context.getString(R.string.user_password), userRequest.getPassword());
                    // The purchase and expiry dates stored here are what isUserSubscribed compares
                    // against the current date.
                    SharedPreferencesHelper.putSharedPreferencesString(context, context.getString(R.string.purchase_date), response.body().getPurchaseDate());
                    SharedPreferencesHelper.putSharedPreferencesString(context, context.getString(R.string.expire_date), response.body().getExpireDate());

                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("UserResponse", response.body());
                    msg.setData(bundle);
                    success.sendMessage(msg);
                } else {
                    try {
                        Bundle bundle = new Bundle();
                        String error = response.errorBody().string();
                        // For codes 500 to 503, only the HTTP reason phrase is sent, even though
                        // the body has already been read.
                        if (response.code() == 500 || response.code() == 501 || response.code() == 502 || response.code() == 503) {
                            bundle.putString("ERROR", response.raw().message());
                        } else {
                            // Other error codes expect {"errors": [{"message": "..."}]}, and only
                            // the first entry's message is used.
                            if (error != null && !error.equals("")) {
                                JSONArray errors;
                                try {
                                    JSONObject jObjError = new JSONObject(error);
                                    errors = jObjError.getJSONArray("errors");
                                    JSONObject firstError = errors.getJSONObject(0);
                                    bundle.putString("ERROR", "" + firstError.getString("message"));
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            } else {
                                // An empty error body falls back to the status reason phrase, as
                                // the 5xx branch does.
                                LoggerHelper.error("Error code:" + response.raw().code());
                                LoggerHelper.error("Error: " + response.raw().message());
                                bundle.putString("ERROR", "" + response.raw().message() + "");
                            }
                        }
                        Message msg = new Message();
                        msg.setData(bundle);
                        failure.sendMessage(msg);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("ERROR", "" + response.raw().message() + "");
                        msg.setData(bundle);
                        failure.sendMessage(msg);
                    }
                }
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                Bundle bundle = new Bundle();
                bundle.putString("ERROR", t.getMessage());
                Message msg = new Message();
                msg.setData(bundle);
                failure.sendMessage(msg);
            }
        });
    }

    public void getUserProfileWs(String userId) {
        Call<UserResponse> c = RetrofitClient.getClient().getUserProfile(userId);
        c.enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, retrofit2.Response<UserResponse> response) {
                response.isSuccessful();
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Requests a password reset for the email. Success gets an empty what=1 message with no data,
     * because the response body is not passed on.
     */
    public static void resetPasswordWs(String email, final Handler success, final Handler failure) {
        Call<ResetPasswordResponse> c = RetrofitClient.getClient().resetPassword(email);
        LoggerHelper.error("URL :" + c.request().url());
        c.enqueue(new Callback<ResetPasswordResponse>() {
            @Override
            public void onResponse(Call<ResetPasswordResponse> call, retrofit2.Response<ResetPasswordResponse> response) {
                if (response.isSuccessful()) {
                    success.sendEmptyMessage(1);
                } else {
                    try {
                        Message msg = new Message();
                        String error = response.errorBody().string();
                        Bundle b = new Bundle();
                        // The error body is expected as {"error": "..."}; an empty body uses the
                        // HTTP reason phrase instead.
                        if (error != null && !error.equals("")) {
                            JSONObject jObjError = new JSONObject(error);
                            b.putString("ERROR", "" + jObjError.getString("error") + "");
                        } else {
                            b.putString("ERROR", "" + response.raw().message() + "");
                        }
                        msg.setData(b);
                        failure.sendMessage(msg);
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        Message msg = new Message();
                        Bundle b = new Bundle();
                        b.putString("ERROR", "" + response.raw().message() + "");
                        msg.setData(b);
                        failure.sendMessage(msg);
                    }

                }
            }

            @Override
            public void onFailure(Call<ResetPasswordResponse> call, Throwable t) {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("ERROR", t.getMessage());
                msg.setData(bundle);
                failure.sendMessage(msg);
            }
        });
    }

    public static void recoverPasswordWs(RecoverPasswordRequest recoverPassword) {
        Call<String> c = RetrofitClient.getClient().recoverPassword(recoverPassword);
        c.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

    /**
     * Fetches the image sequence for one chart over the given hours. Unlike the other methods it
     * does not check isSuccessful and relies on the body alone.
     */
    public static void getImagesWs(final String regionId, final String countryId,
                                   final String chartId, final String hours,
                                   final Handler success, final Handler failure) {

        Call<ChartImagesModel> c = RetrofitClient.getClient().getImages(regionId, countryId, chartId, hours);
        LoggerHelper.error("url: " + c.request().url());
        c.enqueue(new Callback<ChartImagesModel>() {
            @Override
            public void onResponse(Call<ChartImagesModel> call, retrofit2.Response<ChartImagesModel> response) {
                LoggerHelper.error("" + response.body());
                // Retrofit gives a null body for non-2xx responses, so those reach the empty
                // what=1 failure message.
                ChartImagesModel chartImagesModel = response.body();
                if (chartImagesModel != null) {
                    // Stamps each image with its zero-based position; for three images the indexes
                    // are 0, 1 and 2, written back onto the same objects that are then sent.
                    for (int i = 0; i < chartImagesModel.getSequencedImages().size(); i++)
                        chartImagesModel.getSequencedImages().get(i).setImgIndex(i);
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("ChartImagesModel", chartImagesModel);
                    msg.setData(bundle);
                    success.sendMessage(msg);
                } else
                    failure.sendEmptyMessage(1);
            }

            @Override
            public void onFailure(Call<ChartImagesModel> call, Throwable t) {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("ERROR", t.getMessage());
                msg.setData(bundle);
                failure.sendMessage(msg);
            }
        });
    }

    /**
     * Fetches credentials for one chart, identified by region, country and chart ids, using the
     * standard success and failure pattern.
     */
    public static void getCredentialsWs(String regionId, String countryId, String chartId, final Handler success, final Handler failure) {
        Call<CredentialsModel> c = RetrofitClient.getClient().getCredentials(regionId, countryId, chartId);
        LoggerHelper.error("URL :" + c.request().url());
        c.enqueue(new Callback<CredentialsModel>() {
            @Override
            public void onResponse(Call<CredentialsModel> call, retrofit2.Response<CredentialsModel> response) {
                if (response.isSuccessful()) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("CredentialsModel", response.body());
                    msg.setData(bundle);
                    success.sendMessage(msg);
                } else
                    failure.sendEmptyMessage(1);
            }

            @Override
            public void onFailure(Call<CredentialsModel> call, Throwable t) {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("ERROR", t.getMessage());
                msg.setData(bundle);
                failure.sendMessage(msg);
            }
        });
    }

    /**
     * Downloads the signed-in user's dashboard, replaces the stored rows with it, and sends the
     * list to success.
     */
    public static void getDashboardImages(final Handler success, final Handler failure) {
        Call<ArrayList<DashboardModel>> c = RetrofitClient.getClient().getDashboardImages();
        LoggerHelper.error("URL :" + c.request().url());
        c.enqueue(new Callback<ArrayList<DashboardModel>>() {
            @Override
            public void onResponse(Call<ArrayList<DashboardModel>> call, retrofit2.Response<ArrayList<DashboardModel>> response) {
                if (response.isSuccessful()) {
                    ArrayList<DashboardModel> list = response.body();
                    /*
                     * replace the stored dashboard with the received charts
                     */
                    try {
                        // Clearing first means charts the server no longer returns do not remain
                        // stored.
                        getInstance().getDashboardManager().deleteAllRecords();
                        for (int i = 0; i < list.size(); i++) {
                            DashboardModel dashboardModel = list.get(i);
                            // Dashboard positions are one-based: the first chart gets 1, and three
                            // charts get 1, 2 and 3, in the order the server sent them.
                            dashboardModel.setItemIndex((i + 1));
                            list.get(i).setItemIndex(dashboardModel.getItemIndex());
                            if (!dashboardModel.equals(null) || dashboardModel != null) {
                                // The country name stored on the row comes from the country's
                                // getNameAr(). If any step in the loop throws, the catch ends the
                                // loop, so later charts are not stored.
                                dashboardModel.setCountryName(dashboardModel.getCountry().getNameAr());
                                getInstance().getDashboardManager().create(dashboardModel);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Success always receives the full received list, even when storing some rows
                    // failed.
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("DashboardModel", list);
                    msg.setData(bundle);
                    success.sendMessage(msg);
                } else
                    failure.sendEmptyMessage(1);
            }

            @Override
            public void onFailure(Call<ArrayList<DashboardModel>> call, Throwable t) {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("ERROR", t.getMessage());
                msg.setData(bundle);
                failure.sendMessage(msg);
            }
        });
    }

    /**
     * Guest version of the dashboard fetch. It sends the codes of the locally stored charts to the
     * server and then replaces the stored rows with the answer, numbered the same way as in
     * getDashboardImages.
     */
    public static void getGuestDashboardImages(final Handler success, final Handler failure) {
        try {
            // The stored rows are read in ascending item index, so the codes go out in dashboard
            // order.
            ArrayList<DashboardModel> list = getInstance().getDashboardManager().searchAscendingOnIndex();
            String charsCodes = "";
            for (int i = 0; i < list.size(); i++)
                charsCodes += list.get(i).getCode() + ",";
            // Removes the trailing comma: codes "A" and "B" build "A,B," and become "A,B". With no
            // stored rows, an empty string is sent.
            if (!charsCodes.isEmpty())
                charsCodes = charsCodes.substring(0, charsCodes.length() - 1);
            Call<ArrayList<DashboardModel>> c = RetrofitClient.getClient().getGuestDashboardImages(charsCodes);
            LoggerHelper.error("URL :" + c.request().url());
            c.enqueue(new Callback<ArrayList<DashboardModel>>() {
                @Override
                public void onResponse(Call<ArrayList<DashboardModel>> call, retrofit2.Response<ArrayList<DashboardModel>> response) {
                    if (response.isSuccessful()) {
                        ArrayList<DashboardModel> list = response.body();
                        /*
                         * replace the stored dashboard with the received charts
                         */
                        try {
                            getInstance().getDashboardManager().deleteAllRecords();
                            for (int i = 0; i < list.size(); i++) {
                                DashboardModel dashboardModel = list.get(i);
                                dashboardModel.setItemIndex((i + 1));
                                list.get(i).setItemIndex(dashboardModel.getItemIndex());
                                if (!dashboardModel.equals(null) || dashboardModel != null) {
                                    dashboardModel.setCountryName(dashboardModel.getCountry().getNameAr());
                                    getInstance().getDashboardManager().create(dashboardModel);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("DashboardModel", list);
                        msg.setData(bundle);
                        success.sendMessage(msg);
                    } else
                        failure.sendEmptyMessage(1);
                }

                @Override
                public void onFailure(Call<ArrayList<DashboardModel>> call, Throwable t) {
                    // A transport error here gives an empty what=1 message, with no "ERROR" text.
                    failure.sendEmptyMessage(1);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * send the order of the stored dashboard charts for the signed in user
     */
    public static void chartsOrder(final Handler success, final Handler failure) {

        // An absent user id becomes an empty string in the request.
        String userId = SharedPreferencesHelper.getSharedPreferencesString(MapsApplication.getAppInstance(),
                MapsApplication.getAppInstance().getString(R.string.user_id), "");
        // The codes and the user id are both read now, before enqueue, so the request body is
        // fixed at this point.
        String list = getChartsCodes();
        Call<String> c = RetrofitClient.getClient().chartsOrder(userId, list);
        LoggerHelper.error("URL :" + c.request().url());
        c.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                if (response.isSuccessful()) {
                    // A 2xx response clears SYNC_CARDS, so signOut will not send the same order
                    // again.
                    setSyncCardFlag(false);
                    success.sendEmptyMessage(1);
                } else
                    failure.sendEmptyMessage(1);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                failure.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Sends one purchase receipt for the stored user. A 2xx response goes to success, and the
     * codes 400, 401 and 402 go to failure.
     */
    public static void sendAndroidReceiptWs(final Context ctx, final String productId, final String purchaseToken, final String transactionId,
                                            final String purchaseDate, final Handler success, final Handler failure) {
        String userId = SharedPreferencesHelper.getSharedPreferencesString(MapsApplication.getAppInstance(),
                MapsApplication.getAppInstance().getString(R.string.user_id), "");
        try {
            // getReceiptObject throws NameNotFoundException when the package info cannot be read;
            // in that case nothing is enqueued and neither handler is told.
            Call<Object> c = RetrofitClient.getClient().sendAndroidReceipt(userId, getReceiptObject(productId, purchaseToken, transactionId, purchaseDate));
            LoggerHelper.error("url: " + c.request().url());
            c.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, retrofit2.Response<Object> response) {
                    LoggerHelper.error("sync recipet isSuccessful:" + response.isSuccessful());
                    LoggerHelper.error("sync recipet response code: " + response.code());
                    if (response.isSuccessful())
                        success.sendEmptyMessage(1);
                    else {
                        // Error codes are mapped one by one: 401 also opens LoginActivity through
                        // ActivityHelper before failing. A non-2xx code that is not listed, such
                        // as 404 or 500, sends no message to either handler.
                        switch (response.code()) {

                            case 200:
                                success.sendEmptyMessage(1);
                            case 400:
                                failure.sendEmptyMessage(1);
                                break;
                            case 401:
                                ActivityHelper.goToActivity(ctx, LoginActivity.class, true);
                                failure.sendEmptyMessage(1);
                                break;
                            case 402:
                                failure.sendEmptyMessage(1);
                                break;
                        }
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    failure.sendEmptyMessage(1);
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Joins the trimmed codes of the stored charts in ascending index order, with commas between
     * them. If the read fails, it returns whatever was built before the exception.
     */
    private static String getChartsCodes() {
        String list = "";
        try {
            ArrayList<DashboardModel> charts = getInstance().getDashboardManager().searchAscendingOnIndex();
            for (int i = 0; i < charts.size(); i++)
                list += charts.get(i).getCode().trim() + ",";

            if (!list.isEmpty())
                list = list.substring(0, list.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LoggerHelper.error("getChartsCodes: " + list);
        return list;
    }

    /**
     * SYNC_CARDS marks a chart order that still has to be sent; chartsOrder clears it on success,
     * and signOut clears it at the end.
     */
    public static void setSyncCardFlag(boolean flag) {
        SharedPreferencesHelper.putSharedPreferencesBoolean(MapsApplication.getAppInstance(), "SYNC_CARDS", flag);
    }

    /**
     * Defaults to false when the flag was never written.
     */
    public static boolean getSyncCardsFlag() {
        return SharedPreferencesHelper.getSharedPreferencesBoolean(MapsApplication.getAppInstance(), "SYNC_CARDS", false);
    }

    /**
     * SYNC_RECEIPT marks a receipt that still has to be sent, with its details kept under
     * RECEIPT_DETAILS.
     */
    public static void setSyncReceiptFlag(boolean flag) {
        SharedPreferencesHelper.putSharedPreferencesBoolean(MapsApplication.getAppInstance(), "SYNC_RECEIPT", flag);
    }


    public static boolean getSyncReceiptFlag() {
        return SharedPreferencesHelper.getSharedPreferencesBoolean(MapsApplication.getAppInstance(), "SYNC_RECEIPT", false);
    }

    /**
     * Builds the request body: one InAppModel holding the purchase fields, wrapped in a
     * one-element list inside an Information that also carries the installed version name.
     */
    public static ReceiptModel getReceiptObject(String productId, String purchaseToken, String transactionId, String purchaseDate) throws PackageManager.NameNotFoundException {
        ReceiptModel receiptModel = new ReceiptModel();
        ReceiptModel.Information information = new ReceiptModel.Information();
        // Concatenating with "" turns a null versionName into the text "null" instead of leaving
        // the field null.
        information.setApplicationVersion("" + MapsApplication.getAppInstance().getPackageManager().getPackageInfo
                (MapsApplication.getAppInstance().getPackageName(), 0).versionName);
        ReceiptModel.InAppModel inAppModel = new ReceiptModel.InAppModel();
        inAppModel.setProductId(productId);
        inAppModel.setPurchaseDate(purchaseDate);
        inAppModel.setPurchaseToken(purchaseToken);
        inAppModel.setTransactionId(transactionId);
        ArrayList<ReceiptModel.InAppModel> inAppModelList = new ArrayList<ReceiptModel.InAppModel>();
        inAppModelList.add(inAppModel);
        information.setInAppModel(inAppModelList);
        receiptModel.setReceipt(information);
        LoggerHelper.error("receipt  :" + receiptModel.toString());
        return receiptModel;
    }

    /**
     * Rebuilds a UserResponse from the values signInWs stored; keys that are missing give empty
     * strings and an id of 0.
     */
    public static UserResponse getUserInfo() {
        Context ctx = MapsApplication.getAppInstance();
        UserResponse userResponse = new UserResponse();
        userResponse.setEmail(SharedPreferencesHelper.getSharedPreferencesString(ctx, ctx.getString(R.string.user_email), ""));
        // The default "0", and the "0" that signOut writes, keep Integer.parseInt from seeing an
        // empty string.
        userResponse.setId(Integer.parseInt(SharedPreferencesHelper.getSharedPreferencesString(ctx, ctx.getString(R.string.user_id), "0")));
        userResponse.setPassword(SharedPreferencesHelper.getSharedPreferencesString(ctx, ctx.getString(R.string.user_password), ""));
        userResponse.setPurchaseDate(SharedPreferencesHelper.getSharedPreferencesString(ctx, ctx.getString(R.string.purchase_date), ""));
        userResponse.setExpireDate(SharedPreferencesHelper.getSharedPreferencesString(ctx, ctx.getString(R.string.expire_date), ""));
        return userResponse;
    }

    /**
     * Ends the session. It first pushes a pending chart order and a pending receipt when a network
     * is available, then resets every session key and deletes the stored dashboard.
     */
    public static void signOut(Context context) throws ParseException {

        // chartsOrder reads the user id and the chart codes before it returns, so the clearing
        // done further down does not change that request.
        if (getSyncCardsFlag() && NetworkHelper.isNetworkAvailable()) {
            // The no-argument Handler binds to the calling thread's Looper, so signOut must run on
            // a thread that has one, such as the main thread.
            chartsOrder(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                }
            }, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                }
            });
        }

        if (getSyncReceiptFlag() && NetworkHelper.isNetworkAvailable()) {
            // RECEIPT_DETAILS is expected to hold at least four comma-separated fields. Field 0 is
            // not used, field 1 is the purchase date, field 2 the purchase token and field 3 the
            // transaction id.
            String data = SharedPreferencesHelper.getSharedPreferencesString(MapsApplication.getAppInstance(), "RECEIPT_DETAILS", "");

            String[] value = data.split(",");
            if (!data.isEmpty()) {
                // For "a,b,c,d" the receipt goes out with purchase date b, token c and transaction
                // id d, always under the product id "annualsubproduct".
                sendAndroidReceiptWs(context, "annualsubproduct", value[2], value[3], value[1], new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // On success the flag and the stored details are cleared again; the same
                        // keys are also reset below, whatever the outcome.
                        setSyncReceiptFlag(false);
                        SharedPreferencesHelper.putSharedPreferencesString(MapsApplication.getAppInstance(), "RECEIPT_DETAILS", "");
                    }
                }, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                    }
                });

            }
        }

        // These resets run right away, without waiting for the two requests above to finish.
        setSyncCardFlag(false);
        SharedPreferencesHelper.putSharedPreferencesBoolean(context, "LOGGED_IN", false);

        /*clear all userData*/
        SharedPreferencesHelper.putSharedPreferencesString(context, context.getString(R.string.header_access_token), "");
        SharedPreferencesHelper.putSharedPreferencesString(context, context.getString(R.string.header_client), "");
        SharedPreferencesHelper.putSharedPreferencesString(context, context.getString(R.string.header_uid), "");
        // The user id is reset to "0" rather than "", so getUserInfo can still parse it.
        SharedPreferencesHelper.putSharedPreferencesString(context, context.getString(R.string.user_id), "0");
        SharedPreferencesHelper.putSharedPreferencesString(context, context.getString(R.string.user_email), "");
        SharedPreferencesHelper.putSharedPreferencesString(context, context.getString(R.string.user_password), "");
        SharedPreferencesHelper.putSharedPreferencesString(context, context.getString(R.string.purchase_date), "");
        SharedPreferencesHelper.putSharedPreferencesString(context, context.getString(R.string.expire_date), "");
        SharedPreferencesHelper.putSharedPreferencesString(context, "RECEIPT_DETAILS", "");
        SharedPreferencesHelper.putSharedPreferencesBoolean(context, "SYNC_RECEIPT", false);
        // FIRST_LAUNCH is set to false along with the session keys.
        SharedPreferencesHelper.putSharedPreferencesBoolean(context, "FIRST_LAUNCH", false);

        try {
            // The stored rows are deleted last; chartsOrder has already read its codes by this
            // point.
            getInstance().getDashboardManager().deleteAllRecords();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports whether the given yyyy-MM-dd date has passed. A value that cannot be parsed counts
     * as expired.
     */
    public static boolean isSubscriptionExpired(String expireDate) {
        boolean subscriptionExpire = true;
        try {
            Date yourDate, expDate;
            // DateFormat.parse reads from the start of the string and may leave text after the
            // date unread. The parsed value is local midnight at the start of that day.
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            expDate = formatter.parse(expireDate);
            yourDate = new Date();
            // Because the date parses to midnight, an expiry day equal to today already counts as
            // expired once any time of that day has passed.
            if (yourDate.after(expDate))
                subscriptionExpire = true;
            else
                subscriptionExpire = false;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return subscriptionExpire;
    }

    /**
     * True only when a purchase date is stored and the current time is still before the start of
     * the stored expiry day.
     */
    public static boolean isUserSubscribed() {
        UserResponse userResponse = BusinessManager.getUserInfo();
        boolean isSubscribed = false;
        // An empty purchase date skips the check and leaves the result false.
        if (!userResponse.getPurchaseDate().equals("") && userResponse.getPurchaseDate() != null) {
            Date expDate, currentDate;
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            try {
                // Only the part before "T" is parsed, so a full timestamp is cut to its date. An
                // empty expiry date fails to parse and gives false.
                expDate = formatter.parse(userResponse.getExpireDate().split("T")[0]);
                currentDate = new Date();
                // Date.compareTo returns -1, 0 or 1, so -1 means the current time is strictly
                // earlier than the expiry midnight.
                int res = currentDate.compareTo(expDate);
                if (res == -1)
                    isSubscribed = true;
                else
                    isSubscribed = false;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return isSubscribed;
    }

    /**
     * Reads the flag that signInWs sets and signOut clears; it defaults to false.
     */
    public static boolean isLoggedInUser() {
        return SharedPreferencesHelper.getSharedPreferencesBoolean(MapsApplication.getAppInstance(), "LOGGED_IN", false);
    }

    public static void getDashboardImagesOld(final Handler success, final Handler failure) {

    }

    /**
     * Asks the server whether this build must be updated. Only a 2xx response produces a message;
     * errors and transport failures are ignored.
     */
    public static void checkForUpdatesWs(final Handler success) {

        // The identifier sent is "android_charts_app_ar:" followed by the installed version name,
        // or followed by nothing if that name cannot be read.
        String appName = "android_charts_app_ar" + ":" + getAppVersionName(MapsApplication.getAppInstance());
        Call<EnforceUpdateModel> c = RetrofitClient.getClient().checkForUpdates(appName);
        LoggerHelper.error("URL :" + c.request().url());
        c.enqueue(new Callback<EnforceUpdateModel>() {
            @Override
            public void onResponse(Call<EnforceUpdateModel> call, retrofit2.Response<EnforceUpdateModel> response) {
                if (response.isSuccessful()) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("EnforceUpdateModel", response.body());
                    msg.setData(bundle);
                    success.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(Call<EnforceUpdateModel> call, Throwable t) {
            }
        });
    }

    public void checkVersionCode() {
    }


    /**
     * Returns the installed version name, or an empty string when the package info cannot be
     * found.
     */
    public static String getAppVersionName(Context context) {
        String app_version = "";
        try {
            app_version = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return app_version;
    }

    /**
     * Current wall-clock time in milliseconds, taken from the default Calendar.
     */
    public static long getCurrentTimeInMillis() {
        Calendar calendar = Calendar.getInstance();
        return calendar.getTimeInMillis();
    }

    /**
     * Requests the launch status and passes the body to success under "LaunchModel" on a 2xx
     * response; any other outcome sends nothing.
     */
    public static void checkLaunchStatus(final Handler success) {
        Call<LaunchModel> c = RetrofitClient.getClient().checkLaunchStatus();
        LoggerHelper.error("URL :" + c.request().url());
        c.enqueue(new Callback<LaunchModel>() {
            @Override
            public void onResponse(Call<LaunchModel> call, retrofit2.Response<LaunchModel> response) {
                if (response.isSuccessful()) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("LaunchModel", response.body());
                    Message msg = new Message();
                    msg.setData(bundle);
                    success.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(Call<LaunchModel> call, Throwable t) {
            }
        });
    }
}
