package com.alrinor.komeriapl.data.remote;

import android.util.Log;

import java.util.concurrent.Executor;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback that can send its request again, up to RETRY_LIMIT times. Subclasses override
 * onResponse and call retry(call) for a reply they cannot use; once getLimit() is true, retry does
 * nothing and the subclass reports the failure.
 */
public abstract class CallbackWithRetry<T> implements Callback<T> {
    private static final String TAG = CallbackWithRetry.class.getSimpleName();
    private static final int RETRY_LIMIT = 3;
    // Status of the stand-in response handed to onResponse after the last network failure.
    private static final int NO_RESPONSE_CODE = 504;

    private final Executor mExecutor;
    /**
     * Counts retries whose reply has arrived, so getLimit() gives the same answer whether a
     * subclass checks it before or after calling retry for the current reply.
     */
    private int mRetryCount = 0;

    public CallbackWithRetry(Executor executor) {
        mExecutor = executor;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        Log.d(TAG, "response " + response.code() + " from " + call.request().url()
                + " after " + mRetryCount + " retries");
    }

    /**
     * Retries while the limit allows. After the last attempt fails, the subclass's onResponse gets
     * an error response with an empty body, so its own failure handling runs.
     */
    @Override
    public void onFailure(Call<T> call, Throwable t) {
        Log.w(TAG, "request to " + call.request().url() + " failed: " + t);
        if (!getLimit()) {
            retry(call);
            return;
        }

        onResponse(call, Response.<T>error(NO_RESPONSE_CODE, ResponseBody.create(null, "")));
    }

    public void retry(Call<T> call) {
        if (getLimit()) {
            Log.d(TAG, "retry limit reached: " + call.request().url());
            return;
        }

        // A Call can be enqueued only once, so a clone is sent. Its reply is counted before it
        // reaches this callback.
        mExecutor.execute(() -> call.clone().enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> retried, Response<T> response) {
                mRetryCount++;
                CallbackWithRetry.this.onResponse(retried, response);
            }

            @Override
            public void onFailure(Call<T> retried, Throwable t) {
                mRetryCount++;
                CallbackWithRetry.this.onFailure(retried, t);
            }
        }));
    }

    public boolean getLimit() {
        return mRetryCount >= RETRY_LIMIT;
    }
}
