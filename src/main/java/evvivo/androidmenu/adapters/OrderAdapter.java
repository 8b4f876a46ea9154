/*
 * Lists cart lines for ordering, with plus, minus and free-text buttons per row that report the
 * row position and an action name to a shared callback. Rows are taken from Globals.cartItems, not
 * from the items argument, which only reaches ArrayAdapter; getCount and getItem read this
 * adapter's own list. That list holds the same item objects as the global cart, so incQty and
 * decQty change quantities seen through Globals.cartItems as well.
 */
package evvivo.androidmenu.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import evvivo.androidmenu.Globals;
import evvivo.androidmenu.Model.ShoppingCartItem;
import evvivo.androidmenu.R;
import evvivo.androidmenu.listeners.CustomOnClickListener;
import evvivo.androidmenu.listeners.OnCustomClickListener;

public class OrderAdapter extends ArrayAdapter<ShoppingCartItem> {

	// Fields
	private ArrayList<ShoppingCartItem> items;
	private OnCustomClickListener callback;
	private boolean showOnlyNewOrderlines;
	

	public OrderAdapter(Context context, int textViewResourceId, ArrayList<ShoppingCartItem> items, boolean showOnlyNewOrderlines, OnCustomClickListener callback) {
		super(context, textViewResourceId, items);
		this.items = new ArrayList<ShoppingCartItem>();

		this.showOnlyNewOrderlines = showOnlyNewOrderlines;		
		
		// With showOnlyNewOrderlines set, only lines with Qty above zero are kept: quantities 2,
		// 0, 1 give two rows, at positions 0 and 1.
		for (int i = 0; i < Globals.cartItems.size(); i++) {		
			
			if (showOnlyNewOrderlines==true){
			   if (Globals.cartItems.get(i).Qty > 0) 
				   this.items.add(Globals.cartItems.get(i));
			} else
				this.items.add(Globals.cartItems.get(i));
		}
		this.callback = callback;
	}

	@Override
	public void add(ShoppingCartItem object) {
		// Adds to this adapter's own list, which getCount reads, then notifies observers so the
		// list shows the new row.
		items.add(object);
		notifyDataSetChanged();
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

	public void incQty(int Position) {
		// No change notification is sent here, so the shown quantity updates only once the list is
		// notified or rebound.
		items.get(Position).Qty++;
	}
	/**
	 * Quantity never goes below zero; at zero a deletable line is removed from both the global
	 * cart and this list.
	 */
	public void decQty(int Position) {
		if (items.get(Position).Qty > 0){	 			
			items.get(Position).Qty--;
		}	
		// The zero check follows the decrement, so a deletable line at 1 leaves in one call; any
		// line that stays becomes Globals.SelectedProductID.
		if (items.get(Position).Qty == 0 && items.get(Position).AllowDelete){
			// The line itself leaves the global cart: with lines filtered out, its position there
			// differs from the one in this list.
			Globals.cartItems.remove(items.get(Position));
			items.remove(Position);
		}else Globals.SelectedProductID = items.get(Position).ProductID;
		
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
		if (o != null) {
			TextView qty = (TextView) v.findViewById(R.id.FirstCol);
			TextView productName = (TextView) v.findViewById(R.id.SecondCol);
			TextView price = (TextView) v.findViewById(R.id.ThirdCol);
			Button btnFreeText = (Button) v.findViewById(R.id.FourthCol);
		
			Button btnInc = (Button) v.findViewById(R.id.btnAdd);
			Button btnDec = (Button) v.findViewById(R.id.btnDelete);
			
			// Listeners are replaced on every bind, so a recycled row reports its current
			// position.
			btnInc.setOnClickListener(new CustomOnClickListener(this.callback, position, "inc")); 
			btnDec.setOnClickListener(new CustomOnClickListener(this.callback, position, "dec")); 

			if (productName != null) {
				
				String descriptions = "";
				for(int i=0; i<o.OaE.size();i++){		
					descriptions += "++"+ o.OaE.get(i).Description + "\n";			
				}
				productName.setText(o.getProductName() + "\n" +descriptions);
				
			}			

			btnFreeText.setOnClickListener(new CustomOnClickListener(this.callback, position, "addFreeText"));

			if (qty != null) {
				qty.setText(o.Qty.toString());
			}
			if (price != null) {
				price.setText("");
			}
			
		}
		return v;
	}

}
