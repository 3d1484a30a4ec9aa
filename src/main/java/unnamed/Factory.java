/*
 * Produces values of T, either from one argument or with none.
 */
package unnamed;

public interface Factory<T> {
   T createWith(Object argument);

   T create();
}
