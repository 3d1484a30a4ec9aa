/*
 * Holds two typed transport attribute keys, for the channel security level and for nested client
 * attributes, each created from a fixed name.
 */
package unnamed;

public final class GrpcAttributes {
  public static final TransportAttributes.Key<ChannelSecurityLevel> SECURITY_LEVEL_KEY =
      TransportAttributes.Key.create("io.grpc.internal.GrpcAttributes.securityLevel");
  public static final TransportAttributes.Key<TransportAttributes> CLIENT_EAG_ATTRS_KEY =
      TransportAttributes.Key.create("io.grpc.internal.GrpcAttributes.clientEagAttrs");
}
