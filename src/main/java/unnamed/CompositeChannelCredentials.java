/*
 * Combines two RequestCredentials so that applying metadata starts with the first one. The first
 * credential receives a DelegatingCallListener that captures the request info, the executor, the
 * caller's applier and the current CallContext. Both credentials must be non-null at construction,
 * or Preconditions throws.
 */
package unnamed;

import java.util.concurrent.Executor;
import com.google.common.base.Preconditions;

public final class CompositeChannelCredentials extends RequestCredentials {
    public final RequestCredentials first;
    public final RequestCredentials second;

    public CompositeChannelCredentials(RequestCredentials first, RequestCredentials second) {
        this.first = Preconditions.checkNotNull(first, "creds1");
        this.second = Preconditions.checkNotNull(second, "creds2");
    }

    @Override
    public void applyMetadata(RequestCredentials.RequestInfo info, Executor executor, RequestCredentials.Applier listener) {
        // CallContext.current() is read here, on the calling thread, so the listener keeps the
        // context that was active when metadata was requested.
        first.applyMetadata(info, executor, new DelegatingCallListener(info, executor, listener, CallContext.current()));
    }

    /**
     * Carries what is needed to continue after the first credential. The delegate and context must
     * be non-null, while the request info and executor are stored unchecked.
     */
    public final class DelegatingCallListener extends RequestCredentials.Applier {
        public final CallContext context;
        public final RequestCredentials.Applier delegate;
        public final Executor executor;
        public final RequestCredentials.RequestInfo methodDescriptor;

        public DelegatingCallListener(RequestCredentials.RequestInfo methodDescriptor, Executor executor, RequestCredentials.Applier delegate, CallContext context) {
            this.methodDescriptor = methodDescriptor;
            this.executor = executor;
            this.delegate = Preconditions.checkNotNull(delegate, "delegate");
            this.context = Preconditions.checkNotNull(context, "context");
        }
    }
}
