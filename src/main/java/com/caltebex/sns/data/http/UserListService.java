/*
 * Retrofit interface whose one GET sends time as a query number and parses a JSON array of
 * UserInfo.
 */
package com.caltebex.sns.data.http;

import com.caltebex.sns.data.http.model.UserInfo;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface UserListService {
    /** The newest users not yet greeted. */
    @GET("user/unSendMesgUserList")
    Call<List<UserInfo>> unSendMesgUserList(@Query("time") long time);
}
