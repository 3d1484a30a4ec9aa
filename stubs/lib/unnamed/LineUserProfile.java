// Stand-in for the older LINE SDK (no registry serves it): a LINE user's profile.
package unnamed;

public final class LineUserProfile {
    public final String mid;
    public final String displayName;
    public final String pictureUrl;

    public LineUserProfile(String mid, String displayName, String pictureUrl) {
        this.mid = mid;
        this.displayName = displayName;
        this.pictureUrl = pictureUrl;
    }

    @Override
    public String toString() {
        return "LineUserProfile{mid=" + mid + ", displayName=" + displayName + ", pictureUrl=" + pictureUrl + "}";
    }
}
