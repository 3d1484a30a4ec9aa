package unnamed;

import android.health.connect.datatypes.ExercisePerformanceGoal;

/**
 * Static helpers for building Health Connect exercise goals.
 */
public final class ExerciseGoalFactory {

    /**
     * Creates an {@link ExercisePerformanceGoal.RateOfPerceivedExertionGoal}.
     *
     * @param targetRpe The target value during the exercise class.
     */
    public static ExercisePerformanceGoal.RateOfPerceivedExertionGoal createRateOfPerceivedExertionGoal(int targetRpe) {
        // targetRpe is passed on unchanged, with no range check here.
        return new ExercisePerformanceGoal.RateOfPerceivedExertionGoal(targetRpe);
    }
}
