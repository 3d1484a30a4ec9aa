package unnamed;

import android.app.Activity;

/**
 * The callback of both client stacks (BaseApiRepository's ResponseCallback and ApiClient's
 * ApiCallback4) for a response read as an ApiResponse. Bound to an activity, a failed request
 * shows the error dialog and maintenance opens the maintenance screen; without one they are
 * only logged. A 200 answer whose result is not 0 is an error of the ApiClient stack and is
 * shown like any other.
 */
public class ApiCallback extends ActivityCallback<ApiResponse> implements ApiCallback4<ApiResponse> {

    public ApiCallback() {
        this(null, null);
    }

    /**
     * The activity is also the visibility listener when it is one.
     */
    public ApiCallback(Activity activity) {
        this(activity, activity instanceof PayListener ? (PayListener) activity : null);
    }

    public ApiCallback(Activity activity, PayListener visibleStateListener) {
        super(activity, visibleStateListener);
    }

    @Override
    public void onResponse(int statusCode, ApiResponse response) {
        Logger2.f("onResponse. statusCode=" + statusCode + ", response=" + response);
    }

    @Override
    public void onError(int statusCode, int result, AsyncRequestTask task) {
        Logger2.i("エラーが発生しました。 statusCode=" + statusCode + ", result=" + result + ", asyncRequestTask=" + task);
        showError(statusCode, task);
    }
}
