/*
 * Shows a NumberPicker of three localized gender labels with OK and cancel buttons, and reports to
 * its host activity through Listener. OK sends the label at the picker's index, so the activity
 * receives display text rather than a Gender code.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.zaltador.cokeon.R;

/**
 * 性別の入力欄。決定で選んだ性別の表示名を、キャンセルで閉じることを画面に伝えます。
 */
public class GenderInputFragment extends Fragment {

    public interface Listener {
        /** @param genderName 選んだ性別の表示名 */
        void onGenderSelected(String genderName);

        void hideGenderProgress();
    }

    public NumberPicker picker;
    public String[] genderNames;

    public static GenderInputFragment newInstance() {
        return new GenderInputFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_picker_input, container, false);
        genderNames = new String[]{getString(R.string.strGenderMale), getString(R.string.strGenderFemale),
                getString(R.string.strGenderOther)};
        picker = view.findViewById(R.id.inputPicker);
        picker.setMinValue(0);
        // The range 0 to 2 matches the array indices, so picker.getValue() can index genderNames
        // directly; for example, value 1 gives the female label.
        picker.setMaxValue(genderNames.length - 1);
        picker.setDisplayedValues(genderNames);
        view.findViewById(R.id.inputOk).setOnClickListener(v -> {
            Activity activity = getActivity();
            // If the host does not implement Listener, or the fragment is detached and
            // getActivity() is null, the button does nothing.
            if (activity instanceof Listener) {
                ((Listener) activity).onGenderSelected(genderNames[picker.getValue()]);
            }
        });
        view.findViewById(R.id.inputCancel).setOnClickListener(v -> {
            Activity activity = getActivity();
            if (activity instanceof Listener) {
                ((Listener) activity).hideGenderProgress();
            }
        });
        return view;
    }
}
