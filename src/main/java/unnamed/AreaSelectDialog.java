/*
 * Shows the 47 area names in a NumberPicker whose values 0 to 46 index AREA_NAMES, so value i is
 * area code i + 1 (code 13 is value 12). The starting value comes from selectedIndex, which can be
 * set before or after the view exists. OK sends the picker value and Cancel calls hideAreaLoading,
 * each only when the hosting activity implements Listener. Neither button closes the fragment.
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
 * お住まいの地域（都道府県コード1〜47）の選択欄。決定で選んだ位置（コード - 1）を画面に伝えます。
 */
public class AreaSelectDialog extends Fragment {

    /**
     * Implemented by the activity that hosts this fragment; the buttons reach it through
     * getActivity.
     */
    public interface Listener {
        /** @param areaIndex 選んだ地域の位置（0〜46） */
        void onAreaSelected(int areaIndex);

        void hideAreaLoading();
    }

    /** 地域名の文字列リソース（コード順） */
    public static final int[] AREA_NAMES = {
            R.string.strArea01, R.string.strArea02, R.string.strArea03, R.string.strArea04, R.string.strArea05,
            R.string.strArea06, R.string.strArea07, R.string.strArea08, R.string.strArea09, R.string.strArea10,
            R.string.strArea11, R.string.strArea12, R.string.strArea13, R.string.strArea14, R.string.strArea15,
            R.string.strArea16, R.string.strArea17, R.string.strArea18, R.string.strArea19, R.string.strArea20,
            R.string.strArea21, R.string.strArea22, R.string.strArea23, R.string.strArea24, R.string.strArea25,
            R.string.strArea26, R.string.strArea27, R.string.strArea28, R.string.strArea29, R.string.strArea30,
            R.string.strArea31, R.string.strArea32, R.string.strArea33, R.string.strArea34, R.string.strArea35,
            R.string.strArea36, R.string.strArea37, R.string.strArea38, R.string.strArea39, R.string.strArea40,
            R.string.strArea41, R.string.strArea42, R.string.strArea43, R.string.strArea44, R.string.strArea45,
            R.string.strArea46, R.string.strArea47};

    /**
     * Null until onCreateView runs.
     */
    public NumberPicker picker;
    /**
     * Kept so that a value set before the view exists is applied in onCreateView.
     */
    public int selectedIndex = 0;

    public static AreaSelectDialog newInstance() {
        return new AreaSelectDialog();
    }

    /** 表示する時に選択しておく位置 */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        if (picker != null) {
            picker.setValue(index);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_picker_input, container, false);
        // Names are resolved on each view creation from the current resources.
        String[] names = new String[AREA_NAMES.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = getString(AREA_NAMES[i]);
        }
        picker = view.findViewById(R.id.inputPicker);
        picker.setMinValue(0);
        // The maximum is the array length minus one, so adding an area to AREA_NAMES widens the
        // range.
        picker.setMaxValue(names.length - 1);
        picker.setDisplayedValues(names);
        picker.setValue(selectedIndex);
        view.findViewById(R.id.inputOk).setOnClickListener(v -> {
            Activity activity = getActivity();
            // When the activity is not a Listener, the tap does nothing.
            if (activity instanceof Listener) {
                ((Listener) activity).onAreaSelected(picker.getValue());
            }
        });
        view.findViewById(R.id.inputCancel).setOnClickListener(v -> {
            Activity activity = getActivity();
            if (activity instanceof Listener) {
                ((Listener) activity).hideAreaLoading();
            }
        });
        return view;
    }
}
