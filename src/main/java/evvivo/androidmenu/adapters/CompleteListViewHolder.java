/*
 * Holds the text view and button of one row, both looked up by id in the given base view when the
 * holder is built.
 */
package evvivo.androidmenu.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import evvivo.androidmenu.R;

class CompleteListViewHolder {
	public TextView mTVItem;
	public Button mButtonItem;
	
	public CompleteListViewHolder(View base)
	{
		if( mTVItem == null)
			mTVItem = (TextView)base.findViewById(R.id.serviceButtonListTV);
		
		if( mButtonItem == null)
			mButtonItem = (Button)base.findViewById(R.id.serviceButtonReqRemove);
	}
}
