/*
 * Abstract pager base for the stamp tutorial pages, keeping only the current page's fragment
 * resumed.
 */
package unnamed;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * スタンプ獲得方法のチュートリアルのページ（TutorialSlideView が計測の画面名を選ぶのに型を見る）。
 */
public abstract class StampTutorialAdapter extends FragmentPagerAdapter {
    public StampTutorialAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }
}
