/*
 * Counter backed by java.util.concurrent.atomic.LongAdder and reached only through reflection, so
 * the class still loads where LongAdder is absent. The static block looks up the class, its
 * add(long) and sum() methods and its no-argument constructor once. Any failure leaves these null
 * and records initializationError. When the lookup succeeds, each instance creates its own
 * LongAdder, and add invokes it reflectively.
 */
package unnamed;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>Uses {@code LongAdder} via reflection when it is available.
 */
public final class LongAdderCounter implements LongCounter {
    public static final Logger logger = Logger.getLogger(LongAdderCounter.class.getName());
    public static Constructor<?> longAdderConstructor;
    public static Method addMethod;
    public static Method sumMethod;
    public static RuntimeException initializationError;
    /**
     * Shared argument array for add(1), the common increment, so that case allocates no array;
     * other amounts build a fresh one, e.g. add(5) passes {5L}.
     */
    public static final Object[] oneLongArgs = new Object[]{1L};

    public final Object adder;

    static {
        Throwable trialThrowable = null;
        Constructor<?> trialConstructor = null;
        Method trialAdd = null;
        Method trialSum = null;
        try {
            Class<?> trialClazz = Class.forName("java.util.concurrent.atomic.LongAdder");
            trialAdd = trialClazz.getMethod("add", Long.TYPE);
            trialSum = trialClazz.getMethod("sum");
            for (Constructor<?> c : trialClazz.getConstructors()) {
                if (c.getParameterTypes().length == 0) {
                    trialConstructor = c;
                    break;
                }
            }
        } catch (Throwable t) {
            trialThrowable = t;
            logger.log(Level.FINE,
                    "LongAdder can not be found via reflection, this is normal " +
                            "for JDK7 and below",
                    t);
        }

        // Success needs both no exception and a public no-arg constructor; if the class loads but
        // has no such constructor, the error is a RuntimeException with a null cause.
        if (trialThrowable == null && trialConstructor != null) {
            longAdderConstructor = trialConstructor;
            addMethod = trialAdd;
            sumMethod = trialSum;
            initializationError = null;
        } else {
            longAdderConstructor = null;
            addMethod = null;
            sumMethod = null;
            initializationError = new RuntimeException(trialThrowable);
        }
    }

    public LongAdderCounter() {
        // Rethrows the same stored exception on every construction when LongAdder is unusable;
        // isSupported reports this case ahead of time.
        if (initializationError != null) {
            throw initializationError;
        }
        try {
            adder = longAdderConstructor.newInstance((Object[]) null);
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    public static boolean isSupported() {
        return initializationError == null;
    }

    @Override
    public void add(long x) {
        try {
            addMethod.invoke(adder, x == 1L ? oneLongArgs : new Object[] {x});
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }
}
