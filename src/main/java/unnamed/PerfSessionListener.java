/*
 * Receives each Firebase Performance session passed to onSession.
 */
package unnamed;

import com.google.firebase.perf.session.PerfSession;

/**
 * パフォーマンスセッションを受け取るリスナー
 */
public interface PerfSessionListener {
    void onSession(PerfSession session);
}
