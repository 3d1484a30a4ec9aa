package unnamed;

/**
 * A collector that does nothing.
 */
public final class EmptyCollector implements mj1<Object> {
   public static final EmptyCollector INSTANCE;

   static {
      EmptyCollector collector = new EmptyCollector();
      INSTANCE = collector;
   }

   @Override
   public Object emit(Object value, mi0<? super hx5> continuation) {
      return hx5.a;
   }
}
