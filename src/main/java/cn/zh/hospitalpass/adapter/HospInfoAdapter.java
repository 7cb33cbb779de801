/*
 * Fills list rows from a list of HospitalInfo objects, showing each hospital's name, phone,
 * address and level in the four text views of lv_item_detailed_information. Rows are recycled: a
 * ViewHolder stored in the row's tag keeps the view lookups, and every getView call rebinds all
 * four fields from the entry at that position.
 */
package cn.zh.hospitalpass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zh.hospitalpass.R;
import cn.zh.hospitalpass.bean.HospitalInfo;

import java.util.List;

public class HospInfoAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Kept by reference, not copied; count, item and view all read it, so it must be non-null, and
	 * later edits appear after the adapter is told the data changed.
	 */
	private List<HospitalInfo> hospInfos;
	private LayoutInflater inflater;

	public HospInfoAdapter(Context context, List<HospitalInfo> hospInfos) {
		this.context = context;
		this.hospInfos = hospInfos;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public HospitalInfo getItem(int position) {
		return hospInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable if entries are inserted or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A fresh row is inflated and its four lookups cached once; a recycled row takes its
		// holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.lv_item_detailed_information, null);
			holder.tvhospname = (TextView) convertView.findViewById(R.id.tv_item_hospital_name);
			holder.tvhospphone = (TextView) convertView.findViewById(R.id.tv_item_hospital_phone);
			holder.tvhospaddress = (TextView) convertView.findViewById(R.id.tv_item_hospital_location);
			holder.tvhosplevel = (TextView) convertView.findViewById(R.id.tv_item_hospital_grade);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// All four fields are always reset, so a recycled row never keeps text from a previous
		// hospital.
		HospitalInfo hospInfo = hospInfos.get(position);
		holder.tvhospname.setText(hospInfo.getHospname());
		holder.tvhospphone.setText(hospInfo.getHospphone());
		holder.tvhospaddress.setText(hospInfo.getHospaddress());
		holder.tvhosplevel.setText(hospInfo.getHosplevel());
		return convertView;
	}

	@Override
	public int getCount() {
		return hospInfos.size();
	}

	private class ViewHolder {
		private TextView tvhospname;
		private TextView tvhospphone;
		private TextView tvhospaddress;
		private TextView tvhosplevel;
	}
}
