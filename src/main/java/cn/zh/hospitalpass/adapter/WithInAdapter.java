/*
 * Fills grid cells from a list of strings, one title per cell in gv_item_within. A ViewHolder kept
 * in each cell's tag holds the single text view, so recycled cells skip the lookup and only have
 * their text reset for the new position.
 */
package cn.zh.hospitalpass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zh.hospitalpass.R;

import java.util.List;

public class WithInAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Kept by reference and must be non-null; count, item and view all index into it.
	 */
	private List<String> tities;
	private LayoutInflater inflater;

	public WithInAdapter(Context context, List<String> tities) {
		this.context = context;
		this.tities = tities;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return tities.size();
	}

	@Override
	public String getItem(int position) {
		return tities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids change when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new cell is inflated and its text view cached; otherwise the cached holder comes back
		// from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.gv_item_within, null);
			holder.tvtitle = (TextView) convertView.findViewById(R.id.tv_gv_item_within);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String title = tities.get(position);
		// The text is always set, so a recycled cell never shows an old title.
		holder.tvtitle.setText(title);
		return convertView;
	}

	private class ViewHolder {
		private TextView tvtitle;
	}
}
