/*
 * Stand-in for the Aliyun log service client (com.aliyun.sls.android.sdk), which no registry
 * serves. There is no network here: each posted log group is written to the log (tag "SLS") and
 * reported to the callback as posted.
 */
package com.aliyun.sls.android.sdk;

import android.content.Context;
import android.util.Log;

import com.aliyun.sls.android.sdk.core.auth.PlainTextAKSKCredentialProvider;
import com.aliyun.sls.android.sdk.core.callback.CompletedCallback;
import com.aliyun.sls.android.sdk.request.PostLogRequest;
import com.aliyun.sls.android.sdk.result.PostLogResult;

public class LOGClient {
    private final String endpoint;

    public LOGClient(Context context, String endpoint, PlainTextAKSKCredentialProvider credentialProvider,
                     ClientConfiguration configuration) {
        this.endpoint = endpoint;
    }

    public void asyncPostLog(PostLogRequest request, CompletedCallback<PostLogRequest, PostLogResult> callback)
            throws LogException {
        Log.i("SLS", endpoint + " " + request.project + "/" + request.logStore + " " + request.logGroup);
        callback.onSuccess(request, new PostLogResult());
    }
}
