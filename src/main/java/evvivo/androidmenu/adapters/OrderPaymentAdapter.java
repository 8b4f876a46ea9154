/*
 * Lists the cart lines from Globals.cartItems whose getQty() is above zero; the items argument
 * only reaches ArrayAdapter, while getCount and getItem read the filtered list. Each row is the
 * product-row layout, inflated only when no view is passed in, and getView sets none of its
 * fields, so rows show the layout as it is.
 */
package evvivo.androidmenu.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import evvivo.androidmenu.Globals;
import evvivo.androidmenu.Model.ShoppingCartItem;
import evvivo.androidmenu.R;
import evvivo.androidmenu.listeners.OnCustomClickListener;

public class OrderPaymentAdapter extends ArrayAdapter<ShoppingCartItem> {

	// Fields
	private ArrayList<ShoppingCartItem> items;
	private OnCustomClickListener callback;
	
	private Activity context;

	

	public OrderPaymentAdapter(Context context, int textViewResourceId, ArrayList<ShoppingCartItem> items, OnCustomClickListener callback) {
		super(context, textViewResourceId, items);
		this.items = new ArrayList<ShoppingCartItem>();

		for (int i = 0; i < Globals.cartItems.size(); i++) {		
				   // Example: cart quantities 0, 3, 1 give two rows, for the second and third cart
				   // lines.
				   if (Globals.cartItems.get(i).getQty() > 0) 
				   this.items.add(Globals.cartItems.get(i));
		}
		this.callback = callback;
	}

	@Override
	public int getCount() {
		if (this.items != null) {
			return this.items.size();
		} else {
			return 0;
		}
	}

	@Override
	public ShoppingCartItem getItem(int i) {
		return items.get(i);

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// Methods
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi;
			vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.product_row, null);
		}
		ShoppingCartItem o = items.get(position);
		return v;
	}

}
