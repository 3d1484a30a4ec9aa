/*
 * BaseFragment subclass that implements hv0 and declares no members.
 */
package unnamed;

public final class EmptyCallbackHost extends BaseFragment implements hv0 {}
