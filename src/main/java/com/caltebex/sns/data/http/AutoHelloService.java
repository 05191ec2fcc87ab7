package com.caltebex.sns.data.http;

import com.caltebex.sns.data.http.model.HelloMessageVo;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface AutoHelloService {
    /** The user's hello messages; a null type or status leaves that filter out. */
    @GET("hello/messages")
    Call<HelloMessageVo> getHelloMessages(@Query("type") Integer type, @Query("status") Integer status);

    /** Saves a new message when id is null, else updates that one; answers the message's id. */
    @FormUrlEncoded
    @POST("hello/saveOrUpdate")
    Call<String> saveOrUpdateHelloMessage(@Field("id") Long id, @Field("type") int type, @Field("name") String name,
                                          @Field("content") String content, @Field("voiceUrl") String voiceUrl,
                                          @Field("recordDuration") int recordDuration, @Field("md5") String md5);
}
