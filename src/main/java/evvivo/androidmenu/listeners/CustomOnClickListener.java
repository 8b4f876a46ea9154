package evvivo.androidmenu.listeners;

import android.view.View;

/**
 * Hands a click on a row's button to an OnCustomClickListener with the row's position and tag.
 */
public class CustomOnClickListener implements View.OnClickListener {
    private final OnCustomClickListener callback;
    private final int position;
    private final String tag;

    public CustomOnClickListener(OnCustomClickListener callback, int position, String tag) {
        this.callback = callback;
        // Position and tag are fixed here. A recycled row needs a new listener, or clicks report
        // the row it held before.
        this.position = position;
        this.tag = tag;
    }

    @Override
    public void onClick(View v) {
        callback.OnCustomClick(v, position, tag);
    }
}
