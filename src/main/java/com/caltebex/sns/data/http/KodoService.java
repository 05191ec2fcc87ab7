package com.caltebex.sns.data.http;

import com.caltebex.sns.data.http.model.KodoUploadToken;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface KodoService {
    /** A Qiniu upload token and the key to upload under, for a file of that type and suffix. */
    @GET("kodo/uploadToken")
    Call<KodoUploadToken> getUploadToken(@Query("type") String type, @Query("suffix") String suffix);
}
