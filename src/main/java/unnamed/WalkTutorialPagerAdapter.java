/*
 * Three fixed tutorial pages; each position from 0 to 2 goes to WalkTutorialFragment.newInstance.
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT holds off-screen pages at STARTED, so only the visible
 * page is resumed.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * ウォークのチュートリアル（概要・ベネフィット・目標設定）の 3 ページ。
 */
public class WalkTutorialPagerAdapter extends FragmentPagerAdapter {

    private static final int PAGE_COUNT = 3;

    public WalkTutorialPagerAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return WalkTutorialFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
