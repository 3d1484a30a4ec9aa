/*
 * Marks an experiment as active off the caller's thread. setActiveExperiment queues
 * applyExperiment on the injected executor. applyExperiment copies the experiment's ids, trigger
 * event, start time, trigger timeout and time to live into an ExperimentEvent and registers it. A
 * WrappedException is logged as a warning and not rethrown.
 */
package unnamed;

import androidx.annotation.VisibleForTesting;

import java.util.Date;
import java.util.concurrent.Executor;

public class ActiveExperimentSetter {
    public final ExperimentRegistry experimentRegistry;
    @VisibleForTesting
    public Executor executor;

    public ActiveExperimentSetter(ExperimentRegistry experimentRegistry, @ExecutorQualifier Executor executor) {
        this.experimentRegistry = experimentRegistry;
        this.executor = executor;
    }

    public final void applyExperiment(Experiment experiment) {
        try {
            ExperimentLogger.debug("Updating active experiment: " + experiment.toString());
            this.experimentRegistry.activateExperiment(new ExperimentEvent(experiment.getExperimentId(), experiment.getVariantId(), experiment.getTriggerEventName(), new Date(experiment.getStartTimeMillis()), experiment.getTriggerTimeoutMillis(), experiment.getTimeToLiveMillis()));
        } catch (WrappedException e) {
            String str = "Unable to set experiment as active with ABT, missing analytics?\n";
            String valueOf = String.valueOf(e.getMessage());
            // A null message becomes "null" through String.valueOf and is appended; only an empty
            // message leaves the prefix on its own.
            ExperimentLogger.warn(valueOf.length() != 0 ? str.concat(valueOf) : new String(str));
        }
    }

    public void setActiveExperiment(Experiment experiment) {
        this.executor.execute(() -> this.applyExperiment(experiment));
    }
}
