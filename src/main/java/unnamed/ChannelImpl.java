/*
 * Channel that turns each newCall into a ClientCallImpl configured from its shared fields:
 * executor, scheduled executor, compressor registry and call options config. The fields are public
 * and the class only reads them, so they must be assigned before calls are created.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.logging.Logger;

public final class ChannelImpl extends Channel implements ChannelSpi<Object> {
  public static final Logger logger = Logger.getLogger(ChannelImpl.class.getName());

  public Credentials credentials;
  public ClientCallImpl.Config callOptionsConfig;

  public String authority;
  public ScheduledExecutorService scheduledExecutor;
  public CompressorRegistry compressorRegistry;
  public Executor executor;
  public ChannelHandle channelHandle;

  @Override
  public String getAuthority() {
    return authority;
  }

  @Override
  public <RequestT, ResponseT> ClientCall<RequestT, ResponseT> newCall(
      MethodDescriptor<RequestT, ResponseT> methodDescriptor, CallOptions callOptions) {
    // A per-call executor in CallOptions wins; otherwise the channel-wide executor is used.
    return new ClientCallImpl<RequestT, ResponseT>(
        methodDescriptor,
        callOptions.getExecutor() == null
            ? executor
            : callOptions.getExecutor(),
        callOptions,
        callOptionsConfig,
        scheduledExecutor,
        compressorRegistry,
        null);
  }

  @Override
  public ChannelHandle getChannelHandle() {
    return channelHandle;
  }

  public Credentials getCredentials() {
    return credentials;
  }

  @Override
  public String toString() {
    // Dereferences channelHandle, so toString needs that field set.
    return ToStringBuilder.create(this)
        .addField("logId", channelHandle.getLogId())
        .addField("authority", authority)
        .toString();
  }
}
