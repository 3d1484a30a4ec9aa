/*
 * Pager adapter over a fixed list of team challenge fragments, where page i is the fragment at
 * index i of that list.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

import jp.co.galrevik.vmapp.ui.challenge.fragment.TeamChallengeChallengingFragment;

/**
 * チームチャレンジのページ（過去のチャレンジ、最後に現在のチャレンジ）を並べる。
 */
public class ChallengePagerAdapter extends FragmentStatePagerAdapter {

    private final List<TeamChallengeChallengingFragment> fragments;

    public ChallengePagerAdapter(FragmentManager fm, List<TeamChallengeChallengingFragment> fragments) {
        // With this behaviour only the selected page's fragment is resumed; the other pages go no
        // further than started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the prebuilt fragment instead of creating one. The list is read on every call,
        // so a change to it needs notifyDataSetChanged.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
