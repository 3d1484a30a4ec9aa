/*
 * Callback contract taking a request, a context and a reply.
 */
package unnamed;

public interface EventHandler {
  void handle(Request2 req, Context2 ctx, Reply rep);
}
