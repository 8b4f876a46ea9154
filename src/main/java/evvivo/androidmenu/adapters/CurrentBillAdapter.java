/*
 * Shows shopping cart items as bill lines, each row giving the quantity and the product name
 * followed by one "++" line per OaE entry. Rows come from the bill-line layout, which is inflated
 * only when no view is passed in for reuse.
 */
package evvivo.androidmenu.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import evvivo.androidmenu.Model.ShoppingCartItem;
import evvivo.androidmenu.R;

public class CurrentBillAdapter extends ArrayAdapter<ShoppingCartItem> 
{

	// Fields
	private  ArrayList<ShoppingCartItem> items;

	//Constructor
	public CurrentBillAdapter(Context context, int textViewResourceId, ArrayList<ShoppingCartItem> items) {
		super(context, textViewResourceId, items);
		this.items = items;
	}

	// Get & Set
	@Override
	public int getCount() {
		return items.size();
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
			v = vi.inflate(R.layout.current_bill_line, null);
		}
		ShoppingCartItem o = items.get(position);
		if (o != null) {
			TextView qty = (TextView) v.findViewById(R.id.lineQty);
			TextView productName = (TextView) v.findViewById(R.id.lineProductName);
			String descriptions = "";
			// Example: two OaE entries with descriptions A and B give the lines ++A and ++B under
			// the product name, each ending in a line break.
			for(int i=0; i<o.OaE.size();i++){		
				descriptions += "++"+ o.OaE.get(i).Description + "\n";			
			}
			productName.setText(o.getProductName() + "\n" +descriptions);
			// Qty is an object here, so its text comes from toString rather than from the resource
			// id overload of setText.
			qty.setText(o.Qty.toString());
		}
		return v;
	}


	
}
