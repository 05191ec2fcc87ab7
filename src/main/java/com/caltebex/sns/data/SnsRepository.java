/*
 * Builds one Retrofit client lazily and hands out service proxies from it; execute enqueues a call
 * and turns Retrofit's outcome into HttpCallBack's two callbacks on the main thread. getInstance
 * must run after SnsApplication.onCreate, because the constructor reads the base URL through that
 * instance.
 */
package com.caltebex.sns.data;

import android.os.Handler;
import android.os.Looper;

import com.caltebex.sns.R;
import com.caltebex.sns.app.SnsApplication;
import com.caltebex.sns.data.http.AutoHelloService;
import com.caltebex.sns.data.http.HttpCallBack;
import com.caltebex.sns.data.http.KodoService;
import com.caltebex.sns.data.http.UserListService;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** The app's API server, at the base URL that res/values names. */
public class SnsRepository {
    /**
     * Created on the first getInstance call, which is synchronized so two threads cannot build two
     * clients.
     */
    private static SnsRepository instance;
    private final Retrofit retrofit;

    private SnsRepository() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Callbacks touch views, so they run on the main thread on every host.
        retrofit = new Retrofit.Builder()
                .baseUrl(SnsApplication.getInstance().getString(R.string.api_base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build();
    }

    public static synchronized SnsRepository getInstance() {
        if (instance == null) {
            instance = new SnsRepository();
        }
        return instance;
    }

    /**
     * Each call creates a fresh proxy, but all of them share the one client, so callers may keep
     * one or fetch it again.
     */
    public UserListService getUserListService() {
        return retrofit.create(UserListService.class);
    }

    public AutoHelloService getAutoHelloService() {
        return retrofit.create(AutoHelloService.class);
    }

    public KodoService getKodoService() {
        return retrofit.create(KodoService.class);
    }

    /** Hands a 2xx body to onSuccess; an answer outside 2xx, with the server's text, or a failed call to onError. */
    public <T> void execute(Call<T> call, HttpCallBack<T> callBack) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                if (response.isSuccessful()) {
                    callBack.onSuccess(response.body());
                    return;
                }
                // A 404 whose body reads fine gives onError(404, body text); if reading the error
                // body throws, the HTTP status message is used instead.
                String message;
                try {
                    message = response.errorBody().string();
                } catch (IOException e) {
                    message = response.message();
                }
                callBack.onError(response.code(), message);
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // This path means no HTTP answer, such as a refused connection: the code is -1,
                // and String.valueOf turns a null message into the text "null" rather than passing
                // null.
                callBack.onError(-1, String.valueOf(t.getMessage()));
            }
        });
    }
}
