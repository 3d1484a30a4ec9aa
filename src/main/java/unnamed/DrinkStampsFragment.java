/*
 * Shows a pager page of drink stamps: a grid of brand stamps, and a list of special stamps with a
 * footer of totals and a validity period. onCreateView inflates the views and passes the root to
 * the activity's pager. onActivityCreated then reads the "drinkList" argument, fills the grid and
 * totals through showBrandStamps and updateCounts, and fills the list with group-type-1 special
 * stamps. showBrandStamps starts loadStampCards, whose response sets the validity text. Both its
 * response and error paths refresh the grid and call scrollToTop, which tells the activity the
 * page has loaded.
 */
package unnamed;

import com.google.gson.Gson;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zaltador.cokeon.R;

import java.util.ArrayList;
import java.util.List;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.common.NonScrollGridView;
import jp.co.galrevik.vmapp.ui.common.OswaldTextView;
import jp.co.galrevik.vmapp.ui.home.model.StampCardsInfo;
import jp.co.galrevik.vmapp.ui.mypage.MyPageActivity;
import jp.co.galrevik.vmapp.ui.mypage.bean.GroupStampsBean;
import jp.co.galrevik.vmapp.ui.mypage.bean.MyPageGroupStampBean;
import jp.co.galrevik.vmapp.ui.mypage.bean.MyPageStampBean;
import jp.co.galrevik.vmapp.ui.mypage.view.NonScrollViewPager;

public class DrinkStampsFragment extends Fragment implements View.OnClickListener, PayListener {
   public LinearLayout stampLayout;
   public ListView listView = null;
   public NonScrollGridView stampCardGrid;
   public View rootView;
   public View footerView;
   public TextView validityPeriodText;
   public List<MyPageStampBean> brandStamps;
   /**
    * Number of brand stamps with a nonzero total; updateCounts recomputes it and showBrandStamps
    * compares it with the list size.
    */
   public int completeCardCount;
   /**
    * Cell count handed to StampListAdapter: the brand-stamp count, or 21 when that list is empty.
    */
   public int gridSize;
   /**
    * Passed to MyPageActivity.markLoaded by scrollToTop; it never changes.
    */
   public final int initialState = 0;
   /**
    * Acquisition date of the first stamp on the first stamp card; it keeps its previous value when
    * a response has no such stamp.
    */
   public String firstGrantDate;
   public DrinkStampsFragment.StampTotals totals;

   public DrinkStampsFragment() {
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      this.rootView = inflater.inflate(R.layout.fragment_drink_stamps, container, false);
      // Inflated with no parent and added to the list in onActivityCreated; its views are looked
      // up now so the totals and validity text exist before that.
      this.footerView = LayoutInflater.from(this.getActivity()).inflate(R.layout.drink_listview_footer, null);
      this.listView = rootView.findViewById(R.id.drinkListView);
      this.stampLayout = rootView.findViewById(R.id.drinkStampLayout);
      NonScrollViewPager vp = getActivity().findViewById(R.id.viewPager);
      this.stampCardGrid = rootView.findViewById(R.id.gridviewStampCard);
      this.totals = new StampTotals();
      this.totals.stampCountView = footerView.findViewById(R.id.textTotalStamp);
      this.totals.cardCountView = footerView.findViewById(R.id.textTotalStampCard);
      // Font loaded from the app's assets; here only the validity text gets it.
      Typeface oswaldTypeface = Typeface.createFromAsset(VmApp.getAppContext().getAssets(), "Oswald-Regular.ttf");
      this.validityPeriodText = footerView.findViewById(R.id.textValidityPeriod);
      this.validityPeriodText.setTypeface(oswaldTypeface);
      // Passes the root view to the activity's pager at position 0.
      vp.addPageView(this.rootView, 0);
      return this.rootView;
   }

