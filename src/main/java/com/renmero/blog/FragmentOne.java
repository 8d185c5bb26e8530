/*
 * Fills the first detail tab for the selected blog activity. It uses the same static-list
 * selection as the detail screen and prefers the saved history copy for typeIndexBlog 0. The tab
 * shows the organizer, time range and reward. For a route activity with coordinates it shows a map
 * with a start marker and route text; otherwise it hides the map and shows the rules. The join
 * button's label follows the entry's status. A click sends a join (option 3) or sign-in (option 4)
 * request, and the result updates the status, the history and the label. The MapView lifecycle is
 * forwarded from the fragment's lifecycle.
 */
package com.renmero.blog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.core.AfData;
import com.core.listener.AfHttpResultListener;
import com.renmero.BaseActivity;
import com.renmero.IdeaWakerApplication;
import com.renmero.R;
import com.meg7.widget.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import mainscreen.BlogActivity;
import mainscreen.IdeaWalk_Log;

import util.FileUtils;

public class FragmentOne extends Fragment implements View.OnClickListener, AfHttpResultListener {
	private Button joinButton;
	private TextView sponsorTextView;
	private TextView timeTextView;
	private TextView startsiteTextView;
	private TextView awardTextView;
	private TextView pathTextView;
	private TextView pathTitleTextView;
	private CircleImageView headImageView;
	private LinearLayout startsiteLayout;

	private AfData.AfActivityData mActivityData;
    private Toast			toast;
	
    protected View mMainView;
    MapView mapView;
	BaiduMap   mBaiduMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mMainView = inflater.inflate(R.layout.blog_detial_fragment_one, container, false);
        
		  // When the selected index is out of its list, mActivityData stays null. In that case the
		  // views keep their layout defaults and the button gets no listener.
		  if( BlogActivity.typeIndexBlog == 0 ){
	          if( BlogActivity.indexBlog_activice < BlogActivity.vecBlog.size() ){
	        	  mActivityData = BlogActivity.vecBlog.get(BlogActivity.indexBlog_activice); 
	        	  AfData.AfActivityData _act = FileUtils.getBlogHis(mActivityData.action_id );
	        	  if( _act != null ){
	        		  mActivityData = _act;
	        	  }
	          }
		  }
		  else{
	          if( BlogActivity.indexBlog_his < BlogActivity.vecBlog_his.size() )
	        	  mActivityData = BlogActivity.vecBlog_his.get(BlogActivity.indexBlog_his); 
		  }

		  joinButton = (Button)mMainView.findViewById(R.id.blog_detial_button_join);
		  sponsorTextView = (TextView)mMainView.findViewById(R.id.blog_detial_textView_organizer);
		  timeTextView = (TextView)mMainView.findViewById(R.id.blog_detial_textView_startTime);
		  startsiteTextView = (TextView)mMainView.findViewById(R.id.blog_detial_textView_startSite);
		  startsiteLayout = (LinearLayout)mMainView.findViewById(R.id.blog_detial_one_layout_startSite);
		  awardTextView = (TextView)mMainView.findViewById(R.id.blog_detial_textView_award);
		  pathTextView = (TextView)mMainView.findViewById(R.id.blog_detial_textView_path);
		  pathTitleTextView = (TextView)mMainView.findViewById(R.id.blog_detial_textView_path_title);
		  headImageView = (CircleImageView)mMainView.findViewById(R.id.blog_detial_imghead);

