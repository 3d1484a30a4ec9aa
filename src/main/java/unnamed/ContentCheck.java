/*
 * Condition that holds when the wrapped info is active and has a primary or secondary count above
 * zero, or a child that is ready.
 */
package unnamed;

public final class ContentCheck extends ConditionCheck {
    public final ContentInfo info;

    public ContentCheck(ContentInfo info) {
        this.info = info;
    }

    @Override
    public boolean isSatisfied() {
        return info.isActive() && (info.getPrimaryCount() > 0 || info.getSecondaryCount() > 0 || info.hasChild() && info.getChild().isReady());
    }
}