   @Override
   public void onActivityCreated(@Nullable Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      MyPageGroupStampBean stamps = null;
      // Only this branch sets stamps, so without a "drinkList" argument nothing below runs and the
      // grid and list stay empty.
      if (this.getArguments() != null && this.getArguments().getSerializable("drinkList") != null) {
         stamps = (MyPageGroupStampBean) this.getArguments().getSerializable("drinkList");
         showBrandStamps(stamps);
      }

      if (stamps != null) {
         List<GroupStampsBean> specialList = new ArrayList<>();
         // Keeps only special stamps whose group type is 1; for example, types 1, 2, 1 give a
         // two-item list.
         for (int i = 0; i < stamps.getSpecialStamps().size(); ++i) {
            if (stamps.getSpecialStamps().get(i).getGroupType() == 1) {
               specialList.add(stamps.getSpecialStamps().get(i));
            }
         }
         // Added before setAdapter, the order older ListView versions require for footers.
         listView.addFooterView(footerView);

         OlympicStampAdapter adapter = new OlympicStampAdapter(this.getActivity(), specialList);
         this.listView.setAdapter(adapter);
         // Sizes the list to its full content; the height is measured from the adapter's views, so
         // it must follow setAdapter.
         this.setListViewHeight(listView);

         adapter.notifyDataSetChanged();

         // getArguments is non-null here because stamps is set only when arguments exist; a
         // "drinkStampBean" argument opens that stamp's detail at once.
         if (this.getArguments().getSerializable("drinkStampBean") != null) {
            showDetailOrUpdate((MyPageStampBean) getArguments().getSerializable("drinkStampBean"));
         }

         // Read before layout; the listener below compares the laid-out stamp layout with this
         // value.
         int viewPagerHeight = ((MyPageActivity) getActivity()).getViewPagerHeight();

         this.stampLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
               // Removed first so the check runs after the first layout only.
               stampLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

               // When the content is shorter than the pager, the activity recalculates the pager
               // height from this layout; getActivity is checked because the fragment may be
               // detached by then.
               if (DrinkStampsFragment.this.stampLayout.getMeasuredHeight() < viewPagerHeight && getActivity() != null) {
                  ((MyPageActivity) getActivity()).calculateViewPagerHeight(stampLayout);
               }
            }
         });
      }
   }

   @Override
   public void onAttach(Context context) {
      super.onAttach(context);
      this.logAttach();
   }

   @Override
   public void onStart() {
      super.onStart();
   }

   @Override
   public void onResume() {
      super.onResume();
   }

   @Override
   public void onDetach() {
      super.onDetach();
   }

   /** 高さをlistview要素数に応じて変更させる */
   public void setListViewHeight(ListView listView) {
      // With a footer added, ListView returns a wrapping adapter whose count includes the footer,
      // so the footer's height is summed as well.
      Adapter listAdapter = listView.getAdapter();
      if (listAdapter == null) {
         return;
      }
      int totalHeight = 0;
      for (int i = 0; i < listAdapter.getCount(); i++) {
         View listItem = listAdapter.getView(i, null, listView);
         // Zero specs mean unspecified size, so each row reports its natural height.
         listItem.measure(0, 0);
         totalHeight += listItem.getMeasuredHeight();
      }
      ViewGroup.LayoutParams params = listView.getLayoutParams();
      // Adds one divider between each pair of rows: three rows of 100 px with a 2 px divider give
      // 300 + 2 × 2 = 304 px.
      params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
      listView.setLayoutParams(params);
   }
   public void showDetailOrUpdate(MyPageStampBean stamp) {
      StampListAdapter adapter = (StampListAdapter) this.stampCardGrid.getAdapter();
      // The size of the stamp image array decides which stamps the grid can show; the array is
      // recycled right after its length is read.
      TypedArray stampIds = ArrayUtil.obtainTypedArray(getActivity(), R.array.stampImageArray);
      int stampIdCount = stampIds.length();
      stampIds.recycle();
      // Example: with 20 images, id 5 opens the grid adapter's detail, while id 25, or any id
      // before the grid has an adapter, opens the special-stamp dialog.
      if (adapter != null && stamp.getId() < stampIdCount) {
         adapter.showStampDetail(stamp);
      } else {
         this.showSpecialDetail(stamp);
      }

   }

   public void showBrandStamps(MyPageGroupStampBean stamp) {
      // Must run first: it sets brandStamps, completeCardCount and gridSize, which the rest of
      // this method reads.
      this.updateCounts(stamp);
      List<MyPageStampBean> recordStamps = stamp.getBrandStamps();
      int completeCards = stamp.getTotalCompleteCard();
      int totalStamp = stamp.getTotalStamp();
      int cardCountLimit = 99999;
      // Runs once, when the list is non-empty and every brand stamp has a nonzero total; it stores
      // "complete_" plus the list size, and the app-wide flag stops it from running again.
      if (recordStamps.size() == this.completeCardCount && this.completeCardCount > 0 && !VmApp.getInstance().isMeasureStampCollectionComplete()) {
         VmApp.getInstance().updateSecureData("stamp-collection-complete", "complete_" + recordStamps.size(), null);
         VmApp.getInstance().setMeasureStampCollectionComplete(true);
      }
      // Totals above 99999 show as "99999+"; exactly 99999 still shows the number.
      if (cardCountLimit < totalStamp) {
         this.totals.stampCountView.setText("99999+");
      } else {
         this.totals.stampCountView.setText(String.valueOf(totalStamp));
      }
      if (cardCountLimit < completeCards) {
         this.totals.cardCountView.setText("99999+");
      } else {
         this.totals.cardCountView.setText(String.valueOf(completeCards));
      }
      // A new adapter is built on each call, over the list that updateCounts just stored.
      this.stampCardGrid.setAdapter(new StampListAdapter(this.getActivity(), R.layout.list_item_mypage_blstamp, this.brandStamps, this.gridSize));
      VmApp.getInstance().setBadgeSeen(false);
      // Fetches stamp cards last, so the grid already has its adapter when the response calls
      // notifyGrid.
      this.loadStampCards();
   }

   public final int updateCounts(MyPageGroupStampBean drinkStamp) {
      this.brandStamps = drinkStamp.getBrandStamps();
      int gridStampSize = 0;
      this.completeCardCount = 0;

      // gridStampSize is still 0 here, so the loop starts at the first stamp; totals 3, 0, 1 give
      // a count of 2.
      for (int i = gridStampSize; i < drinkStamp.getBrandStamps().size(); ++i) {
         if (drinkStamp.getBrandStamps().get(i).getTotal() != 0) {
            ++this.completeCardCount;
         }
      }

      // Falls back to 21 cells when the list is null or empty.
      if (this.brandStamps != null && this.brandStamps.size() != 0) {
         gridStampSize = this.brandStamps.size();
      } else {
         gridStampSize = 21;
      }

      this.gridSize = gridStampSize;
      // consumeTouch returns false, so touches on the grid are passed on rather than consumed.
      this.stampCardGrid.setOnTouchListener((v, event) -> DrinkStampsFragment.this.consumeTouch(v, event));
      return gridSize;
   }

   private void loadStampCards() {
      (new HttpRequestBuilder()).getStampCards(new BaseActivityTask(this.getActivity(), this) {
         @Override
         public void onResponse(int requestId, ApiResponse response) {
            // The body is parsed as JSON into StampCardsInfo; a null or empty card list leaves the
            // validity text as it was.
            StampCardsInfo stampCardsInfo = new Gson().fromJson(response.getBody(), StampCardsInfo.class);
            if (stampCardsInfo != null && stampCardsInfo.getStampCards() != null && !stampCardsInfo.getStampCards().isEmpty()) {
               // Only a first card with fewer than 15 stamps gets an expiry date; with 15 or more
               // the validity text is hidden.
               if (stampCardsInfo.getStampCards().get(0).getStamps().size() < 15) {
                  if (stampCardsInfo.getStampCards() != null && stampCardsInfo.getStampCards().size() != 0 && stampCardsInfo.getStampCards().get(0).getStamps() != null && stampCardsInfo.getStampCards().get(0).getStamps().size() != 0) {
                     firstGrantDate = stampCardsInfo.getStampCards().get(0).getStamps().get(0).getAcquisitionDate();
                  }

                  // The text is shown only when AppUtils.calculateExpiryDate returns a value for
                  // the date; otherwise it is hidden.
                  if (AppUtils.calculateExpiryDate(firstGrantDate) != null) {
                     validityPeriodText.setText(AppUtils.calculateExpiryDate(firstGrantDate));
                  } else {
                     validityPeriodText.setVisibility(View.GONE);
                  }
               } else {
                  validityPeriodText.setVisibility(View.GONE);
               }
            }

            // Runs for every response, including empty ones, so the grid refreshes and the
            // activity learns the page has loaded.
            notifyGrid();
            scrollToTop();
         }

         @Override
         public void onError(int statusCode, HttpAsyncTask error) {
            // For 408 and 500 the base handler runs first, then the validity text is hidden and
            // the grid refreshed; other codes only notify the activity before the base handler
            // runs.
            if (statusCode != 408 && statusCode != 500) {
               scrollToTop();
               super.onError(statusCode, error);
            } else {
               super.onError(statusCode, error);
               validityPeriodText.setVisibility(View.GONE);
               notifyGrid();
               scrollToTop();
            }
         }
      });
   }

   public void scrollToTop() {
      // Registers a one-shot layout listener: after the next layout it passes initialState to the
      // activity's markLoaded and removes itself. The host activity must be a MyPageActivity.
      rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
         @Override
         public void onGlobalLayout() {
            ((MyPageActivity) DrinkStampsFragment.this.getActivity()).markLoaded(initialState);
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
         }
      });
   }

   public void resetStamps() {
      // The pager height is recalculated only while the fragment is attached.
      if (this.getActivity() != null) {
         ((MyPageActivity) this.getActivity()).calculateViewPagerHeight(stampLayout);
      }

      this.brandStamps = new ArrayList<>();
      // The grid's adapter keeps its own copy of the list, so the grid gets a new adapter over the
      // empty list.
      if (this.stampCardGrid != null) {
         this.stampCardGrid.setAdapter(new StampListAdapter(this.stampCardGrid.getContext(), R.layout.list_item_mypage_blstamp, this.brandStamps, this.gridSize));
      }
      // The totals are reset directly to zero; the validity text is left as it is.
      this.totals.stampCountView.setText("0");
      this.totals.cardCountView.setText("0");
      this.scrollToTop();
   }

   public final void notifyGrid() {
      // Checks both the grid and its adapter for null, so a network callback can call it before
      // any adapter is set.
      if (this.stampCardGrid != null) {
         StampListAdapter adapter = (StampListAdapter) stampCardGrid.getAdapter();
         if (adapter != null) {
            adapter.notifyDataSetChanged();
         }
      }

   }

   @Override
   public boolean isStateResumed() {
      // Reports Fragment.isResumed for the PayListener interface.
      return this.isResumed();
   }

   public void showSpecialDetail(MyPageStampBean stamp) {
      // Each label joins a resource string and the value with a full-width colon.
      String total = VmApp.getAppContext().getString(R.string.strTotalSpecial) + "：" + stamp.getTotal();
      String grantDate = VmApp.getAppContext().getString(R.string.firstGrantDatetime) + "：" + stamp.getFirstGrantDatetime();
      StampDetailArgs data;
      // A non-empty first grant datetime builds the args with 0 and both the total and date lines;
      // otherwise it uses 1 and leaves both lines null.
      if (!TextUtils.isEmpty(stamp.getFirstGrantDatetime())) {
         data = new StampDetailArgs(0, total, Long.valueOf(stamp.getId()), stamp.getName(), stamp.getText(), stamp.getImageUrl(), grantDate);
      } else {
         data = new StampDetailArgs(1, null, Long.valueOf(stamp.getId()), stamp.getName(), stamp.getText(), stamp.getImageUrl(), null);
      }

      Bundle stampDetail = new Bundle();
      stampDetail.putSerializable(StampDetailArgs.ARGS_KEY, data);
      StampDetailDialogFragment stampDetailFragment = new StampDetailDialogFragment();
      // Marks the dialog as opened from this page; it is shown through the activity's fragment
      // manager, so the fragment must be attached.
      stampDetail.putSerializable("StampDetailFromMyPage", true);
      stampDetailFragment.setArguments(stampDetail);
      stampDetailFragment.show(this.getActivity().getSupportFragmentManager(), "SpecialStampDetailFragment");
   }

   public static boolean consumeTouch(View v, MotionEvent event) {
      // Always false, so this listener never consumes a touch.
      return false;
   }

   @Override
   public void onClick(View v) {
   }

   public final void logAttach() {
      Logger2.log("onAttachContext is called.");
   }

   /**
    * Holds the two footer count views; onCreateView fills them, and showBrandStamps and
    * resetStamps update them.
    */
   public static class StampTotals {
      public OswaldTextView stampCountView;
      public OswaldTextView cardCountView;

      public StampTotals() {
      }
   }
}
