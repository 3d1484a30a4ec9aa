/*
 * Extends oa2 with two calls. subscribe registers an executor and a callback for failures and long
 * progress values. createSession builds an h60 from a descriptor, metadata, options and j60
 * tracers.
 */
package unnamed;

import java.util.concurrent.Executor;

public interface ServiceConnector extends oa2<Object> {

    void subscribe(ResultCallback resultCallback, Executor executor);

    public interface ResultCallback {
        void onFailure(Throwable throwable);

        void onProgress(long value);
    }

    h60 createSession(i13<?, ?> descriptor, yz2 metadata, jy options, j60[] tracers);
}
