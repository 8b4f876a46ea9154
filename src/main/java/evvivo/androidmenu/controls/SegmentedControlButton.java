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
        // Drops the radio circle, so only the background shows the state.
        setButtonDrawable(null);
        setBackgroundResource(R.drawable.segment_button);
        setGravity(Gravity.CENTER);
    }

    /** A max height smaller than the padding and the label's lines need grows to fit them. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int needed = getCompoundPaddingTop() + getLayout().getHeight() + getCompoundPaddingBottom();
        if (getMeasuredHeight() < needed) setMeasuredDimension(getMeasuredWidth(), needed);
    }
}
