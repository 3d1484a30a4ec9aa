/*
 * Parses a JSON color of three or four numbers, optionally inside an array, into an ARGB int.
 * Alpha defaults to 1.0 when no fourth number follows.
 */
package unnamed;

import android.graphics.Color;

import java.io.IOException;

public class ColorJsonParser implements l26<Integer> {
    public static final ColorJsonParser INSTANCE = new ColorJsonParser();

    @Override
    public Integer parse(ld2 jsonReader, float scale) throws IOException {
        double alpha;
        boolean isArray = jsonReader.q0() == ld2.b.BEGIN_ARRAY;
        if (isArray) {
            jsonReader.j();
        }
        double red = jsonReader.U();
        double green = jsonReader.U();
        double blue = jsonReader.U();
        if (jsonReader.q0() == ld2.b.NUMBER) {
            alpha = jsonReader.U();
        } else {
            alpha = 1.0d;
        }
        if (isArray) {
            jsonReader.B();
        }
        // Components given in 0..1 are scaled up to 0..255.
        if (red <= 1.0d && green <= 1.0d && blue <= 1.0d) {
            red *= 255.0d;
            green *= 255.0d;
            blue *= 255.0d;
            // Alpha is scaled only together with the color. For example, [1, 0.5, 0] yields red
            // 255, green 127 (127.5 truncated), blue 0 and alpha 255.
            if (alpha <= 1.0d) {
                alpha *= 255.0d;
            }
        }
        return Color.argb((int) alpha, (int) red, (int) green, (int) blue);
    }
}
