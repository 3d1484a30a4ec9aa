/*
 * Builds a Size2 from two values read from the reader, each divided by 100 and scaled by
 * multiplier; BEGIN_ARRAY marks optional array wrapping.
 */
package unnamed;

import java.io.IOException;

public class PercentPointParser implements l26<Size2> {
  public static final PercentPointParser INSTANCE = new PercentPointParser();

  @Override
  public Size2 a(ld2 reader, float multiplier) throws IOException {
    boolean isArray = reader.q0() == ld2.b.BEGIN_ARRAY;
    if (isArray) {
      reader.j();
    }
    float x = (float) reader.U();
    float y = (float) reader.U();
    while (reader.Q()) {
      reader.L0();
    }
    if (isArray) {
      reader.B();
    }
    // Values 50 and 25 with multiplier 2 give 1.0 and 0.5.
    return new Size2(x / 100f * multiplier, y / 100f * multiplier);
  }
}
