/*
 * Abstract source of calls built from a descriptor and call options, plus a service name.
 */
package unnamed;

public abstract class ChannelStub {

  public abstract <RequestT, ResponseT> w50<RequestT, ResponseT> newCall(
      i13<RequestT, ResponseT> methodDescriptor, jy callOptions);

  public abstract String getServiceName();
}
