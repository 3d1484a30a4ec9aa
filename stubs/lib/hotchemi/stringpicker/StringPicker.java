// Stand-in for the hotchemi string picker, which no registry serves: a wheel that picks one of a list of strings.
package hotchemi.stringpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.List;

public class StringPicker extends NumberPicker {
    public StringPicker(Context context) {
        super(context);
    }

    public StringPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setValues(List<String> values) {
        setValues(values.toArray(new String[0]));
    }

    public void setValues(String[] values) {
        // The displayed values are cleared first so that a shorter list fits the old range.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(0, values.length - 1));
        setDisplayedValues(values.length == 0 ? null : values);
        setWrapSelectorWheel(false);
    }

    public int getCurrent() {
        return getValue();
    }

    public void setCurrent(int index) {
        setValue(index);
    }
}
