/*
 * Feeds a spinner from a list of strings. The selected item shows as centred white text with a
 * drop-down arrow, and each drop-down row as white text on a blue background. Both views are built
 * as plain TextViews in code, with no layout file.
 */
package esq165.co.id.addons.esqpremium.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import esq165.co.id.R;

import java.util.List;

public class ESQSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
	
	
	private Context mContext;
	private final List<String> arrString;
	
	public ESQSpinnerAdapter(Context context, List<String> arrString) {
		this.mContext = context;
		this.arrString = arrString;
	}

	@Override
	public int getCount() {
		// A null list gives a spinner with no items.
		return arrString == null ? 0 : arrString.size();
	}

	@Override
	public Object getItem(int position) {
		return arrString.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id of an item is its position in the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView txt = new TextView(mContext);
        txt.setGravity(android.view.Gravity.CENTER);
        // Padding is in pixels; setTextSize takes scaled pixels.
        txt.setPadding(16, 16, 16, 16);
        txt.setTextSize(16);
        // Places the arrow to the right of the text.
        txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_down_white_24dp, 0);
        txt.setText(arrString.get(position));
        txt.setTextColor(Color.parseColor("#FFFFFF"));
        return txt;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView txt = new TextView(mContext);
        txt.setPadding(16, 16, 16, 16);
        txt.setTextSize(18);
        txt.setGravity(android.view.Gravity.CENTER_VERTICAL);
        txt.setText(arrString.get(position));
        txt.setTextColor(Color.parseColor("#FFFFFF"));
        // Colour resource used as the drop-down row background.
        txt.setBackgroundResource(R.color.esq_blue);
        return txt;	
     }
}
