/*
 * Builds one Qiniu UploadManager pinned to a single host on the first upload and reuses it,
 * putting a local file under the token's key.
 */
package com.caltebex.sns.data.kodo;

import com.caltebex.sns.R;
import com.caltebex.sns.app.SnsApplication;
import com.caltebex.sns.data.http.model.KodoUploadToken;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

/** Uploads files to Qiniu's Kodo storage, at the upload host that res/values names. */
public class KodoUploadUtils {
    private static UploadManager uploadManager;

    /**
     * Synchronized so concurrent first uploads build only one manager; the host resource is read
     * then, so SnsApplication must already be created.
     */
    public static synchronized void upload(KodoUploadToken token, String path, UpCompletionHandler handler,
                                           UploadOptions options) {
        if (uploadManager == null) {
            String host = SnsApplication.getInstance().getString(R.string.kodo_upload_host);
            uploadManager = new UploadManager(new Configuration.Builder().zone(new FixedZone(new String[]{host})).build());
        }
        // The local file name plays no part: the server-given key decides where the file lands.
        uploadManager.put(path, token.getKey(), token.getToken(), handler, options);
    }
}
