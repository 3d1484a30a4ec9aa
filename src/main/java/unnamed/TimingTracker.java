/*
 * Keeps one running trace per name in a map, and every method that touches the map holds the
 * instance lock.
 */
package unnamed;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.util.HashMap;
import java.util.Map;

/**
 * 処理時間の計測（Firebase Performance Monitoring のカスタムトレース）。
 *
 * 名前ごとに計測を始め、止めたときにその時間が送られる。アプリが背面に回った場合などは
 * {@link #stop()} / {@link #reset()} で計測中のものを送らずに捨てる。
 */
public final class TimingTracker {

    public static final TimingTracker INSTANCE = new TimingTracker();

    private final Map<String, Trace> traces = new HashMap<>();

    private TimingTracker() {
    }

    /** name の計測を始める。計測中なら始め直す。 */
    public synchronized void start(String name) {
        Trace trace;
        try {
            trace = FirebasePerformance.getInstance().newTrace(name);
        } catch (RuntimeException e) {
            Logger2.warn("計測を開始できません。 name=" + name, e);
            return;
        }
        trace.start();
        // A trace already held under this name is replaced in the map without being stopped, so
        // its time is never sent.
        traces.put(name, trace);
    }

    public void mark(String name) {
        start(name);
    }

    /** name の計測を止めて送る。計測中でなければ何もしない。 */
    public synchronized void stop(String name) {
        Trace trace = traces.remove(name);
        if (trace != null) {
            trace.stop();
        }
    }

    public void record(String name) {
        stop(name);
    }

    /** 計測中のものをすべて送らずに捨てる。 */
    public synchronized void stop() {
        traces.clear();
    }

    public void reset() {
        stop();
    }
}
