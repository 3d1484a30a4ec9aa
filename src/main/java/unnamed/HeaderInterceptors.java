/*
 * Builds a client interceptor that wraps each new call so that, when the call is started, a fixed
 * set of extra headers is merged into the outgoing headers. The wrapped call then forwards
 * everything else unchanged to the call produced by the next stage.
 */
package unnamed;

import static unnamed.Preconditions.checkNotNull;

/**
 * Creates interceptors that add extra headers to client calls.
 */
public final class HeaderInterceptors {

  /**
   * Creates an interceptor that adds the provided headers to client calls.
   */
  public static ClientInterceptor create(ByteString extraHeaders) {
    return new ExtraHeadersInterceptor(extraHeaders);
  }

  public static final class ExtraHeadersInterceptor implements ClientInterceptor {
    public final ByteString extraHeaders;

    public ExtraHeadersInterceptor(ByteString extraHeaders) {
      // A null value is rejected here, at construction, rather than on every call.
      this.extraHeaders = checkNotNull(extraHeaders, "extraHeaders");
    }

    @Override
    public <ReqT, RespT> ClientCall<ReqT, RespT> interceptCall(
        MethodDescriptor<ReqT, RespT> method, CallOptions callOptions, ChannelStub next) {
      // Each call gets its own wrapper, while all wrappers share the same extraHeaders instance.
      return new HeaderAddingClientCall<>(next.newCall(method, callOptions));
    }

    public final class HeaderAddingClientCall<ReqT, RespT>
        extends ForwardingClientCall.SimpleForwardingClientCall<ReqT, RespT> {

      public HeaderAddingClientCall(ClientCall<ReqT, RespT> call) {
        super(call);
      }

      @Override
      public void start(Listener<RespT> responseListener, ByteString headers) {
        // The merge must come before super.start so that the delegate sees the added headers; the
        // caller's headers object is modified in place.
        headers.merge(extraHeaders);
        super.start(responseListener, headers);
      }
    }
  }
}
