/*
 * Reads a layer transform from a streaming JSON reader into a TransformModel whose parts are null
 * when they have no effect. parseTransform reads each key once, passes recognised keys to a value
 * parser and skips the rest. The isDefault checks then drop static identity values: position or
 * rotation at zero, skew at zero, scale at one. IOException from the reader or the value parsers
 * propagates to the caller.
 */
package unnamed;

import android.graphics.PointF;

import java.io.IOException;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.model.animatable.AnimatableFloatValue;
import com.airbnb.lottie.model.animatable.AnimatablePointValue;
import com.airbnb.lottie.model.animatable.AnimatableValue;
import com.airbnb.lottie.parser.AnimatableValueParser;
import com.airbnb.lottie.parser.moshi.JsonReader;
import com.airbnb.lottie.value.Keyframe;

public class AnimationLayerParser {
    /**
     * The switch in parseTransform depends on this index order: 0 is an object holding position, 1
     * split position, 2 scale, 3 and 4 rotation, 5 opacity, 6 and 7 start and end opacity, 8 and 9
     * skew. Reordering the names breaks that mapping.
     */
    public static final JsonReader.JsonOptions SHAPE_KEYS = JsonReader.JsonOptions.of("a", "p", "s", "rz", "r", "o", "so", "eo", "sk", "sa");
    /**
     * Only "k" is matched inside the index-0 object, and any other name there is skipped.
     */
    public static final JsonReader.JsonOptions HIDDEN_KEYS = JsonReader.JsonOptions.of("k");


    /**
     * True for a missing position or a static one whose first keyframe starts at (0, 0).
     */
    public static boolean isDefaultPosition(AnimatablePointValue position) {
        return position == null || (position.isStatic() && ((PointF) ((Keyframe) position.getKeyframes().get(0)).startValue).equals(0f, 0f));
    }

    /**
     * A SplitPointKeyframes value is never treated as default, so a split position is kept even
     * when it starts at (0, 0).
     */
    public static boolean isDefaultPointValue(AnimatableValue<PointF, PointF> pointValue) {
        return pointValue == null || (!(pointValue instanceof SplitPointKeyframes) && pointValue.isStatic() && ((PointF) ((Keyframe) pointValue.getKeyframes().get(0)).startValue).equals(0f, 0f));
    }

    /**
     * Only a static rotation of exactly 0 counts as default, and an animated rotation never does.
     */
    public static boolean isDefaultRotation(AnimatableFloatValue rotation) {
        return rotation == null || (rotation.isStatic() && ((Float) ((Keyframe) rotation.getKeyframes().get(0)).startValue).floatValue() == 0f);
    }

    /**
     * The identity scale is (1, 1), not zero: a static keyframe of (1, 1) returns true and is
     * dropped.
     */
    public static boolean isDefaultScale(ScaleKeyframes scale) {
        return scale == null || (scale.isStatic() && ((Size2) ((Keyframe) scale.getKeyframes().get(0)).startValue).equals(1f, 1f));
    }

    /**
     * parseTransform uses this check for skewAngle, and isDefaultStartOpacity, the same test, for
     * skew.
     */
    public static boolean isDefaultOpacity(AnimatableFloatValue opacity) {
        return opacity == null || (opacity.isStatic() && ((Float) ((Keyframe) opacity.getKeyframes().get(0)).startValue).floatValue() == 0f);
    }

    public static boolean isDefaultStartOpacity(AnimatableFloatValue opacity) {
        return opacity == null || (opacity.isStatic() && ((Float) ((Keyframe) opacity.getKeyframes().get(0)).startValue).floatValue() == 0f);
    }

    public static TransformModel parseTransform(JsonReader reader, LottieComposition composition) throws IOException {
        AnimatableFloatValue rotation = null;

        AnimatablePointValue position = null;
        AnimatableValue<PointF, PointF> splitPosition = null;
        ScaleKeyframes scale = null;
        AnimatableFloatValue skew = null;
        AnimatableFloatValue skewAngle = null;
        AnimatableOpacityValue opacity = null;
        AnimatableFloatValue startOpacity = null;
        AnimatableFloatValue endOpacity = null;

        // The reader may already be inside the transform object. The object is opened here only
        // when the next token begins one, and the matching endObject below keeps the nesting
        // balanced.
        boolean wrappedInObject = reader.peek() == JsonReader.JsonToken.BEGIN_OBJECT;
        if (wrappedInObject) {
            reader.beginObject();
        }
        while (reader.hasNext()) {
            // selectName returns -1 and leaves an unmatched name unconsumed, so the default branch
            // skips the name and then its value.
            switch (reader.selectName(SHAPE_KEYS)) {
                case 0:
                    reader.beginObject();
                    while (reader.hasNext()) {
                        switch (reader.selectName(HIDDEN_KEYS)) {
                            case 0:
                                position = PointValueParser.parse(reader, composition);
                                break;
                            default:
                                reader.skipName();
                                reader.skipValue();
                        }
                    }
                    reader.endObject();
                    break;
                case 1:
                    splitPosition = PointValueParser.parseSplitPosition(reader, composition);
                    break;
                case 2:
                    scale = AnimatableValueParser.parseScale(reader, composition);
                    break;
                case 3:
                    // There is no break here: after the warning, control falls into case 4, so the
                    // value is still consumed and stored as rotation.
                    composition.addWarning("Lottie doesn't support 3D layers.");

                case 4:
                    // "rz" と "r" はどちらも回転として読み込む
                    rotation = AnimatableValueParser.parseFloat(reader, composition, false);
                    // An empty keyframe list gets one keyframe of 0 running from frame 0 to the
                    // end frame. A first keyframe with a null start is replaced by that same
                    // keyframe. If the result is static, the isDefaultRotation check below clears
                    // it.
                    if (rotation.getKeyframes().isEmpty()) {
                        rotation.getKeyframes().add(new Keyframe(composition, 0f, 0f, null, 0f, composition.getEndFrame()));
                    } else if (((Keyframe) rotation.getKeyframes().get(0)).startValue == null) {
                        rotation.getKeyframes().set(0, new Keyframe(composition, 0f, 0f, null, 0f, composition.getEndFrame()));
                    }
                    break;
                case 5:
                    opacity = AnimatableValueParser.parseOpacity(reader, composition);
                    break;
                case 6:
                    startOpacity = AnimatableValueParser.parseFloat(reader, composition, false);
                    break;
                case 7:
                    endOpacity = AnimatableValueParser.parseFloat(reader, composition, false);
                    break;
                case 8:
                    skew = AnimatableValueParser.parseFloat(reader, composition, false);
                    break;
                case 9:
                    skewAngle = AnimatableValueParser.parseFloat(reader, composition, false);
                    break;
                default:
                    reader.skipName();
                    reader.skipValue();
            }
        }
        if (wrappedInObject) {
            reader.endObject();
        }

        // Opacity, startOpacity and endOpacity get no default check and are passed on as parsed.
        if (isDefaultPosition(position)) {
            position = null;
        }
        if (isDefaultPointValue(splitPosition)) {
            splitPosition = null;
        }
        if (isDefaultRotation(rotation)) {
            rotation = null;
        }
        if (isDefaultScale(scale)) {
            scale = null;
        }
        if (isDefaultStartOpacity(skew)) {
            skew = null;
        }
        if (isDefaultOpacity(skewAngle)) {
            skewAngle = null;
        }
        return new TransformModel(position, splitPosition, scale, rotation, opacity, startOpacity, endOpacity, skew, skewAngle);
    }
}
