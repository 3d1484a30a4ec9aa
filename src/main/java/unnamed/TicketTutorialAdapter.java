/*
 * Base pager adapter for tutorial pages; with BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the shown
 * page is resumed.
 */
package unnamed;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * チケットプレゼントのチュートリアルのページ（TutorialSlideView が計測の画面名を選ぶのに型を見る）。
 */
public abstract class TicketTutorialAdapter extends FragmentPagerAdapter {
    public TicketTutorialAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }
}
