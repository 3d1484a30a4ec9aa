/*
 * Creates new instances by casting the argument to ProtoMessage and delegating to its
 * createInstance.
 */
package unnamed;

public final class InstanceFactory implements ProtoFactory {

    @Override
    public Object newInstance(Object object) {
        return ((ProtoMessage) object).createInstance();
    }
}
