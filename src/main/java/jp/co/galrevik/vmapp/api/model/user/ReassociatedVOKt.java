/*
 * Holds one shared int constant, NOT_RE_LINK_ERROR, equal to 2.
 */
package jp.co.galrevik.vmapp.api.model.user;

public final class ReassociatedVOKt {
    public static final int NOT_RE_LINK_ERROR = 2;
}
