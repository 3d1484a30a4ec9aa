/*
 * Holds a gradient as parallel arrays of stop positions and colors, and computes colors from them.
 * colorAt finds the color at any fraction by binary search over positions, clamping outside the
 * end stops and blending between neighbours; fromPositions uses it to resample the gradient at new
 * positions. copyFrom and interpolate overwrite this instance's arrays in place, so their lengths
 * are fixed at construction and must be at least the source lengths.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.util.Arrays;

public class ColorStops {

    @NonNull
    public final int[] colors;
    @NonNull
    public final float[] positions;

    /**
     * Stores the given arrays as they are, so writes made later by copyFrom or interpolate are
     * visible through any reference the caller kept.
     */
    public ColorStops(@NonNull float[] positions, @NonNull int[] colors) {
        this.positions = positions;
        this.colors = colors;
    }

    /**
     * Loops over the source's color count, so a shorter target array throws
     * ArrayIndexOutOfBoundsException; stops past that count keep their old values.
     */
    public final void copyFrom(@NonNull ColorStops colorStops) {
        for (int index = 0; index < colorStops.colors.length; index++) {
            positions[index] = colorStops.positions[index];
            colors[index] = colorStops.colors[index];
        }
    }

    public ColorStops fromPositions(@NonNull float[] positions) {
        int[] colors = new int[positions.length];
        for (int index = 0; index < positions.length; index++) {
            colors[index] = colorAt(positions[index]);
        }
        return new ColorStops(positions, colors);
    }

    /**
     * positions must be sorted ascending for binarySearch to work. Example: positions {0, 0.5, 1}
     * and fraction 0.25 give -2, so the insertion point is 1, and the result blends colors 0 and 1
     * with weight (0.25 - 0) / (0.5 - 0) = 0.5.
     */
    public final int colorAt(float fraction) {
        // Note that fraction does not need to be present in positions.
        int index = Arrays.binarySearch(positions, fraction);
        if (index >= 0) {
            return colors[index];
        }

        // Not found: binarySearch returned -(insertionPoint + 1).
        index = - (index + 1);

        // Test for boundaries
        if (index == 0) {
            return colors[0];
        }
        if (index == colors.length) {
            return colors[colors.length - 1];
        }

        // Blend between the stops left and right of the insertion point
        float startPosition = positions[index - 1];
        return ColorMath.c((fraction - startPosition) / (positions[index] - startPosition), colors[index - 1], colors[index]);
    }

    public int[] getColors() {
        return colors;
    }

    public float[] getPositions() {
        return positions;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ColorStops colorStops = (ColorStops) o;
        return Arrays.equals(positions, colorStops.positions) && Arrays.equals(colors, colorStops.colors);
    }

    public int getCount() {
        return colors.length;
    }

    @Override
    public int hashCode() {

        int result = Arrays.hashCode(positions);
        result = 31 * result + Arrays.hashCode(colors);
        return result;
    }

    /**
     * Equal stops and fractions at or beyond 0 or 1 return a plain copy before the length check,
     * so mismatched lengths only throw for fractions strictly between 0 and 1.
     */
    public void interpolate(@NonNull ColorStops startStops, @NonNull ColorStops endStops, float fraction) {
        if (startStops.equals(endStops)) {
            copyFrom(startStops);
            return;
        } else if (fraction <= 0) {
            copyFrom(startStops);
            return;
        } else if (fraction >= 1) {
            copyFrom(endStops);
            return;
        }

        if (startStops.colors.length != endStops.colors.length) {
            throw new IllegalArgumentException("Cannot interpolate between gradients. Lengths vary ("
                    + startStops.colors.length + " vs " + endStops.colors.length + ")");
        }

        // Interpolate the positions and colors
        for (int i = 0; i < startStops.colors.length; i++) {
            positions[i] = FloatMath.i(startStops.positions[i], endStops.positions[i], fraction);
            colors[i] = ColorMath.c(fraction, startStops.colors[i], endStops.colors[i]);
        }

        // Fill the remaining stops with the last interpolated stop.
        for (int i = startStops.colors.length; i < positions.length; i++) {
            // If this instance has more stops than the sources, the extra stops take the last
            // interpolated stop, so the gradient stays flat past it.
            positions[i] = positions[startStops.colors.length - 1];
            colors[i] = colors[startStops.colors.length - 1];
        }
    }
}
