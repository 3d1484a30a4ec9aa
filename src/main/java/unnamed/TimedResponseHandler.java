/*
 * Wraps an Apache HTTP response handler. It stores a timer value as the response-completed time,
 * along with the status code and, when present, the size and content type, in the metric builder.
 * It then completes the metric and hands the response to the wrapped handler.
 */
package unnamed;

import com.google.firebase.perf.util.Timer;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;

/**
 * レスポンスのメトリクスを記録してから元のレスポンスハンドラに処理を委譲する
 */
public class TimedResponseHandler<T> implements ResponseHandler<T> {

  public final ResponseHandler<? extends T> delegate;
  public final Timer timer;
  public final RequestMetricBuilder metrics;

  public TimedResponseHandler(ResponseHandler<? extends T> handler, Timer timer, RequestMetricBuilder metrics) {
    this.delegate = handler;
    this.timer = timer;
    this.metrics = metrics;
  }

  @Override
  public T handleResponse(HttpResponse r) throws IOException {
    metrics.setTimeToResponseCompleted(timer.c());
    //  レスポンスコード
    metrics.setResponseCode(r.getStatusLine().getStatusCode());
    //  レスポンスサイズ
    Long contentLength = ResponseUtils.getContentLength(r);
    // A missing length or content type simply leaves that metric field unset.
    if (contentLength != null) {
      metrics.setResponseSize(contentLength);
    }
    //  レスポンスのContent-Type
    String contentType = ResponseUtils.getContentType(r);
    if (contentType != null) {
      metrics.setContentType(contentType);
    }
    // メトリクスを確定する
    metrics.complete();
    //  元のレスポンスハンドラに処理を委譲
    return delegate.handleResponse(r);
  }
}
