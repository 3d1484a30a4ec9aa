/*
 * Interceptor that maps one InterceptResult to another and receives event types.
 */
package unnamed;

public interface RequestInterceptor extends BaseInterceptor {
  InterceptResult intercept(InterceptResult interceptResult);
  void onEvent(BaseKeyframeAnimation.EventType eventType);
}
