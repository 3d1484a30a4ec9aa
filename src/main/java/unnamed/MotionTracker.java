package unnamed;

import java.util.ArrayDeque;

/**
 * Keeps the last moves of a drag (px per touch event) and tells whether the release is a fling: the
 * average of the kept moves is the velocity handed to the fling.
 */
public final class MotionTracker {

    private final int maxSamples;
    private float flingThreshold;
    private final ArrayDeque<Float> samples = new ArrayDeque<>();

    public MotionTracker(int maxSamples, float flingThreshold) {
        this.maxSamples = maxSamples;
        this.flingThreshold = flingThreshold;
    }

    public void setFlingThreshold(float flingThreshold) {
        this.flingThreshold = flingThreshold;
    }

    public void addMovement(float move) {
        if (samples.size() == maxSamples) {
            samples.removeFirst();
        }
        samples.addLast(move);
    }

    public float getVelocity() {
        if (samples.isEmpty()) {
            return 0f;
        }
        float sum = 0f;
        for (float sample : samples) {
            sum += sample;
        }
        return sum / samples.size();
    }

    public boolean isFling() {
        return Math.abs(getVelocity()) > flingThreshold;
    }

    public void clear() {
        samples.clear();
    }
}
