/*
 * Checked exception carrying a message and, optionally, the exception that caused it.
 */
package unnamed;

public class WrappedException extends Exception {
   public WrappedException(String message) {
      super(message);
   }

   public WrappedException(String message, Exception e) {
      super(message, e);
   }
}
