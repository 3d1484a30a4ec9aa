/*
 * Holds three ServiceHandle references in final fields set by the constructor; getters exist for
 * the first and third only.
 */
package unnamed;

public class ElementTriple {
    public final ServiceHandle first;
    public final ServiceHandle second;
    public final ServiceHandle third;

    public ElementTriple(ServiceHandle first2, ServiceHandle second2, ServiceHandle third2) {
        this.first = first2;
        this.second = second2;
        this.third = third2;
    }

    public ServiceHandle getFirst() {
        return this.first;
    }

    public ServiceHandle getThird() {
        return this.third;
    }
}
