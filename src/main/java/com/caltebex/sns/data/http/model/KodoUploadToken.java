/*
 * Key and token from the server, passed on by KodoUploadUtils.upload.
 */
package com.caltebex.sns.data.http.model;

public class KodoUploadToken {
    private String key;
    private String token;

    public String getKey() {
        return key;
    }

    public String getToken() {
        return token;
    }
}
