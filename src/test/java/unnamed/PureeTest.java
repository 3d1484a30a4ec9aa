package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import jp.co.galrevik.vmapp.api.model.purchase.TracingPurchaseLogInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Purchase tracing logs, set up as VmApp sets Puree up: each log is kept in the buffer until the
 * output's server has taken it, sent at most maxCount a request, and a log the server refused is
 * still there for the next flush, also for a processor made after a restart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PureeTest {

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    @After
    public void stop() {
        executor.shutdownNow();
    }

    @Test
    public void logsStayBufferedUntilTheServerTakesThem() throws Exception {
        Output first = start(false);
        for (String step : Arrays.asList("1", "2", "3")) {
            Puree.log(new TracingPurchaseLogInfo(null, "app_api-pay-authorize", "t", null, "app", step, null));
        }
        Puree.log("not registered");
        Puree.flush();
        settle();
        assertEquals(Arrays.asList(Arrays.asList("1", "2")), first.steps);

        Output second = start(true);
        Puree.flush();
        settle();
        assertEquals(Arrays.asList(Arrays.asList("1", "2"), Arrays.asList("3")), second.steps);

        Puree.flush();
        settle();
        assertEquals(2, second.steps.size());
    }

    private Output start(boolean accept) {
        Output output = new Output(accept);
        Puree.initialize(new PureeConfiguration.Builder(RuntimeEnvironment.getApplication())
                .setSerializer(new PurchaseLogSerializer())
                .setExecutor(executor)
                .addFilter(TracingPurchaseLogInfo.class, output)
                .build());
        return output;
    }

    /** The executor has one thread, so an empty task that has run means all before it have. */
    private void settle() throws Exception {
        for (int i = 0; i < 5; i++) {
            executor.submit(() -> { }).get();
        }
    }

    /** The log server's side of the bridge: notes the timing of each log of a request it gets. */
    static class Output extends BaseBridgeApi {
        final boolean accept;
        final List<List<String>> steps = new ArrayList<>();

        Output(boolean accept) {
            this.accept = accept;
        }

        @Override
        public ApiConfig configure(ApiConfig apiConfig) {
            apiConfig.setMaxCount(2);
            return apiConfig;
        }

        @Override
        public String getApiName() {
            return "out_test";
        }

        @Override
        public void sendRequest(List<String> logs, AsyncCallback callback) {
            List<String> timings = new ArrayList<>();
            for (String log : logs) {
                timings.add(log.replaceAll(".*\"timing\":\"(\\w+)\".*", "$1"));
            }
            steps.add(timings);
            if (accept) {
                callback.onSuccess();
            } else {
                callback.onFailure();
            }
        }
    }
}
