/*
 * Makes the radio buttons spread over the rows of one table behave as a single exclusive group. As
 * each TableRow is added, addView gives this table as click listener to each radio button already
 * in that row. onClick then unchecks every other radio button in the table. Buttons put into a row
 * after the row was added are not wired.
 */
package evvivo.androidmenu.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;

/**
 * A table whose radio buttons, over all its rows, act as one group: checking one unchecks the
 * others. Check boxes are left alone, and so are the buttons' own OnCheckedChangeListeners.
 */
public class RadioButtonWithTableLayout extends TableLayout implements View.OnClickListener {

    public RadioButtonWithTableLayout(Context context) {
        super(context);
    }

    public RadioButtonWithTableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The other ViewGroup addView overloads delegate to this one, so rows inflated from XML pass
     * through here as well.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (child instanceof TableRow) {
            TableRow row = (TableRow) child;
            for (int i = 0; i < row.getChildCount(); i++) {
                if (row.getChildAt(i) instanceof RadioButton) {
                    row.getChildAt(i).setOnClickListener(this);
                }
            }
        }
    }

    /**
     * The clicked button has already checked itself; this only clears the rest, and their own
     * change listeners still fire.
     */
    @Override
    public void onClick(View clicked) {
        for (int r = 0; r < getChildCount(); r++) {
            // Children that are not rows hold no buttons to clear.
            if (!(getChildAt(r) instanceof TableRow)) continue;
            TableRow row = (TableRow) getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                View v = row.getChildAt(i);
                if (v != clicked && v instanceof RadioButton) {
                    ((RadioButton) v).setChecked(false);
                }
            }
        }
    }
}
