/*
 * Settings screen listing six entries, each opening another screen or the feedback activity.
 * findViews builds the list from two parallel arrays through a SimpleAdapter and routes item
 * clicks by position to intoListItem. The title-bar icon and the head button are handled in
 * onClick, and init does nothing.
 */
package mainscreen;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import bluetooth.le.UpdateDevice;

import com.renmero.BaseActivity;
import com.renmero.R;
import com.renmero.guide.SwitchBrand;
import com.umeng.fb.FeedbackAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingsActivity extends BaseActivity implements View.OnClickListener{
	private ListView mListView;
	/**
	 * iconList and strList are parallel: getListData pairs them by index and loops over strList,
	 * so both must keep the same length and the order used by the branches in intoListItem.
	 */
	private final int iconList[] = {
			R.drawable.icon_cpassword, R.drawable.icon_noti, 
			R.drawable.icon_help, R.drawable.icon_feedback, 
	    	R.drawable.icon_update, R.drawable.icon_abt };
	private final String strList[] = { 
			"修改密码", "提醒设置", 
			"常见问题", "意见反馈", 
			"检查升级", "切换品牌"};
	
	/**
	 * Finishes on the home item and returns true for every item, so each selection counts as
	 * handled here.
	 */
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				SettingsActivity.this.finish();
				break;
			default:
				break;
		}
		return true;
	}
	
	// 进入每一项的事件
	private void intoListItem(int index) {
		// index is the list position; 0 to 5 follow strList, so position 1, labelled "提醒设置", opens
		// SetNotificationActivity, and any other value does nothing.
		if(index == 0){
			Intent intent = new Intent();
			intent.setClass(SettingsActivity.this, ChangePasswordActivity.class);
			startActivity(intent);
		}else if(index == 1){
			Intent intent = new Intent();
			intent.setClass(SettingsActivity.this, SetNotificationActivity.class);
			startActivity(intent);
		}else if(index == 2){
			Intent intent = new Intent();
			intent.setClass(SettingsActivity.this, NormalQusetionActivity.class);
			startActivity(intent);
		}else if(index == 3){ //意见反馈
			// This entry opens the feedback library's FeedbackAgent screen instead of an activity
			// of this app.
			FeedbackAgent agent = new FeedbackAgent(SettingsActivity.this);
			agent.startFeedbackActivity();
		}else if(index == 4){ //检查升级
			Intent intent = new Intent();
			intent.setClass(SettingsActivity.this, UpdateDevice.class);
			startActivity(intent);
		}else if(index == 5){ //切换品牌
			Intent intent1 = new Intent();
	   		intent1.setClass(SettingsActivity.this, SwitchBrand.class);
			startActivity(intent1);	
		}
	}
	
	// 获取数据集
	private List<HashMap<String, Object>> getListData() {
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		// The keys "img" and "msg" must match the from-array passed to SimpleAdapter in findViews;
		// entry 1 becomes {img: icon_noti, msg: "提醒设置"}.
		for (int i = 0; i < strList.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("img", iconList[i]);
			map.put("msg", strList[i]);
			list.add(map);
		}
		return list;
	}
	
	@Override
	public void findViews() {
		setContentView(R.layout.settings);
		View_ID = VIEW_SETTING;

		this.initLeftMenu();
		titleBar_icon.setOnClickListener(this);
		head_ImgButton.setOnClickListener(this);
		
		// 设置 ListView adapter
		mListView = (ListView) this.findViewById(R.id.Settings_listView);
		this.getActionBar().hide();
		List<HashMap<String, Object>> mListData = getListData();
		SimpleAdapter adapter = new SimpleAdapter(this, mListData,
				R.layout.listitem_setting, new String[] { "img", "msg" },
				new int[] { R.id.listitem_setting_imageView_icon,
						R.id.listitem_setting_textView1 });
		// 将 Bitmap 数据绑定到 ImageView，其余交给 SimpleAdapter 默认处理
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			
			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				// The icons in this list are int resource ids, not Bitmaps, so this returns false
				// for them and SimpleAdapter's default binding sets them.
				if (view instanceof ImageView && data instanceof Bitmap) {
					ImageView iv = (ImageView) view;
					iv.setImageBitmap((Bitmap) data);
					return true;
				}
				return false;
			}

		});

		mListView.setAdapter(adapter);

		// 为 ListView 添加事件監聽
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// No header rows are added, so position is the array index used by intoListItem.
				intoListItem(position);
			}
		});
	
	}

	@Override
	public void init() {
		
	}

	@Override
	public void onClick(View v) {
		// The title-bar icon calls dl.open(); the head button opens MyProfileActivity.
		if ( v == titleBar_icon) {
			dl.open();
		} else if (v == head_ImgButton) {
			Intent intent = new Intent();
			intent.setClass(SettingsActivity.this, MyProfileActivity.class);
			startActivity(intent);
		}
	}

}