		  if( mActivityData != null ){
			  startsiteTextView.setText( mActivityData.start_site );
			  awardTextView.setText(mActivityData.action_credit + "积分,\n" + mActivityData.action_coin + "金币" );
			  // Sponsor type "1" shows the official label and "2" shows the vendor label. Any
			  // other type shows sponsor_id as it stands.
			  if( mActivityData.sponser_type.equals("1")  ){
				  sponsorTextView.setText(this.getResources().getString(R.string.officiall));//官方
			  } else if(   mActivityData.sponser_type.equals("2")  ){
				  sponsorTextView.setText(this.getResources().getString(R.string.vendor));//商家
			  }else{
				  sponsorTextView.setText(mActivityData.sponsor_id);//个人，团队名称
			  }
						  
			  // start_time and end_time hold seconds and are scaled by 1000 to milliseconds. For
			  // example, "1400000000" becomes 1400000000000 ms. A non-numeric value makes
			  // parseLong throw NumberFormatException. The format uses the device's default time
			  // zone.
			  Calendar _d2 = Calendar.getInstance();
			  SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			  _d2.setTimeInMillis(  Long.parseLong(mActivityData.start_time) * 1000    );
			  String _startTime = format.format( _d2.getTime() );
			  _d2.setTimeInMillis(  Long.parseLong(mActivityData.end_time) * 1000 ); 
			  String _endTime =format.format( _d2.getTime() );
			  timeTextView.setText(_startTime + " ~ " + _endTime);
			  			  
				mapView = (MapView) mMainView.findViewById(R.id.blog_detial_mapView);
				// The map is used only for action_type "1" with a non-empty latitude. Longitude is
				// then parsed without its own check, so it must also hold a number.
				if (   mActivityData.action_type.equals("1") 
					&& mActivityData.latitude != null && mActivityData.latitude.length() > 0 ){				    
				    mBaiduMap = mapView.getMap();
				    
				    mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
				    
				    MyLocationData locData = new MyLocationData.Builder()
				        .latitude(Double.parseDouble(mActivityData.latitude))
				        .longitude(Double.parseDouble(mActivityData.longitude)).build();
				    // Puts the map's location layer at the activity's start point.
				    mBaiduMap.setMyLocationData(locData);
				    
				    LatLng _latlng = new LatLng(Double.parseDouble(mActivityData.latitude), Double.parseDouble(mActivityData.longitude));
				    BitmapDescriptor _bitmapDes = BitmapDescriptorFactory
				    		.fromResource(R.drawable.icon_result_calorie);
					OverlayOptions overlayOptions = new MarkerOptions()
				    .position(_latlng)
				    .icon(_bitmapDes)
				    .zIndex(5);
					
				    // The cast holds because the overlay was built from MarkerOptions.
				    Marker _mark = (Marker) mBaiduMap.addOverlay(overlayOptions);
				    _mark.setTitle("起点");
					
				    // Centers the view on the start point at zoom level 16 and animates to it.
				    MapStatusUpdate u = MapStatusUpdateFactory
				        .newLatLngZoom(_latlng, 16);
				    mBaiduMap.animateMapStatus(u);
				    		    
				    pathTextView.setText("本次活动在"+mActivityData.gather_site+"集合,从"+mActivityData.start_site+"出发，到"+mActivityData.end_site+"结束");
				}
				else{
					// Activities without a map hide both the map and the start-site row, and reuse
					// the route text view for the rules under a rules title.
					mapView.setVisibility(View.GONE);
					startsiteLayout.setVisibility(View.GONE);
					pathTitleTextView.setText("活动规则");
					pathTextView.setText(mActivityData.action_rule);
				}
											  
				// The label is set from the current status before the click listener is attached.
				setButton();				
				joinButton.setOnClickListener(this);
		  }
		return mMainView;
	} // onCreateView

	/**
	 * Status 3 reads as sign in for action_type "1" and as joined for other types. Status 4 reads
	 * as signed in. Any other status, or a null entry, reads as join.
	 */
	private void setButton(){
		if(  mActivityData != null && mActivityData.status == 3 ){
			if( mActivityData.action_type.equals("1") )	joinButton.setText("签到");
			else	joinButton.setText("已报名");
		}
		else if(  mActivityData != null && mActivityData.status == 4 ){
			joinButton.setText("已签到");
		}else{
			joinButton.setText("报名");
		}
	}
    @Override 
    public void onDestroy() { 
        super.onDestroy(); 
        // mapView is assigned only when an entry was found, so each lifecycle call checks it for
        // null first.
        if( mapView != null )
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mapView.onDestroy(); 
    } 
    @Override 
    public void onResume() { 
        super.onResume(); 
        if( mapView != null )
        //在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
        mapView.onResume(); 
    } 
    @Override 
    public void onPause() { 
        super.onPause(); 
        if( mapView != null )        //在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
        mapView.onPause(); 
    } 
	
    
    /**
     * Status 3 on a route activity sends sign-in option 4. Status 3 on other types and status 4
     * send nothing. Every other status sends join option 3.
     */
    @Override
	public void onClick(View v) {
		if( v == joinButton ){
			if(  mActivityData != null && mActivityData.status == 3 ){		
				if( mActivityData.action_type.equals("1") ){
					IdeaWakerApplication.mAfCore.AfHttpActivityOptions(4, mActivityData.action_id, this);
				}
			}
			else if(  mActivityData != null && mActivityData.status == 4 ){
			}
			else{
				IdeaWakerApplication.mAfCore.AfHttpActivityOptions(3, mActivityData.action_id, this);
			}
		}
	}
	@Override
	public void AfOnResult(int httpHandle, int flag, int code, int http_code,
			Object result, Object user_data) {
		IdeaWalk_Log.println("BlogJoin AfOnResult  flag="+flag+" code="+code+" result="+result+" user_data="+user_data);
    	// Code 4096 shows the network-failure message. Code 0 means success, and other codes go to
    	// the per-flag error texts.
    	if( code == 4096 ){
    		showToast("联网失败，请检查网络");
    	}
    	else if(  code == 0 ){
	    	switch(flag){	   
	    	case 97:
		    	{
		    		// After a successful join, the status becomes 3. The entry is added to the
		    		// history and saved only when a user is signed in, and the new status then
		    		// relabels the button.
		    		mActivityData.status = 3;
					if( BaseActivity.myUserInfo != null ){
			    		FileUtils.addBlogHis(mActivityData);
			    		FileUtils.saveBlogHis(BaseActivity.myUserInfo.afId);
					}
					
		    		showToast("报名成功");
	    			
		    		setButton();
		    	}
	    		break;
	    	case 98:
	    		{		    		
		    		// After a successful sign-in, the status becomes 4. The history is saved for
		    		// the signed-in user, and the button is relabeled.
		    		mActivityData.status = 4;
					if( BaseActivity.myUserInfo != null ){
			    		FileUtils.saveBlogHis(BaseActivity.myUserInfo.afId);
					}
					
		    		showToast("签到成功");
	    			
		    		setButton();
		    	}
	    		break;
	    	default:
	    		break;
	    	}
    	}
    	else{//错误
	    	switch(flag){	    		
	    	// Join errors -25 and -26 have their own messages. Any other join error shows the
	    	// shared retry text.
	    	case 97:
	    		if( code == -25  ){
	    			showToast("活动ID不合法" );
	    		}
	    		else if( code == -26 ){
	    			showToast("活动已开始，不能报名");
	    		}
	    		else{
	    			showToast(IdeaWakerApplication.strPleaseTryAgain);
	    		}
	    		break;

	    	// Sign-in errors -25, -27, -34 and -28 each have a message. Any other sign-in error
	    	// shows the shared retry text.
	    	case 98:
	    		if( code == -25  ){
	    			showToast("活动ID不合法" );
	    		}
	    		else if( code  ==  -27 ) {
	    			showToast("活动已结束，不能签到或退出" );
	    		}
	    		else if( code == -34 ){
	    			showToast("活动未开始，不能签到");
	    		}
	    		else if( code == -28 ){
	    			showToast("未参加该活动，不能签到、退出、上传成绩");
	    		}
	    		else{
	    			showToast(IdeaWakerApplication.strPleaseTryAgain);
	    		}
	    		break;
	    	default:
	    		break;
	    	}
    	}
    }
    

    /**
     * One Toast is reused, so a new message replaces the shown one instead of queueing behind it.
     * Nothing is shown once the fragment has left its activity.
     */
    private void showToast(String text){
    	if( getActivity() == null )
    		return;
    	if( toast == null ){
    		toast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
    	}
    	toast.setText(text);
    	toast.show();
    }
}
