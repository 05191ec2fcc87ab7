/*
 * Gson target for one entry of the not-yet-greeted user list.
 */
package com.caltebex.sns.data.http.model;

public class UserInfo {
    private int id;
    private String userId;

    public int getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }
}
