package evvivo.androidmenu.controls;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Guest count picker: starts at 0, meaning no count picked, up to 20 guests.
 */
public class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both constructors end here, so every picker, from code or XML, gets 0 to 20 and starts
        // at 0.
        setMinValue(0);
        setMaxValue(20);
        setValue(0);
    }
}
