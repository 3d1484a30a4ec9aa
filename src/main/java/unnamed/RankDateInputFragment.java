/*
 * Shows a dialog-like fragment with a picker of year-month entries and reports the chosen entry,
 * or a cancel, to the hosting context, which must implement Listener. setTimeInfos must be called
 * before the view is created, because onCreateView fills the picker from that list. currentIndex
 * holds the last confirmed position: OK reads the picker into it and reports that entry, and
 * cancel moves the picker back to it.
 */
package unnamed;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.ContextThemeWrapper;

import com.zaltador.cokeon.R;

import hotchemi.stringpicker.StringPicker;

import java.util.ArrayList;
import java.util.List;

import jp.co.galrevik.vmapp.api.model.challenge.TimeInfo;

/**
 * ランキング表示時の年月指定ダイアログ
 */
public class RankDateInputFragment extends Fragment {

  public Listener listener;
  public StringPicker yearPicker = null;
  public List<TimeInfo> timeInfos = null; // 表示中のピッカーに応じた選択候補。

  /**
   * Index into timeInfos last read from the picker. It starts at 0 and is the position cancel
   * restores.
   */
  public int currentIndex = 0;

  /**
   * ダイアログ上の全タップイベント消費。
   */
  public static boolean consumeTouch(View v, MotionEvent event) {
    Logger2.trace("onTouch. v=" + v + ", event=" + event);
    // キャンセル処理以外で、ダイアログを閉じないようにする。
    return true;
  }

  public static RankDateInputFragment newInstance() {
    RankDateInputFragment fragment = new RankDateInputFragment();
    Bundle args = new Bundle();

    fragment.setArguments(args);
    return fragment;
  }

  public int getLayoutResId() {
    return R.layout.fragment_rank_date_input;
  }

  public List<TimeInfo> getTimeInfos() {
    return timeInfos;
  }

  /**
   * キャンセルボタンがクリックされた際の処理
   */
  public final void onCancelClicked(View v) {
    // Puts the picker back at the last confirmed position, so a scroll not confirmed with OK is
    // discarded before the cancel is reported.
    setSelectedIndex(currentIndex);
    listener.onCancelled();
  }

  /**
   * 確認ボタンがクリックされた際の処理
   */
  public final void onOkClicked(View v) {
    loadCurrentIndex();
    // The index comes straight from the picker, whose values were built one per timeInfos entry,
    // so it points at the matching entry.
    listener.onTimeInfoSelected(timeInfos.get(currentIndex));
  }

  /**
   * 後続の処理で呼び出されるリスナーを取得
   */
  public void attachListener(Context context) {
    Logger2.info("onAttachContext is called.");

    // Attaching to a context that is not a Listener fails at once, so the click handlers can call
    // the listener without a type check.
    if (context instanceof Listener) {
      listener = (Listener) context;
    } else {
      throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }
  }

  public final void loadCurrentIndex() {
    currentIndex = yearPicker.getCurrent();
    Logger2.debug("mDefaultIndexYear=" + currentIndex);
  }

  /**
   * ピッカーの選択位置を設定し、現在のインデックスを更新する。
   */
  public final void setSelectedIndex(int index) {
    yearPicker.setCurrent(index);
    loadCurrentIndex();
  }

  public void setTimeInfos(List<TimeInfo> timeInfos) {
    this.timeInfos = timeInfos;
  }

  public void populatePicker(StringPicker picker) {
    List<String> values = new ArrayList<>();

    for (int i = 0; i < timeInfos.size(); ++i) {
      // Each label is the year, the year suffix string, the month, then the month suffix string;
      // year Y and month M give Y + suffix + M + suffix. Picker position i therefore matches
      // timeInfos entry i.
      values.add(timeInfos.get(i).getYear() + getString(R.string.strRankingSelectYear)
          + timeInfos.get(i).getMonth() + getString(R.string.strRankingSelectMonth));
    }

    picker.setValues(values);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    attachListener(context);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // 特に何もしない
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflating through a themed clone of the inflater applies the dialog-like style to this view
    // only, leaving the activity's theme unchanged.
    Context context = new ContextThemeWrapper(getActivity(), R.style.Theme_VmFragmentLikeDialog);
    LayoutInflater localInflater = inflater.cloneInContext(context);
    View view = localInflater.inflate(getLayoutResId(), container, false);

    view.setOnTouchListener((v, event) -> consumeTouch(v, event));

    View btn = view.findViewById(R.id.cancelButton);
    btn.setOnClickListener(v -> {
      onCancelClicked(v);
    });

    yearPicker = view.findViewById(R.id.yearPicker);
    // With state saving off, the framework does not restore an old picker position over the values
    // set from timeInfos when the view is recreated.
    yearPicker.setSaveFromParentEnabled(false);
    yearPicker.setSaveEnabled(false);

    populatePicker(yearPicker);

    btn = view.findViewById(R.id.okButton);
    btn.setOnClickListener(v -> {
      onOkClicked(v);
    });

    return view;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Cleared so the fragment keeps no reference to a context it has left.
    listener = null;
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  /**
   * 他のビューとやり取りするためのリスナー。
   */
  public interface Listener {
    /**
     * 選択された年月をリスナーへ通知する。
     */
    void onTimeInfoSelected(TimeInfo info);

    /**
     * 選択がキャンセルされたことを通知する。
     */
    void onCancelled();
  }
}
