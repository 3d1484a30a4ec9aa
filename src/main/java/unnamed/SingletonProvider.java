/*
 * Offers one shared provider instance, held in a nested Holder class, whose get builds a new
 * ProvidedValue on every call.
 */
package unnamed;

import javax.inject.Provider;

public final class SingletonProvider implements Provider {

  public static SingletonProvider getInstance() {
      //  シングルトンインスタンス
      return Holder.getInstance();
  }

  public static ProvidedValue createInstance() {
      return new ProvidedValue();
  }

  @Override
  public ProvidedValue get() {
      return createInstance();
  }

  public static final class Holder {

      /**
       * Created when Holder is initialized, no later than the first getInstance call.
       */
      public static final SingletonProvider INSTANCE = new SingletonProvider();

      public static SingletonProvider getInstance() {
          return INSTANCE;
      }
    
  }
}
