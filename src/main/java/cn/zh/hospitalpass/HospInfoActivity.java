/*
 * Lists the hospitals of the one department chosen on the home screen, under a title naming that
 * department. onCreate rebuilds the list from the Object[] extra, then findView assigns the views
 * and sets the title, and only after that is the adapter attached. The title bar's only action is
 * to close the screen.
 */
package cn.zh.hospitalpass;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zh.hospitalpass.adapter.HospInfoAdapter;
import cn.zh.hospitalpass.bean.HospitalInfo;

import java.util.ArrayList;
import java.util.List;

public class HospInfoActivity extends Activity implements OnClickListener {
	private List<HospitalInfo> hospInfos = new ArrayList<>();
	private HospInfoAdapter adapter;
	private String deparment = "";
	
	private TextView tvtitle;
	private RelativeLayout rlcancle;// 返回按钮
	
	private ListView lvhospInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hosp_info);
		
		Intent intent = getIntent();
		deparment = intent.getExtras().getString("deparment");
		// The extra arrives as an Object[], so each element is cast back to HospitalInfo and added
		// in server order to the list the adapter shows.
		Object[] cobjs = (Object[]) intent.getSerializableExtra("hospinfos");
		for(int i=0; i<cobjs.length;i++){
			HospitalInfo hospInfo = (HospitalInfo)cobjs[i];
			hospInfos.add(hospInfo);
		}
		// Must precede the adapter set-up, since it assigns lvhospInfo, and it must follow the
		// extras read because it titles the screen with deparment.
		findView();
		
		adapter = new HospInfoAdapter(HospInfoActivity.this, hospInfos);
		lvhospInfo.setAdapter(adapter);
		
		setListener();

	}

	
	private void setListener() {
		rlcancle.setOnClickListener(this);
	}


	private void findView() {
		lvhospInfo = (ListView) this.findViewById(R.id.lv_hosp_info);
		rlcancle = (RelativeLayout) this.findViewById(R.id.rl_hospital_information_bar);
		tvtitle = (TextView) this.findViewById(R.id.tv_hospital_information_title);
		tvtitle.setText(deparment);
		
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.rl_hospital_information_bar://返回按钮
			// Finishing returns to the home screen, which is still on the back stack because it
			// started this one with startActivity.
			finish();
			break;
		default:
			break;
		}
		
	}
}
