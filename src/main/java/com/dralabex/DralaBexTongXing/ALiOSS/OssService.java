/*
 * Uploads a local image to an OSS bucket and reports back the object's public URL. initOSS builds
 * the client once, taking the keys from string resources and passing the endpoint through
 * OkHttpManager.serverUrl. asyncUploadImage checks the file, builds a put request with an optional
 * server callback, and starts the upload. The SDK's progress, success and failure events are moved
 * onto the screen's UI thread through UIDisplayer, which updates the screen before calling the
 * caller's ZOSSCompleteCallBack. setCallbackAddress only affects uploads started after it is
 * called.
 */
package com.dralabex.DralaBexTongXing.ALiOSS;

import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.dralabex.DralaBexTongXing.R;
import com.dralabex.DralaBexTongXing.activity.MyApplication;
import com.dralabex.DralaBexTongXing.http.OkHttpManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads images to an Aliyun OSS bucket and reports the object's URL. The endpoint follows the
 * same server setting as OkHttpManager.
 */
public class OssService {

    /**
     * Every method here runs on the UI thread through the displayer, except one case: onFailure
     * for a missing local file is called directly on the uploader's own thread.
     */
    public interface ZOSSCompleteCallBack {
        void onSuccess(String url);

        void onProgress(long currentSize, long totalSize);

        void onFailure(String error);
    }

    private final OSS oss;
    private final String bucket;
    private final UIDisplayer displayer;
    /**
     * Read at the start of each upload. When it is null or empty, no callback parameters are added
     * to the request.
     */
    private String callbackAddress;

    private OssService(OSS oss, String bucket, UIDisplayer displayer) {
        this.oss = oss;
        this.bucket = bucket;
        this.displayer = displayer;
    }

    /**
     * Uses 15-second connect and socket timeouts and two retries on errors. When the server system
     * property is set, serverUrl moves the endpoint onto that server and keeps the endpoint's
     * path.
     */
    public static OssService initOSS(String endpoint, String bucket, UIDisplayer displayer) {
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setMaxErrorRetry(2);
        OSSPlainTextAKSKCredentialProvider credentials = new OSSPlainTextAKSKCredentialProvider(
                MyApplication.getContext().getString(R.string.oss_access_key_id),
                MyApplication.getContext().getString(R.string.oss_access_key_secret));
        OSS oss = new OSSClient(MyApplication.getContext(), OkHttpManager.serverUrl(endpoint), credentials, conf);
        return new OssService(oss, bucket, displayer);
    }

    /**
     * An address that OSS calls back after each upload; empty for none.
     */
    public void setCallbackAddress(String callbackAddress) {
        this.callbackAddress = callbackAddress;
    }

    public void asyncUploadImage(final String objectName, String localPath, final ZOSSCompleteCallBack callBack) {
        // A null or empty path, a missing file or a directory all fail at once. The displayer is
        // not involved in this case and no request is sent.
        if (TextUtils.isEmpty(localPath) || !new File(localPath).isFile()) {
            callBack.onFailure("文件不存在: " + localPath);
            return;
        }
        ObjectMetadata metadata = new ObjectMetadata();
        // Each upload is stored as image/jpeg, whatever the local file actually holds.
        metadata.setContentType("image/jpeg");
        PutObjectRequest request = new PutObjectRequest(bucket, objectName, localPath, metadata);
        if (!TextUtils.isEmpty(callbackAddress)) {
            Map<String, String> callbackParam = new HashMap<String, String>();
            callbackParam.put("callbackUrl", callbackAddress);
            // OSS fills ${object} with the key of the uploaded object when it calls the address
            // back.
            callbackParam.put("callbackBody", "filename=${object}");
            request.setCallbackParam(callbackParam);
        }
        request.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, final long currentSize, final long totalSize) {
                // The SDK reports progress off the UI thread, so each update is posted there. The
                // progress bar is updated first, then the caller.
                displayer.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        displayer.updateProgress(currentSize, totalSize);
                        callBack.onProgress(currentSize, totalSize);
                    }
                });
            }
        });
        oss.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // Builds the URL on the SDK's callback thread, from the bucket and key alone,
                // before moving to the UI thread.
                final String url = oss.presignPublicObjectURL(bucket, objectName);
                displayer.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onSuccess(url);
                    }
                });
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException,
                                  ServiceException serviceException) {
                // Prefers the service error's raw message, then the client error's message, then a
                // fixed text, so the error text is never null.
                final String error = serviceException != null ? serviceException.getRawMessage()
                        : clientException != null ? clientException.getMessage() : "upload failed";
                displayer.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        // The error also appears in the info view, if there is one, before the
                        // caller hears about it.
                        displayer.displayInfo(error);
                        callBack.onFailure(error);
                    }
                });
            }
        });
    }
}
