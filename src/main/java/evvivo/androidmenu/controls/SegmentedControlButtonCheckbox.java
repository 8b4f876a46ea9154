package evvivo.androidmenu.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CheckBox;

import evvivo.androidmenu.R;

/**
 * A check box drawn as a toggle button: the background shows whether it is checked.
 */
public class SegmentedControlButtonCheckbox extends CheckBox {

    public SegmentedControlButtonCheckbox(Context context) {
        this(context, null);
    }

    public SegmentedControlButtonCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Drops the check mark, so only the background shows the state.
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
