/*
 * Fills one pager page with a stamp list and an optional stamp detail, both taken from fragment
 * arguments, plus up to two banners described by JSON fetched over HTTP and parsed with Gson into
 * the shared banner field. Banner image requests start on a worker thread and hand the main-looper
 * Handler to ImageLoader. Messages reaching that handler call loadBannerImage, which shows the
 * image with Glide and then rechecks the page height through updateStampHeight. onActivityCreated
 * depends on rootView and the views found in onCreateView, so onCreateView must run first.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.zaltador.cokeon.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.common.TouchScaleLayout;
import jp.co.galrevik.vmapp.ui.mypage.MyPageActivity;
import jp.co.galrevik.vmapp.ui.mypage.bean.MyPageStampBean;
import jp.co.galrevik.vmapp.ui.mypage.bean.OlympicBannerBean;
import jp.co.galrevik.vmapp.ui.mypage.view.NonScrollViewPager;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.google.gson.Gson;

public class MyPageOlympicFragment extends Fragment {
    public RoundedImageView topImage ;
    public RoundedImageView bottomImage ;
    public View topLine ;
    public View bottomLine ;
    public ListView listView ;
    public LinearLayout stampList;
    /**
     * Index of this page in the activity's pager, used both when adding rootView to the pager and
     * when reporting the page as loaded.
     */
    public final int pagerPosition = 2;
    public Handler handler;
    /**
     * Banner positions in the parsed banner list; they double as msg.arg1 values so the handler
     * can tell which ImageView a message is for.
     */
    public final int topBannerIndex = 0;
    public final int bottomBannerIndex = 1;
    public View rootView = null;
    public TouchScaleLayout topTouchLayout;
    public TouchScaleLayout bottomTouchLayout;

    /**
     * Parsed banner document, set in onJsonLoaded and then read by loadBanners, loadBannerImage
     * and both banner click handlers.
     */
    public OlympicBannerBean banner;
    
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // rootView was set in onCreateView; the listener reports this page as loaded after its
        // first layout pass.
        registerLayoutListener();
        if(getArguments().getSerializable("olympicList") !=null){
            List olympicMsbList = (List) getArguments().getSerializable("olympicList");
            // An empty list leaves the ListView without an adapter; otherwise the list is given a
            // fixed height equal to the sum of its rows.
            if(olympicMsbList!=null && olympicMsbList.size()!=0){
                OlympicStampAdapter myPageOlympicListAdapter = new OlympicStampAdapter(getActivity(), olympicMsbList);
                listView.setAdapter(myPageOlympicListAdapter);
                fixListViewHeight(listView);
            }
        }
        // When a stamp bean is passed, its detail dialog opens right away as the page is set up.
        if(getArguments().getSerializable("olympicStampBean")!=null){
            MyPageStampBean olympicBean = (MyPageStampBean) getArguments().getSerializable("olympicStampBean");
            showStampDetail(olympicBean);
        }
        // Bound to the main looper, so loadBannerImage touches views on the UI thread even though
        // the image requests start on a worker thread.
        handler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                // arg1 selects the banner slot and obj is passed on as the Glide cache signature;
                // any other arg1 is ignored.
                switch (msg.arg1){
                    case topBannerIndex:
                        loadBannerImage(topImage,topLine,topBannerIndex,msg.obj);
                        break;
                    case bottomBannerIndex:
                        loadBannerImage(bottomImage,bottomLine,bottomBannerIndex,msg.obj);
                        break;
                    default:
                        break;
                }
            }
        };
        // onNoData does nothing, so without data no banner image is requested.
        HttpStringFetchTask task = new HttpStringFetchTask();
        task.execute("https://contents.app.example/data/mypage/olympicTab.json");
        task.setListener(new JsonLoadListener() {
            @Override
            public void onNoData() {

            }

            @Override
            public void onJsonLoaded(String jsonText) {
                // Parse JSON.
                Gson jp = new Gson();
                banner = jp.fromJson(jsonText, OlympicBannerBean.class);
                // Image loading starts only when the parse gave a banner object with at least one
                // entry.
                if (null != banner && banner.getOlympicBanner().size()!=0) {
                    new Thread(()-> loadBanners()).start();
                }
            }
            // Index 0 exists because the caller checked that the list is non-empty; the bottom
            // slot is requested only when a second entry exists, and either slot is skipped when
            // its image URL is null.
            public final void loadBanners() {
                if(banner.getOlympicBanner().get(topBannerIndex).getImageUrl()!=null){
                    ImageLoader.fetchImage(banner.getOlympicBanner().get(topBannerIndex).getImageUrl(),handler,topBannerIndex);
                }
                if(banner.getOlympicBanner().size() > bottomBannerIndex
                        && banner.getOlympicBanner().get(bottomBannerIndex).getImageUrl()!=null){
                    ImageLoader.fetchImage(banner.getOlympicBanner().get(bottomBannerIndex).getImageUrl(),handler,bottomBannerIndex);
                }
            }
        });
        // Banner clicks open a news detail using the transition news ID of the matching banner
        // entry.
        topTouchLayout.setOnClickListener(view -> onTopBannerClicked(view));
        bottomTouchLayout.setOnClickListener(view -> onBottomBannerClicked(view));
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the view is returned to the fragment framework
        // and is also handed to the pager.
        rootView = inflater.inflate(R.layout.fragment_olympic_stamps, container, false);
        stampList = rootView.findViewById(R.id.olympicHeight);
        topImage = (RoundedImageView) rootView.findViewById(R.id.olympicImgTop);
        bottomImage = (RoundedImageView) rootView.findViewById(R.id.olympicImgBottom);
        topTouchLayout = (TouchScaleLayout)rootView.findViewById(R.id.touchScaletopLayout);
        bottomTouchLayout = (TouchScaleLayout)rootView.findViewById(R.id.touchScaleBottomLayout);
        bottomLine = rootView.findViewById(R.id.olympicImgBottomLine);
        topLine = rootView.findViewById(R.id.olympicImgTopLine);
        listView = (ListView)rootView.findViewById(R.id.listView);
        NonScrollViewPager viewPager =  getActivity().findViewById(R.id.viewPager);
        // The pager is looked up on the activity; when it is absent, the page is not added to it.
        if(viewPager != null) {
            viewPager.addPageView(rootView,pagerPosition);
        }
        return rootView ;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued banner messages so no image load starts for a destroyed fragment.
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
        }
    }
    public void refreshStampLayout() {
        updateStampHeight();
    }
    /**
     * スタンプリストのレイアウト後に高さを調整する
     */
    public final void updateStampHeight() {
        // Reads the pager height now and posts the comparison to stampList's queue, so it runs
        // after pending layout and sees an updated measured height.
        int calPaddingMaxHeight =  ((MyPageActivity) getActivity()).getViewPagerHeight();
        stampList.post(()-> adjustStampHeight(calPaddingMaxHeight));
    }
    public final void registerLayoutListener(){
        // The listener removes itself on its first call, so markLoaded runs once per registration.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener(){
                    @Override
                    public void onGlobalLayout() {
                        ((MyPageActivity) getActivity()).markLoaded(pagerPosition);
                        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
        );
    }
    /**
     * スタンプリストが最大の高さに満たない場合にViewPagerの高さを再計算する
     */
    public final void adjustStampHeight(int calPaddingMaxHeight) {
        // The posted check may run after the fragment is detached, when there is no activity to
        // call.
        if (getActivity() == null) {
            return;
        }
        getActivity().findViewById(R.id.myPagetopLayout);
        int listMaxHeight = calPaddingMaxHeight;
        // Only a list shorter than the pager height triggers a recalculation; with a pager height
        // of 1200 and a measured list of 900, calculateViewPagerHeight is called with stampList.
        if(stampList.getMeasuredHeight() < listMaxHeight){
            if(getActivity() != null) {
                ((MyPageActivity)getActivity()).calculateViewPagerHeight(stampList);
            }
        }
    }

    /**
     * バナーのクリック処理
     */
    public final void onTopBannerClicked(View view) {
        ((MyPageActivity)getActivity()).startNewsDetailActivity(String.valueOf(banner.getOlympicBanner().get(topBannerIndex).getTransitionNewsId()));
    }
    public final void onBottomBannerClicked(View view) {
        ((MyPageActivity)getActivity()).startNewsDetailActivity(String.valueOf(banner.getOlympicBanner().get(bottomBannerIndex).getTransitionNewsId()));
    }
    /**
     * The URL comes from the banner field by index, not from the message; the message object only
     * becomes the ObjectKey signature, so a different object makes Glide treat the image as a new
     * cache entry.
     */
    public final void loadBannerImage(ImageView imageView,View view,int index, Object object){
        SimpleTarget simpleTarget = new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                // Image and divider line become visible only once the drawable arrives, and the
                // page height is rechecked because the shown image can change the content height.
                imageView.setVisibility(View.VISIBLE);
                view.setVisibility(View.VISIBLE);
                imageView.setImageDrawable(resource);
                updateStampHeight();
            }
        };
        RequestOptions options =  new RequestOptions().signature(new ObjectKey(object));
        if (getActivity() != null) {
            Glide.with(getActivity())
                    .load(banner.getOlympicBanner().get(index).getImageUrl())
                    .apply(options)
                    .into(simpleTarget);
        }
    }

    /**
     * Sets the ListView's height to the sum of its rows plus dividers; rows measuring 40, 50 and
     * 60 with a 2-pixel divider give 150 + 2 × 2 = 154.
     */
    public void fixListViewHeight(ListView listView) {
        // アダプタがなければ処理しない
        Adapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        // ListViewの要素数を取得
        int numberOfItems = listAdapter.getCount();

        // listViewの子Viewがいくつになるかを把握
        // 子viewの高さを取得して満遍なく足し算をする
        int totalItemsHeight = 0;
        for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
            // A null convertView asks the adapter for a row without recycling.
            View item = listAdapter.getView(itemPos, null, listView);

            // 要素から高さを取得できるように高さを計算
            item.measure(0, 0);

            // 子要素の高さを足し算していく
            totalItemsHeight += item.getMeasuredHeight();
        }

        // 要素間の境界線も足し算する
        int totalDividersHeight = listView.getDividerHeight() *
                (numberOfItems - 1);

        // LayoutParams経由で、ListViewの高さを設定する
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalItemsHeight + totalDividersHeight;

        listView.setLayoutParams(params);
    }

    /**
     * 選択したスタンプ詳細表示
     * @param bean
     */
    public void showStampDetail(MyPageStampBean bean) {
        //全種文言
        String strTotal = VmApp.getAppContext().getString(R.string.strTotalSpecial)+"："+ bean.getTotal();
        //初回付与日時文言
        String strFirstGrantDate = VmApp.getAppContext().getString(R.string.firstGrantDatetime)+"："+bean.getFirstGrantDatetime();

        StampDetailArgs stampDetailArgs;
        // A non-empty first grant time marks the stamp as owned, giving type 0 with the total and
        // grant-date texts; otherwise it is type 1 with both texts null.
        if (!TextUtils.isEmpty(bean.getFirstGrantDatetime())) {
            //所持済
            stampDetailArgs = new StampDetailArgs(
                    0,
                    strTotal,
                    Long.valueOf(bean.getId()),
                    bean.getName(),
                    bean.getText(),
                    bean.getImageUrl(),
                    strFirstGrantDate);
        }else {
            //未所持
            stampDetailArgs = new StampDetailArgs(
                    1,
                    null,
                    Long.valueOf(bean.getId()),
                    bean.getName(),
                    bean.getText(),
                    bean.getImageUrl(),
                    null);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable(StampDetailArgs.ARGS_KEY, stampDetailArgs);
        StampDetailDialogFragment fragment = new StampDetailDialogFragment();
        //マイページから遷移フラグ
        bundle.putSerializable("StampDetailFromMyPage", Boolean.TRUE);
        fragment.setArguments(bundle);
        // Shown through the activity's fragment manager rather than a child manager, under a fixed
        // tag.
        fragment.show(getActivity().getSupportFragmentManager(), "SpecialStampDetailFragment");
    }
}
