/*
 * Carries a list of mission banners. Each banner has an image address, a transition address and a
 * flag for whether it opens in an external browser. There are only getters and setters with no
 * checks, so every field stays null or false until it is set.
 */
package jp.co.galrevik.vmapp.ui.walk.model;

import java.util.List;

public class MissionBannerVO {
    /**
     * The getter returns this list as stored, without a copy, so callers share and can change it.
     */
    private List<MissionBanner> missionBanners;

    public List<MissionBanner> getMissionBanners() {
        return missionBanners;
    }

    public void setMissionBanners(List<MissionBanner> missionBanners) {
        this.missionBanners = missionBanners;
    }

    public static class MissionBanner {
        private String imageUrl;
        private String transitionUrl;
        private boolean externalBrowser;

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getTransitionUrl() {
            return transitionUrl;
        }

        public void setTransitionUrl(String transitionUrl) {
            this.transitionUrl = transitionUrl;
        }

        public boolean isExternalBrowser() {
            return externalBrowser;
        }

        public void setExternalBrowser(boolean externalBrowser) {
            this.externalBrowser = externalBrowser;
        }
    }
}
