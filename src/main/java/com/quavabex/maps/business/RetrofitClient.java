package com.quavabex.maps.business;

import android.content.Context;

import com.quavabex.maps.R;
import com.quavabex.maps.helpers.APPConstants;
import com.quavabex.maps.helpers.SharedPreferencesHelper;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the charts API client. The base URL is the setting maps.api.base (default
 * APPConstants.IMAGE_BASE_URL), read on every call, so the client is rebuilt when it changes.
 * Every request carries the auth headers that BusinessManager.signInWs stored.
 */
public class RetrofitClient {

    private static Retrofit retrofit;
    private static String baseUrl;

    public static APIs getClient() {
        String url = System.getProperty("maps.api.base", APPConstants.IMAGE_BASE_URL);
        if (retrofit == null || !url.equals(baseUrl)) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            // Sign-in and register bodies carry the password, so only the request line is logged
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
            OkHttpClient okclient = new OkHttpClient.Builder()
                    .addInterceptor(logging)
                    .build();

            // Scalars first, so Call<String> bodies are read as plain text and the rest goes to Gson.
            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(okclient)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            baseUrl = url;
        }
        // The auth headers are read now, on the caller's thread: a sign-in or sign-out right after
        // (MainActivity.autoLogin, BusinessManager.signOut) cannot change them under a queued call.
        OkHttpClient client = ((OkHttpClient) retrofit.callFactory()).newBuilder()
                .addInterceptor(new AuthHeadersInterceptor()).build();
        return retrofit.newBuilder().client(client).build().create(APIs.class);
    }

    /**
     * Adds the stored access-token, client and uid headers; a header with nothing stored is left out.
     */
    private static class AuthHeadersInterceptor implements Interceptor {
        private final Headers.Builder stored = new Headers.Builder();

        AuthHeadersInterceptor() {
            Context context = MapsApplication.getAppInstance();
            int[] headers = {R.string.header_access_token, R.string.header_client, R.string.header_uid};
            for (int header : headers) {
                String name = context.getString(header);
                String value = SharedPreferencesHelper.getSharedPreferencesString(context, name, "");
                if (value != null && !value.isEmpty())
                    stored.set(name, value);
            }
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request.Builder builder = chain.request().newBuilder();
            Headers headers = stored.build();
            for (int i = 0; i < headers.size(); i++)
                builder.header(headers.name(i), headers.value(i));
            return chain.proceed(builder.build());
        }
    }
}
