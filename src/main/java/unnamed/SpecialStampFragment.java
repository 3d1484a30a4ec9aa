/*
 * Shows the special stamps as one page of the My Page pager. onCreateView inflates the page and
 * adds it to the activity's pager at position 1. onActivityCreated keeps only groups of type 2
 * from the "specialList" argument, builds the adapter, opens a stamp detail when
 * "specialStampBean" is present, and calls refreshStamps. refreshStamps lays out every row
 * directly and, after the next layout pass, lets MyPageActivity resize the pager and mark the page
 * loaded.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zaltador.cokeon.R;

import java.util.ArrayList;
import java.util.List;

import jp.co.galrevik.vmapp.ui.mypage.MyPageActivity;
import jp.co.galrevik.vmapp.ui.mypage.bean.GroupStampsBean;
import jp.co.galrevik.vmapp.ui.mypage.bean.MyPageGroupStampBean;
import jp.co.galrevik.vmapp.ui.mypage.bean.MyPageStampBean;
import jp.co.galrevik.vmapp.ui.mypage.view.NonScrollViewPager;

/**
 * マイページのスペシャルスタンプタブ（ページ位置1）。グループ種別2のスペシャルスタンプを一覧表示します。
 */
public class SpecialStampFragment extends Fragment {

    /** スペシャルスタンプとして表示するグループ種別 */
    public static final int GROUP_TYPE_SPECIAL = 2;

    /**
     * Index of this page in the pager, used both to add the page view and to mark it loaded, so
     * the two calls name the same page.
     */
    public final int pagerPosition = 1;
    public View rootView;
    public LinearLayout stampLayout;
    public LinearLayout listLayout;
    public OlympicStampAdapter adapter;
    /**
     * Cleared before each fill, so a second onActivityCreated on the same instance does not add
     * groups twice.
     */
    public final List<GroupStampsBean> specialList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_special_stamps, container, false);
        stampLayout = rootView.findViewById(R.id.specialStampLayout);
        listLayout = rootView.findViewById(R.id.specialListLayout);
        // The pager belongs to the activity; when it is not found, the page is not added to it.
        NonScrollViewPager viewPager = getActivity().findViewById(R.id.viewPager);
        if (viewPager != null) {
            viewPager.addPageView(rootView, pagerPosition);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Missing arguments or a missing entry give null, which leaves the list empty rather than
        // failing.
        MyPageGroupStampBean stamps = getArguments() == null ? null : (MyPageGroupStampBean) getArguments().getSerializable("specialList");
        specialList.clear();
        if (stamps != null && stamps.getSpecialStamps() != null) {
            for (GroupStampsBean group : stamps.getSpecialStamps()) {
                // Groups of any other type are dropped; for example, groups of types 1, 2 and 2
                // keep only the last two.
                if (group.getGroupType() == GROUP_TYPE_SPECIAL) {
                    specialList.add(group);
                }
            }
        }
        // The adapter wraps the filtered list, so the rows built later reflect only special
        // groups.
        adapter = new OlympicStampAdapter(getActivity(), specialList);
        // The selected stamp's detail is opened through the adapter before the rows are laid out.
        MyPageStampBean selected = getArguments() == null ? null : (MyPageStampBean) getArguments().getSerializable("specialStampBean");
        if (selected != null) {
            adapter.showStampDetail(selected);
        }
        refreshStamps();
    }

    /**
     * 一覧の高さを合わせ、レイアウト後にページの読み込み完了を画面に知らせます。
     */
    public void refreshStamps() {
        // Does nothing until onCreateView has set rootView, so a call made before the view exists
        // is ignored.
        if (rootView == null) {
            return;
        }
        if (adapter != null) {
            // ページの中でスクロールさせないため、全ての行を並べる
            listLayout.removeAllViews();
            // Each row is requested with no view to reuse, so every item gets its own view inside
            // the page.
            for (int i = 0; i < adapter.getCount(); i++) {
                listLayout.addView(adapter.getView(i, null, listLayout));
            }
        }
        // Heights are known only after layout, so the size check waits for the next global layout
        // pass.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first call, so the resize and markLoaded run once per refresh and
                // not on every later layout.
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                MyPageActivity activity = (MyPageActivity) getActivity();
                // The fragment may be detached by the time layout runs; in that case nothing is
                // reported.
                if (activity == null) {
                    return;
                }
                // The pager height is recalculated from this page only when the stamp layout is
                // shorter than the current pager; a taller page leaves the height as it is.
                if (stampLayout.getMeasuredHeight() < activity.getViewPagerHeight()) {
                    activity.calculateViewPagerHeight(stampLayout);
                }
                // Reported on every refresh, whether or not the height changed.
                activity.markLoaded(pagerPosition);
            }
        });
    }
}
