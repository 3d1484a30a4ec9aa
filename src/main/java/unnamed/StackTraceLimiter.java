/*
 * Shortens stack traces longer than maxDepth by keeping the first and last frames and dropping the
 * middle.
 */
package unnamed;

public class StackTraceLimiter implements StackTraceTrimmer {
   public final int maxDepth;

   public StackTraceLimiter(int maxDepth) {
      this.maxDepth = maxDepth;
   }

   @Override
   public StackTraceElement[] trim(StackTraceElement[] stackTrace) {
      // Traces at or under the limit come back as the same array.
      if (stackTrace.length <= maxDepth) {
         return stackTrace;
      } else {
         // Odd depths favour the head: maxDepth 5 on 10 frames keeps frames 0–2 and 8–9.
         int tailLength = maxDepth / 2;
         int headLength = maxDepth - tailLength;
         StackTraceElement[] newTrace = new StackTraceElement[maxDepth];
         System.arraycopy(stackTrace, 0, newTrace, 0, headLength);
         System.arraycopy(stackTrace, stackTrace.length - tailLength, newTrace, headLength, tailLength);
         return newTrace;
      }
   }
}
