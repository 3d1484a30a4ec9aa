/*
 * Birthday date picker that reports to the hosting activity through whichever of two interfaces it
 * implements. onDecide sends a yyyyMMdd string to Listener and the 1-based year, month and day to
 * BirthdayInputListener; onCancel calls each interface's hide method. An activity implementing
 * both gets both calls, and one implementing neither gets none.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.zaltador.cokeon.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * 生年月日の入力欄。決定で選んだ日付を、キャンセルで閉じることを画面に伝えます。
 */
public class BirthdayInputFragment extends Fragment {

    /** 入力できない日付（未来の日付）を伝える時の値 */
    public static final String UNSET_DATE = "18000101";

    /** プロフィール設定画面用：日付は yyyyMMdd */
    public interface Listener {
        /**
         * @param date 選んだ日付（yyyyMMdd）。不正な日付の場合は {@link #UNSET_DATE}
         * @param birthdayFlag true: 未入力、false: 入力済みまたは不正な日付
         */
        void onBirthdaySelected(String date, boolean birthdayFlag);

        void hideBirthdayProgress();
    }

    /** ログイン前の生年月日確認用：月は1始まり */
    public interface BirthdayInputListener {
        void onBirthdaySelected(int year, int month, int day);

        void hideSelectedBirthdayFragment();
    }

    /**
     * Public and assigned in onCreateView; onDecide reads it, so onDecide must not run before the
     * view exists.
     */
    public DatePicker datePicker;

    public static BirthdayInputFragment newInstance() {
        return new BirthdayInputFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_birthday_input, container, false);
        datePicker = view.findViewById(R.id.birthdayPicker);
        // Caps the picker at the current time, so a future day normally can't be picked.
        datePicker.setMaxDate(System.currentTimeMillis());
        view.findViewById(R.id.birthdayOk).setOnClickListener(v -> onDecide());
        view.findViewById(R.id.birthdayCancel).setOnClickListener(v -> onCancel());
        return view;
    }

    public final void onDecide() {
        int year = datePicker.getYear();
        // DatePicker months start at 0. The +1 gives the 1-based month both listeners receive, and
        // Calendar.set takes it back to 0-based.
        int month = datePicker.getMonth() + 1;
        int day = datePicker.getDayOfMonth();
        Activity activity = getActivity();
        if (activity instanceof Listener) {
            Calendar selected = Calendar.getInstance();
            selected.set(year, month - 1, day, 0, 0, 0);
            // A day whose midnight is still after now becomes UNSET_DATE. Otherwise year, month
            // and day are zero-padded to eight digits, and birthdayFlag is passed as false either
            // way.
            String date = selected.getTimeInMillis() > System.currentTimeMillis() ? UNSET_DATE
                    : String.format(Locale.ROOT, "%04d%02d%02d", year, month, day);
            ((Listener) activity).onBirthdaySelected(date, false);
        }
        if (activity instanceof BirthdayInputListener) {
            ((BirthdayInputListener) activity).onBirthdaySelected(year, month, day);
        }
    }

    public final void onCancel() {
        Activity activity = getActivity();
        if (activity instanceof Listener) {
            ((Listener) activity).hideBirthdayProgress();
        }
        if (activity instanceof BirthdayInputListener) {
            ((BirthdayInputListener) activity).hideSelectedBirthdayFragment();
        }
    }
}
