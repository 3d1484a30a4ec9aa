/*
 * Decides what follows the stamp grid animation. When the first card holds 15 stamps and its id
 * matches either of the two ids saved in preferences, the grid switches to the second card's
 * stamps. Without a second card, it shows the completion image and the post-load dialogs instead.
 * A full first card with an unmatched id shows an animation layer and saves its id. Any other
 * stamp count goes straight to the post-load dialogs.
 */
package jp.co.galrevik.vmapp.ui.home;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Message;
import android.util.Log;

import jp.co.galrevik.vmapp.common.VmApp;

class StampAnimationEndListener extends AnimatorListenerAdapter {
    private final AnimationLayoutListener layoutListener;

    StampAnimationEndListener(AnimationLayoutListener layoutListener) {
        this.layoutListener = layoutListener;
    }
    @Override
    public void onAnimationEnd(Animator animation) {
        // Both keys use the same fallback value when nothing is stored under them.
        int firstStampCardId = VmApp.getInstance().getPrefs().getInt("firstStampCard", 99999999);
        int secondStampCardId = VmApp.getInstance().getPrefs().getInt("secondStampCard", 99999999);
        // Only exactly 15 stamps leads into the matching logic; any other count skips it.
        if (layoutListener.homeFragment.firstCardStamps == 15) {
            if (HomeFragment.firstStampCardId == firstStampCardId || HomeFragment.firstStampCardId == secondStampCardId) {
                if (layoutListener.homeFragment.secondStampModel != null) {
                    layoutListener.homeFragment.secondCardStamps = layoutListener.homeFragment.secondStampModel.getStampCount();
                    layoutListener.homeFragment.stampAdapter.setItems(layoutListener.homeFragment.secondStampModel.getItems());
                    // The blank cells are added only after its count and stamps have been copied out above.
                    layoutListener.homeFragment.secondStampModel.fillBlankStamps();
                    layoutListener.homeFragment.stampGrid.setAdapter(layoutListener.homeFragment.stampAdapter);
                    layoutListener.homeFragment.stampAdapter.notifyDataSetChanged();
                    Message msg = new Message();
                    // An empty message goes to the fragment's handler after 2000 ms. What it
                    // triggers is up to that handler.
                    layoutListener.homeFragment.animationHandler.sendMessageDelayed(msg, 2000);
                    layoutListener.homeFragment.setFreeImageVisibility(layoutListener.homeFragment.secondCardStamps);
                } else {
                    layoutListener.homeFragment.updateCompleteImage();
                    layoutListener.homeFragment.showPostLoadDialogs();
                }
            } else {
                layoutListener.homeFragment.showAnimationLayer("firstStampCard");
                // Saving the id under "firstStampCard" lets the next run match it and take the
                // branch above, instead of showing the layer again.
                layoutListener.homeFragment.saveIntPreference(HomeFragment.firstStampCardId, "firstStampCard");
            }
        } else {
            layoutListener.homeFragment.showPostLoadDialogs();
        }
        Log.e("onAnimationEnd", "onAnimationEnd");
    }
}
