package evvivo.androidmenu.listeners;

import android.view.View;

/**
 * Callback for buttons inside list rows: the row position and a tag that tells which button.
 */
public interface OnCustomClickListener {
    /**
     * Called from a View's onClick, so it runs on the main thread.
     */
    void OnCustomClick(View v, int position, String tag);
}
