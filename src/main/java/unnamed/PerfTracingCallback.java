/*
 * OkHttp callback wrapper that records network performance metrics and then forwards to the
 * delegate. On success it passes the response, the builder, the start time and a timer reading to
 * sendNetworkMetric. On failure it fills the builder from whatever the request provides and logs
 * it as an error. In both paths the metrics are recorded before the delegate is called, so a
 * delegate that throws cannot skip them.
 */
package unnamed;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.firebase.perf.util.Timer;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import com.google.firebase.perf.metrics.NetworkRequestMetricBuilder;
import com.google.firebase.perf.network.NetworkRequestMetricBuilderUtil;
import com.google.firebase.perf.transport.TransportManager;

/**
 * The callback maintains a reference to the delegate callback and a reference to the networkMetrics
 * metrics to update. Both callback methods record the metrics before invoking the delegate.
 */
public class PerfTracingCallback implements Callback {

    public final Callback delegate;
    public final NetworkRequestMetricBuilder networkMetrics;
    public final long requestStartTime;
    public final Timer timer;

    public PerfTracingCallback(
            Callback delegate, TransportManager transportManager, Timer timer, long requestStartTime) {
        this.delegate = delegate;
        this.networkMetrics = NetworkRequestMetricBuilder.builder(transportManager);
        this.requestStartTime = requestStartTime;
        this.timer = timer;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The timer reading is taken before sendNetworkMetric runs, so the time spent on metric
        // work is not included in the value.
        final long externalCallSpanTime = timer.c();

        FirebasePerfOkHttpClient.sendNetworkMetric(
                response, networkMetrics, requestStartTime, externalCallSpanTime);

        delegate.onResponse(call, response);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // The URL and method are passed to the builder only when present; the start time and a
        // timer reading are always set before the error is logged.
        Request originalRequest = call.request();

        if (originalRequest != null) {
            HttpUrl url = originalRequest.url();
            if (url != null) {
                networkMetrics.t(url.url().toString());
            }

            if (originalRequest.method() != null) {
                networkMetrics.j(originalRequest.method());
            }
        }

        networkMetrics.n(requestStartTime);
        networkMetrics.r(timer.c());

        NetworkRequestMetricBuilderUtil.logError(networkMetrics);

        delegate.onFailure(call, e);
    }
}
