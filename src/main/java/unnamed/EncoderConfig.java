/*
 * Registers one stateless encoder for rollout assignments, which writes five named fields of each
 * assignment to the encoder context the registry passes in.
 */
package unnamed;

import java.io.IOException;

/** Registers the encoder for rollout assignments. */
public final class EncoderConfig implements EncodingConfigurator {

  public static final EncodingConfigurator INSTANCE =
      new EncoderConfig();

  @Override
  public void configure(EncoderRegistry<?> encoderConfig) {
    // The RolloutAssignment type and its implementation class are both mapped to the same
    // singleton encoder, so values of either class are written the same way.
    encoderConfig.registerEncoder(
        RolloutAssignment.class,
        RolloutEncoder.INSTANCE);
    encoderConfig.registerEncoder(
        RolloutAssignmentImpl.class,
        RolloutEncoder.INSTANCE);
  }

  /** Encodes the fields of a rollout assignment. */
  public static final class RolloutEncoder
      implements RecordEncoder<RolloutAssignment> {
    public static final RolloutEncoder INSTANCE =
        new RolloutEncoder();
    /**
     * Each descriptor names one output field; encode writes them in the order they are declared
     * here.
     */
    public static final FieldDescriptor ROLLOUT_ID = FieldDescriptor.of("rolloutId");
    public static final FieldDescriptor PARAMETER_KEY = FieldDescriptor.of("parameterKey");
    public static final FieldDescriptor PARAMETER_VALUE = FieldDescriptor.of("parameterValue");
    public static final FieldDescriptor VARIANT_ID = FieldDescriptor.of("variantId");
    public static final FieldDescriptor TEMPLATE_VERSION = FieldDescriptor.of("templateVersion");

    @Override
    public void encode(RolloutAssignment rollout, EncoderContext encoder)
        throws IOException {
      // Each getter result is added under its descriptor; an IOException from the context stops
      // the remaining fields.
      encoder.add(ROLLOUT_ID, rollout.getRolloutId());
      encoder.add(PARAMETER_KEY, rollout.getParameterKey());
      encoder.add(PARAMETER_VALUE, rollout.getParameterValue());
      encoder.add(VARIANT_ID, rollout.getVariantId());
      encoder.add(TEMPLATE_VERSION, rollout.getTemplateVersion());
    }
  }
}
