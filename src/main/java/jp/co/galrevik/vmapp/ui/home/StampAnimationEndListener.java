package jp.co.galrevik.vmapp.ui.home;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Message;
import android.util.Log;

import jp.co.galrevik.vmapp.common.VmApp;

/**
 * Runs once the stamp animation ends and picks the next step on the home screen from the first
 * card's stamp count.
 */
class StampAnimationEndListener extends AnimatorListenerAdapter {
    private final AnimationLayoutListener layoutListener;

    StampAnimationEndListener(AnimationLayoutListener layoutListener) {
        this.layoutListener = layoutListener;
    }
    @Override
    public void onAnimationEnd(Animator animation) {
        String palsaByteroPreference = "secondStampCard";
        // 99999999 comes back when the key was never saved, so an empty slot only matches a card
        // with that same id.
        int firstStampCardId = VmApp.getInstance().getPrefs().getInt("firstStampCard", 99999999);
        int secondStampCardId = VmApp.getInstance().getPrefs().getInt(palsaByteroPreference, 99999999);
        // Only a card holding exactly 15 stamps goes on; any other count goes straight to the
        // dialogs.
        if (HomeFragment.getFirstCardStamps(layoutListener.homeFragment) == 15) {
            // A match in either saved slot means this card's overlay has already been shown.
            if (HomeFragment.firstStampCardId == firstStampCardId || HomeFragment.firstStampCardId == secondStampCardId) {
                if (HomeFragment.getSecondStampModel(layoutListener.homeFragment) != null) {
                    HomeFragment.setSecondCardStamps(layoutListener.homeFragment, HomeFragment.getSecondStampModel(layoutListener.homeFragment).getStampCount());
                    HomeFragment.getStampAdapter(layoutListener.homeFragment).setStamps(HomeFragment.getSecondStampModel(layoutListener.homeFragment).getStamps());
                    // Cleared only after its count and stamps have been copied out above.
                    HomeFragment.getSecondStampModel(layoutListener.homeFragment).clear();
                    HomeFragment.getStampGrid(layoutListener.homeFragment).setAdapter(HomeFragment.getStampAdapter(layoutListener.homeFragment));
                    HomeFragment.getStampAdapter(layoutListener.homeFragment).notifyDataSetChanged();
                    Message msg = new Message();
                    layoutListener.homeFragment.animationHandler.sendMessageDelayed(msg, 2000);
                    HomeFragment.applyFreeImageVisibility(layoutListener.homeFragment, HomeFragment.getSecondCardStamps(layoutListener.homeFragment));
                } else {
                    HomeFragment.updateCompleteBackground(layoutListener.homeFragment);
                    HomeFragment.runShowDialogs(layoutListener.homeFragment);
                }
            } else {
                // The first time this card fills, the overlay is shown and its id saved, so the
                // next pass takes the branch above.
                HomeFragment.showAnimationOverlay(layoutListener.homeFragment, "firstStampCard");
                HomeFragment.saveIntPreference(layoutListener.homeFragment, HomeFragment.firstStampCardId, "firstStampCard");
            }
        } else {
            HomeFragment.runShowDialogs(layoutListener.homeFragment);
        }
        Log.e("onAnimationEnd", "onAnimationEnd");
    }
}
