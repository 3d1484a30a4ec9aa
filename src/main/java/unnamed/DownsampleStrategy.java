/*
 * Downsampling policies for images, each mapping a source size (i, i2) and a requested size (i3,
 * i4) to a scale factor and a preference for memory or quality. The strategies are shared
 * constants. DOWNSAMPLE_OPTION is a Glide memory option that defaults to FILL. USE_FIT_SCALING is
 * set to true in the static block, so ConditionalFitStrategy uses the exact fit ratio with
 * QUALITY.
 */
package unnamed;

import com.bumptech.glide.load.Option;

public abstract class DownsampleStrategy {
  public static final DownsampleStrategy NO_SCALE_PLACEHOLDER = new PowerOfTwoFitStrategy();
  public static final DownsampleStrategy POWER_OF_TWO_COVER = new PowerOfTwoCoverStrategy();
  public static final DownsampleStrategy CONDITIONAL_FIT = new ConditionalFitStrategy();
  public static final DownsampleStrategy CLAMPED_FALLBACK = new ClampedFallbackStrategy();
  public static final DownsampleStrategy FILL = new FillStrategy();
  public static final DownsampleStrategy NO_SCALE = new NoScaleStrategy();
  public static final DownsampleStrategy DEFAULT_STRATEGY = FILL;
  public static final Option<DownsampleStrategy> DOWNSAMPLE_OPTION =
      Option.memory(
          "com.bumptech.glide.load.resource.bitmap.Downsampler.DownsampleStrategy",
          DEFAULT_STRATEGY);
  public static final boolean USE_FIT_SCALING;

  static {
    USE_FIT_SCALING = true;
  }

  public static class ConditionalFitStrategy extends DownsampleStrategy {
    public ConditionalFitStrategy() {
    }

    @Override
    public sampleMode getSampleMode(int i, int i2, int i3, int i4) {
      return USE_FIT_SCALING ? sampleMode.QUALITY : sampleMode.MEMORY;
    }

    @Override
    public float getScaleFactor(int i, int i2, int i3, int i4) {
      if (USE_FIT_SCALING) {
        // Fit takes the smaller ratio so the whole image fits inside the target: 400x200 into
        // 100x100 gives min(0.25, 0.5) = 0.25.
        return Math.min(((float) i3) / ((float) i), ((float) i4) / ((float) i2));
      }
      i = Math.max(i2 / i4, i / i3);
      return i == 0 ? 1.0f : 1.0f / ((float) Integer.highestOneBit(i));
    }
  }

  public static class ClampedFallbackStrategy extends DownsampleStrategy {
    public ClampedFallbackStrategy() {
    }

    @Override
    public sampleMode getSampleMode(int i, int i2, int i3, int i4) {
      // The clamp means the image is never scaled up. For 50x50 into 100x100 the fit gives 2.0,
      // clamped to 1.0, which selects QUALITY.
      return getScaleFactor(i, i2, i3, i4) == 1.0f
          ? sampleMode.QUALITY
          : CONDITIONAL_FIT.getSampleMode(i, i2, i3, i4);
    }

    @Override
    public float getScaleFactor(int i, int i2, int i3, int i4) {
      return Math.min(1.0f, CONDITIONAL_FIT.getScaleFactor(i, i2, i3, i4));
    }
  }

  public static class FillStrategy extends DownsampleStrategy {
    public FillStrategy() {
    }

    @Override
    public sampleMode getSampleMode(int i, int i2, int i3, int i4) {
      return sampleMode.QUALITY;
    }

    @Override
    public float getScaleFactor(int i, int i2, int i3, int i4) {
      // Fill takes the larger ratio so the target is fully covered: 400x200 into 100x100 gives
      // max(0.25, 0.5) = 0.5.
      return Math.max(((float) i3) / ((float) i), ((float) i4) / ((float) i2));
    }
  }

  public static class NoScaleStrategy extends DownsampleStrategy {
    public NoScaleStrategy() {
    }

    @Override
    public sampleMode getSampleMode(int i, int i2, int i3, int i4) {
      return sampleMode.QUALITY;
    }

    @Override
    public float getScaleFactor(int i, int i2, int i3, int i4) {
      return 1.0f;
    }
  }

  public static class PowerOfTwoCoverStrategy extends DownsampleStrategy {
    public PowerOfTwoCoverStrategy() {
    }

    @Override
    public sampleMode getSampleMode(int i, int i2, int i3, int i4) {
      return sampleMode.MEMORY;
    }

    @Override
    public float getScaleFactor(int i, int i2, int i3, int i4) {
      // The divisor is rounded up to a power of two. For 900x900 into 300x300 the ratio 3 gives
      // highestOneBit 2, which is below 3, so it shifts to 4 and returns 0.25. A ratio of exactly
      // 4 stays at 4.
      i = (int) Math.ceil(Math.max(((float) i2) / ((float) i4), ((float) i) / ((float) i3)));
      i2 = Math.max(1, Integer.highestOneBit(i));
      return 1.0f / ((float) (i2 << (i2 >= i ? 0 : 1)));
    }
  }

  public static class PowerOfTwoFitStrategy extends DownsampleStrategy {
    public PowerOfTwoFitStrategy() {
    }

    @Override
    public sampleMode getSampleMode(int i, int i2, int i3, int i4) {
      return sampleMode.QUALITY;
    }

    @Override
    public float getScaleFactor(int i, int i2, int i3, int i4) {
      // Uses integer ratios and the largest power of two not above the smaller one. For 1000x600
      // into 300x100, min(6, 3) = 3 gives 2, so 0.5. A source smaller than the target gives 0, so
      // 1.0.
      i = Math.min(i2 / i4, i / i3);
      return i == 0 ? 1.0f : 1.0f / ((float) Integer.highestOneBit(i));
    }
  }

  public enum sampleMode {
    MEMORY,
    QUALITY
  }

  public abstract sampleMode getSampleMode(int i, int i2, int i3, int i4);

  public abstract float getScaleFactor(int i, int i2, int i3, int i4);
}
