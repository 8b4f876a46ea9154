package evvivo.androidmenu.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;

import evvivo.androidmenu.R;

/**
 * A radio button drawn as a toggle button: the background shows whether it is checked.
 */
public class SegmentedControlButton extends RadioButton {

    public SegmentedControlButton(Context context) {
        this(context, null);
    }

    public SegmentedControlButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setButtonDrawable(null);
        setBackgroundResource(R.drawable.segment_button);
        setGravity(Gravity.CENTER);
    }
}
