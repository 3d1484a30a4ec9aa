/*
 * Immutable holder pairing a Header key with four AnimatableValue entries that are set once in the
 * constructor and read through getters.
 */
package unnamed;

import com.airbnb.lottie.model.animatable.AnimatableValue;

public class EntryGroup {

    public final Header key;
    public final AnimatableValue first;
    public final AnimatableValue second;
    public final AnimatableValue third;
    public final AnimatableValue fourth;

    /**
     * Stores the arguments as given, with no validation, so any field may be null if a null is
     * passed.
     */
    public EntryGroup(Header key, AnimatableValue first, AnimatableValue second, AnimatableValue third, AnimatableValue fourth) {
        this.key = key;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    public Header getKey() {
        return key;
    }

    public AnimatableValue getSecond() {
        return second;
    }

    public AnimatableValue getThird() {
        return third;
    }

    public AnimatableValue getFirst() {
        return first;
    }

    public AnimatableValue getFourth() {
        return fourth;
    }

}
