/*
 * Shows a three-page screen of activities: a list of nearby activities fetched by location, a
 * history list kept through FileUtils, and a third static page, switched by a ViewPager with an
 * animated cursor under the title tabs. init either starts a location client whose first fix calls
 * getBlog, or calls getBlog at once when static coordinates are already known; the server replies
 * arrive in AfOnResult, which fills the static vectors vecBlog and vecBlog_his and rebuilds the
 * row maps. Both lists share wupinAdapter, which formats each row, computes distance from the
 * stored coordinates and queues missing images for a downloadThread that saves them locally and
 * then invalidates the adapter.
 */
package mainscreen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.core.AfData;
import com.core.AfData.AfActivityData;
import com.core.listener.AfHttpResultListener;
import com.renmero.BaseActivity;
import com.renmero.IdeaWakerApplication;
import com.renmero.R;
import com.renmero.blog.BlogDetialActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;

import util.FileUtils;

public class BlogActivity extends BaseActivity implements AfHttpResultListener, View.OnClickListener{
	private ListView mListView;
	private wupinAdapter adapter;
	private ImageView imageView;
	private int bmpW;
	private int offset = 0;
	private int currIndex = 0;
	private TextView textView1, textView2, textView3;
	private List<View> views;
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();
	/**
	 * Set by the first location fix so that only that fix triggers a list fetch; later fixes just
	 * refresh the coordinates.
	 */
	private boolean isFirstLocated;
	/**
	 * Longitude and latitude of the device, kept static so that a later instance of this activity
	 * can skip locating when both are already set.
	 */
	private static double myLongit;
	private static double myLnt;
	List<HashMap<String, Object>> listItem_list = new ArrayList<HashMap<String, Object>>();
	/**
	 * Fetched activities, filled by AfOnResult in reverse of the server order, and the source that
	 * setListView turns into row maps.
	 */
	public static Vector<AfActivityData> vecBlog = new Vector<AfActivityData>();
	public static Vector<AfActivityData> vecBlog_his = new Vector<AfActivityData>();
	/**
	 * Sponsor type labels, indexed by the parsed sponsor_type minus one, so "1" maps to the first
	 * label.
	 */
	private String[] strType;
	/**
	 * Status labels, indexed by the parsed action_status minus one, so "2" maps to "进行中".
	 */
	private String[] strStatus = {"待审核 ", "进行中", "已暂停", "已删除", "已结束"}; 
	
	private ListView mListView_his;
	List<HashMap<String, Object>> listItem_list_his = new ArrayList<HashMap<String, Object>>();
	private wupinAdapter adapter_his;
	
	ViewPager viewPager;
	private List<String>   titleList;
	private TextView textView_NoRecords;

	@Override
	public void findViews() {
		// The layout must be set before initLeftMenu and initViewPager, since both look up views
		// in it.
		setContentView(R.layout.blog);
		View_ID = VIEW_BLOG;
		initLeftMenu();
		titleBar_icon.setOnClickListener(this);
		head_ImgButton.setOnClickListener(this);
		initViewPager();
		getActionBar().hide();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The location client exists only when init had to locate; stopping it ends the one-second
		// scans.
		if(mLocationClient != null)
			mLocationClient.stop();
	}
	
	@Override
	public void init() {
		// Built lazily because it needs the resources, and only once per instance.
		if(strType == null){
			strType = new String[]{getResources().getString(R.string.officiall), 
				getResources().getString(R.string.vendor), 
				"家族", "个人"}; 
		}
		// Coordinates below 1.0 in magnitude count as not yet located, so locating runs; otherwise
		// the cached static values are used directly.
		if(Math.abs(myLnt) < 1.0 || Math.abs(myLongit) < 1.0){
			//开始定位	
			mLocationClient = new LocationClient(getApplicationContext());	
			mLocationClient.registerLocationListener(myListener);
			LocationClientOption option = new LocationClientOption();   
			option.setOpenGps(true); 
			option.setCoorType("bd09ll");  
			// Requests a fix every 1000 ms; each fix updates the static coordinates, but only the
			// first one starts getBlog.
			option.setScanSpan(1000);  
			mLocationClient.setLocOption(option); 
			mLocationClient.start();
			
			showProgressDialog("正在获取地里位置,请稍候");
		}else{
			getBlog();
		}
		
		// The history is loaded from local storage only when the in-memory vector is empty and a
		// user is known, since it is stored per user id.
		if(vecBlog_his.isEmpty() && myUserInfo != null)
			FileUtils.loadBlogHis(myUserInfo.afId);
		if(!vecBlog_his.isEmpty()){
			setListView_his();
		}
	}
	
	private void getBlog(){
		showProgressDialog("正在获取活动列表,请稍候");
		// Clearing first matters because AfOnResult appends to vecBlog rather than replacing it.
		vecBlog.clear();
		// Requests up to 20 activities starting at offset 0 for the current coordinates; the reply
		// comes back to AfOnResult with flag 94.
		IdeaWakerApplication.mAfCore.AfHttpGetActivityList(String.valueOf(myLongit), String.valueOf(myLnt), true, 0, 20, this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the history rows when vecBlog_his has changed size since they were last built,
		// for example after entries were added through FileUtils while another screen was shown.
		if(vecBlog_his.size() != listItem_list_his.size())
			setListView_his();
	}
	
	@Override
	public void AfOnResult(int httpHandle, int flag, int code, int http_code, Object result, Object user_data) {
		IdeaWalk_Log.println("Blog AfOnResult  flag="+flag+" code="+code
				 +" result="+result+" user_data="+user_data);
		// On this network error the method returns before dismissing the progress dialog.
		if(isNetError4096(code))
			return;
		dismissProgressDialog();	
		if (code == 0) {	
			switch (flag) {	
			case 94:	//获取推荐活动列表
			{
				AfData _af = (AfData)result;
				for (int i  = 0; i < _af.activity_List.size(); i++) {
					AfActivityData _ad = _af.activity_List.get(i);
					if(_ad != null){
						if(_ad.like_total == null)
							_ad.like_total = "0";
						if(_ad.join_total == null)
							_ad.join_total = "0";
						// The first item is appended and every later one is inserted at the front,
						// so a reply A, B, C ends up as C, B, A.
						if(vecBlog.isEmpty())
							vecBlog.add(_ad);	
						else{
							vecBlog.insertElementAt(_ad, 0);
						}
					}
				}
				setListView();
				
				// The static flag isNeedGetHis decides whether a history request follows each list
				// fetch; its reply arrives with flag 101.
				if(isNeedGetHis)
					IdeaWakerApplication.mAfCore.AfHttpGetActivityHistorylist("11", this);
			}
			break;
			case 101:	//历史活动列表
			{
				if(result != null){
					AfData _data = (AfData) result;
					for (int i = 0; i < _data.activity_List.size(); i++) {
						// Each history entry is handed to FileUtils, which is what fills
						// vecBlog_his, before the rows are rebuilt and the history saved for the
						// user.
						FileUtils.addBlogHis(_data.activity_List.get(i));
					}
					setListView_his();
					if(myUserInfo != null)
						FileUtils.saveBlogHis(myUserInfo.afId);
				}	
			}
			break;
			case 102:	//过滤活动ID
				{
					if(result != null){
						ArrayList<String> _data = (ArrayList<String>)result;
						String _strIds = null;
						ArrayList<String> hisNeedGetInfoArr = new ArrayList<String>();
						if(!_data.isEmpty()){	
							for (int i = 0; i < _data.size(); i++) {
								// Only ids with no stored history entry are requested; for ids
								// "5", "7", "9" with "7" already stored, the request string
								// becomes "5,9".
								if(FileUtils.getBlogHis(_data.get(i)) == null){
									hisNeedGetInfoArr.add(_data.get(i));
									if(_strIds == null)
										_strIds = _data.get(i);
									else
										_strIds = _strIds+","+_data.get(i);
								}
							}				
							// No request is sent when every id is already stored, since _strIds
							// then stays null.
							if (_strIds != null && _strIds.length() > 0)
								IdeaWakerApplication.mAfCore.AfHttpActivityGetinfo(_strIds, this);
						}
						
					}	
				}
				break;
			}
			
		}else {
			showToast(IdeaWakerApplication.strPleaseTryAgain);
		}
	}
	
	class MyLocationListener implements BDLocationListener
	{

	    @Override
	    public void onReceiveLocation(BDLocation location)
	    {
		if (location == null)
		    return ;
		StringBuffer sb = new StringBuffer(256);
		sb.append("time : ");
		sb.append(location.getTime());
		sb.append("\nerror code : ");
		sb.append(location.getLocType());
		sb.append("\nlatitude : ");
		sb.append(location.getLatitude());
		sb.append("\nlontitude : ");
		sb.append(location.getLongitude());
		sb.append("\nradius : ");
		sb.append(location.getRadius());

		// Only the coordinates leave this listener; distances in rows drawn later use whatever fix
		// arrived last.
		myLongit = location.getLongitude();
		myLnt = location.getLatitude();
		if(!isFirstLocated){
			isFirstLocated = true;
			getBlog();
		}
		if (location.getLocType() == BDLocation.TypeGpsLocation)
		{
		    sb.append("\nspeed : ");
		    sb.append(location.getSpeed());
		    sb.append("\nsatellite : ");
		    sb.append(location.getSatelliteNumber());
		} else if (location.getLocType() == BDLocation.TypeNetWorkLocation)
		{

		    sb.append("\naddr : ");
		    sb.append(location.getAddrStr());
		}
	    }

	}
	
	private void setListView(){
		// The adapter keeps a reference to this same list, so refilling it in place changes the
		// rows it reports without creating a new adapter.
		listItem_list.clear();
		for (int i = 0; i < vecBlog.size(); i++) {
			AfActivityData _ad = vecBlog.get(i);
			HashMap<String, Object> map = new HashMap<String, Object>();
			int _type = 0, status = 0;
			// If either parse fails, both indexes keep their value 0 and the row shows the first
			// type and first status label.
			try {
				_type = Integer.parseInt(_ad.sponser_type) - 1;
				status = Integer.parseInt(_ad.action_status) - 1;
			} catch (Exception e) {
				e.toString();
			}
			
			map.put("action_type", _ad.action_type);
			map.put("action_id", _ad.action_id);
			map.put("sponser_id", _ad.sponsor_id);
			map.put("sponser_type", strType[_type]);
			map.put("start_time", _ad.start_time);	
			map.put("action_status", strStatus[status]);
			map.put("join_total", _ad.join_total);
			map.put("action_img", _ad.action_img);
			map.put("longitude", _ad.longitude);
			map.put("latitude", _ad.latitude);
			// "0" marks that no image download has been queued yet for this row; getView flips it
			// to "1" when it queues one.
			map.put("action_downloaded", "0");
			listItem_list.add(map);
		}
		// mListView is assigned in initViewPager, which must have run before the first list reply.
		if(adapter == null){
			adapter = new wupinAdapter(this, listItem_list, adapter);
			mListView.setAdapter(adapter);
		}
	}
	
	private void setListView_his(){
		listItem_list_his.clear();
		for (int i = 0; i < vecBlog_his.size(); i++) {
			AfActivityData _ad = vecBlog_his.get(i);
			HashMap<String, Object> map = new HashMap<String, Object>();
			int _type = 0, status = 0;
			try {
				_type = Integer.parseInt(_ad.sponser_type) - 1;
				status = Integer.parseInt(_ad.action_status) - 1;
			} catch (Exception e) {
				e.toString();
			}
		
			map.put("action_type", _ad.action_type);
			map.put("action_id", _ad.action_id);
			map.put("sponser_id", _ad.sponsor_id);
			map.put("sponser_type", strType[_type]);
			map.put("start_time", _ad.start_time);	
			map.put("action_status", strStatus[status]);
			map.put("join_total", _ad.join_total);
			map.put("action_img", _ad.action_img);
			map.put("longitude", _ad.longitude);
			map.put("latitude", _ad.latitude);
			map.put("action_downloaded", "0");
			listItem_list_his.add(map);
		}
		// The "no records" text on the history page is hidden as soon as there is at least one
		// history row.
		if(!listItem_list_his.isEmpty() && textView_NoRecords.getVisibility() == View.VISIBLE)
			textView_NoRecords.setVisibility(View.GONE);
		if(adapter_his == null){
			adapter_his = new wupinAdapter(this, listItem_list_his, adapter_his);
			mListView_his.setAdapter(adapter_his);
		}else{
			// On later rebuilds the existing adapter is invalidated so the list redraws from the
			// refilled maps.
			adapter_his.notifyDataSetInvalidated();
		}
	}
	
	private static double rad(double d) {
		return d * Math.PI / 180.0;
	}

	private static final double EARTH_RADIUS = 6378137.0;

	/**
	 * Great-circle distance in meters by the haversine formula on a sphere of radius EARTH_RADIUS,
	 * with latitude first in each point.
	 */
	public int DistanceOfTwoPoints(double lat1, double lng1, double lat2,
			double lng2) {
		double radLat1 = rad(lat1);
		double radLat2 = rad(lat2);
		double a = radLat1 - radLat2;
		double b = rad(lng1) - rad(lng2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		// Math.round returns a long, so dividing by the integer 10000 truncates the result to
		// whole meters.
		s = Math.round(s * 10000) / 10000;

		double yards = s * 1.0936132983377;
		return (int) s;
	}
	
	@Override
	public void onClick(View v) {
		if (v == titleBar_icon) {
			dl.open();
		}else if(v == head_ImgButton) {
			Intent intent = new Intent(BlogActivity.this, MyProfileActivity.class);
			startActivity(intent);
		}	
	}
	
	/**
	 * InitImageView must run before the page change listener is created at the end, because that
	 * listener computes its step from offset and bmpW when it is constructed.
	 */
	private void initViewPager(){
		InitImageView();
		InitTextView();
		viewPager = (ViewPager) findViewById(R.id.blog_viewPager);
		getLayoutInflater();
		View view1 = LayoutInflater.from(this).inflate(R.layout.blog_viewpage_one, null);
		View view2 = LayoutInflater.from(this).inflate(R.layout.blog_viewpage_two, null);
		View view3 = LayoutInflater.from(this).inflate(R.layout.blog_detial_fragment_three, null);	
		mListView = (ListView) view1.findViewById(R.id.blog_listView);
		mListView_his = (ListView) view2.findViewById(R.id.blog_listView_his);
		textView_NoRecords = (TextView) view2.findViewById(R.id.blog_two_textView_norecord);
		
		views = new ArrayList<View>();
		views.add(view1);
		views.add(view2);
		views.add(view3);
		viewPager.setAdapter(new MyViewPagerAdapter(views));
		viewPager.setCurrentItem(0);   
		// These static indexes start at zero on each new pager and record the selected page and
		// the last clicked row of each list.
		typeIndexBlog = 0;
		indexBlog_activice = 0;
		indexBlog_his = 0;
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	 private void InitTextView() {
	        textView1 = (TextView) findViewById(R.id.blog_title_textview_0);
	        textView2 = (TextView) findViewById(R.id.blog_title_textview_1);
	        textView3 = (TextView) findViewById(R.id.blog_title_textview_2);
	 
	        // Each tab title jumps straight to its page; the cursor and text colours follow
	        // through onPageSelected.
	        textView1.setOnClickListener(new MyOnClickListener(0));
	        textView2.setOnClickListener(new MyOnClickListener(1));
	        textView3.setOnClickListener(new MyOnClickListener(2));
	 
	    }
	 
	 private class MyOnClickListener implements View.OnClickListener {
	        private int index = 0;
	 
	 
	        public MyOnClickListener(int i) {
	            index = i;
	        }
	 
	        @Override
	        public void onClick(View v) {
	            viewPager.setCurrentItem(index);
	        }
	    };
	    
	    private void InitImageView() {
	    	imageView = (ImageView) findViewById(R.id.blog_title_cursor);
	        bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.title_index).getWidth();// 获取图片宽度 
	        DisplayMetrics dm = new DisplayMetrics(); 
	        getWindowManager().getDefaultDisplay().getMetrics(dm); 
	        int screenW = dm.widthPixels;// 获取分辨率宽度 
	        // Centres the cursor image within one third of the screen; with a 1080-pixel screen
	        // and a 100-pixel image the offset is (360 - 100) / 2 = 130.
	        offset = (screenW / 3 - bmpW) / 2;// 计算偏移量 
	        Matrix matrix = new Matrix(); 
	        matrix.postTranslate(offset, 0); 
	        imageView.getLayoutParams().width = screenW / 3; 
	        imageView.setImageMatrix(matrix);// 设置动画初始位置 
		}
	    
	    public static int typeIndexBlog,indexBlog_activice, indexBlog_his;
	    public static boolean isNeedGetHis;
	    /**
	     * 页卡切换监听
	     */
	    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
	 
	 
	        /**
	         * The distance between tab positions, which equals one third of the screen; with the
	         * example above 130 * 2 + 100 = 360.
	         */
	        int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量 
	        int two = one * 2;// 页卡1 -> 页卡3 偏移量 
	 
	 
	        public void onPageScrollStateChanged(int arg0) {
	 
	 
	        }
	 
	 
	        public void onPageScrolled(int arg0, float arg1, int arg2) {
	        	
	 
	 
	        }
	 
	 
	        public void onPageSelected(int position) {
	            // The animation starts from the previous tab position, so currIndex must be
	            // updated only after it is built.
	            Animation animation = new TranslateAnimation(one * currIndex, one * position, 0, 0);
	            currIndex = position;
	            animation.setFillAfter(true);// True:图片停在动画结束位置
	            animation.setDuration(300);
	            imageView.startAnimation(animation);
	            textView1.setTextColor(getResources().getColor(R.color.color_black));
	            textView2.setTextColor(getResources().getColor(R.color.color_black));
	            textView3.setTextColor(getResources().getColor(R.color.color_black));
	            if(currIndex == 0){
	            	textView1.setTextColor(getResources().getColor(R.color.color_text_blue_stepsValue));
	            }else if(currIndex == 1){	
	            	textView2.setTextColor(getResources().getColor(R.color.color_text_blue_stepsValue));
	            }else if(currIndex == 2){
	            	textView3.setTextColor(getResources().getColor(R.color.color_text_blue_stepsValue));
	            }
	            // getView's click handler reads this to decide whether a clicked position belongs
	            // to the active list or the history list.
	            typeIndexBlog = currIndex;
	        }
	 
	 
	    }
	    
	   
	    public class MyViewPagerAdapter extends PagerAdapter {
	        private List<View> mListViews;
	 
	 
	        public MyViewPagerAdapter(List<View> mListViews) {
	            this.mListViews = mListViews;
	        }
	 
	 
	        public void destroyItem(ViewGroup container, int position, Object object) {
	            container.removeView(mListViews.get(position));// 删除页卡
	        }
	 
	 
	        /**
	         * Pages are the three views built once in initViewPager; each view itself is returned
	         * as the page key, which isViewFromObject compares by identity.
	         */
	        public Object instantiateItem(ViewGroup container, int position) { // 这个方法用来实例化页卡  
	            container.addView(mListViews.get(position), 0);// 添加页卡
	            return mListViews.get(position);
	        }
	 
	 
	        public int getCount() {
	            return mListViews.size();// 返回页卡的数量
	        }
	 
	 
	        public boolean isViewFromObject(View arg0, Object arg1) {
	            return arg0 == arg1;
	        }
	 
	     
	    }
	    
	    public class wupinAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		List<HashMap<String, Object>> listItem;
		/**
		 * Rows whose image is missing locally, each as id, URL and row position, collected until
		 * the last row is drawn.
		 */
		private Vector<String[]> vecImgNeedDownload = new Vector<String[]>();
		wupinAdapter _adapter;
		ViewHolder holder=null;
		public wupinAdapter(Context context, List<HashMap<String, Object>> _listItem, wupinAdapter _adaptertmp) {
			this.mInflater = LayoutInflater.from(context);
			listItem = _listItem;
			_adapter = _adaptertmp;
		}

		public int getCount() {
			return listItem.size();
		}

		public Object getItem(int position) {		
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.listitem_blog, null);
				holder.imgBack = (ImageView) convertView.findViewById(R.id.listitem_blog_pic);
				holder.textView_type = (TextView) convertView.findViewById(R.id.listitem_blog_textView_sponser_type);
				holder.textView_time = (TextView) convertView.findViewById(R.id.listitem_blog_textView_time);
				holder.textView_joins = (TextView) convertView.findViewById(R.id.listitem_blog_textView_joins);
				holder.button_status = (TextView) convertView.findViewById(R.id.listitem_blog_button);
				holder.button_distance = (TextView) convertView.findViewById(R.id.listitem_blog_textView_distance);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}				
			
			holder.textView_type.setText((String) listItem.get(position).get("sponser_type"));
			holder.textView_joins.setText((String) listItem.get(position).get("join_total"));
			holder.button_status.setText((String) listItem.get(position).get("action_status"));
			// Only type "1" rows with a non-empty latitude get a distance; every other row is
			// labelled as an online activity.
			if(((String)listItem.get(position).get("action_type")).equals("1") 
					&& listItem.get(position).get("latitude") != null && ((String)listItem.get(position).get("latitude")).length() > 0){
				double _latitude = Double.parseDouble((String)listItem.get(position).get("latitude"));
				double _longitude = Double.parseDouble((String)listItem.get(position).get("longitude"));
				int _distance = DistanceOfTwoPoints(myLnt,myLongit,_latitude, _longitude);
				String _dis = String.valueOf(_distance) + "米";
				// Above 1000 meters the distance is shown in kilometres with one truncated
				// decimal, so 2345 becomes "2.3公里"; exactly 1000 still shows as "1000米".
				if(_distance > 1000){
					_dis = String.valueOf(_distance/1000) + ".";
					_dis += _distance%1000/100 + "公里";
				}
				holder.button_distance.setText(_dis);
			}else{
				holder.button_distance.setText("线上活动");
			}
			long time = Long.parseLong((String) listItem.get(position).get("start_time"));
			Calendar _d2 = Calendar.getInstance();
			// start_time holds seconds, hence the multiply by 1000; Calendar months start at 0,
			// hence the +1 below.
			_d2.setTimeInMillis(1000*time);	
			holder.textView_time.setText(String.valueOf(_d2.get(Calendar.YEAR))+"-"
					+(_d2.get(Calendar.MONTH)+1) + "-" 
					+ _d2.get(Calendar.DAY_OF_MONTH));
			
			final String _id = (String) listItem.get(position).get("action_id");		
			String _imgUrl = (String) listItem.get(position).get("action_img");
			//获取本地图片
			Bitmap _img = FileUtils.loadBlogImg(_id);
			if(_img != null){
				holder.imgBack.getLayoutParams().height = IdeaWakerApplication.SCREEN_H/3;
				holder.imgBack.setImageBitmap(_img);
			}else{
				String _strReturn = (String) listItem.get(position).get("action_downloaded");
				// The flag ensures each row's image is queued at most once, even though getView
				// runs again on every redraw or scroll.
				if(_strReturn.equals("0") ){
					listItem.get(position).put("action_downloaded", "1");
					vecImgNeedDownload.add(new String[]{_id, _imgUrl, String.valueOf(position)});
				}
			}
		
			// Downloads start only when the last row is drawn; the thread copies the queue in its
			// constructor, so clearing it right after does not affect the batch.
			if(position == listItem.size() - 1 && !vecImgNeedDownload.isEmpty()){
				new downloadThread(vecImgNeedDownload, listItem, this);
				vecImgNeedDownload.clear();
			}
			holder.imgBack.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Stores the clicked position as a static index for the page that is currently
					// shown, then opens the detail activity.
					if(typeIndexBlog == 0){
						indexBlog_activice = position;
					}else{
						indexBlog_his = position;						
					}
					Intent intent = new Intent(BlogActivity.this, BlogDetialActivity.class);		
					startActivity(intent);		
				}
			});

			return convertView;
		}

		public final class ViewHolder {
			public ImageView imgBack;
			public TextView textView_type;
			public TextView textView_time;
			public TextView textView_joins;
			public TextView button_status;
			public TextView button_distance;
		}
	}
	    
	    
		/**
		 * Downloads a batch of row images on a new thread started by its own constructor, saves
		 * each one through FileUtils and then invalidates the adapter on the UI thread.
		 */
		class downloadThread implements Runnable {

			private Vector<String[]> vecDownload = new Vector<String[]>();
			private List<HashMap<String, Object>> listItem;
			private wupinAdapter _adapter;

			public downloadThread(Vector<String[]> _vec, List<HashMap<String, Object>> _listMap, wupinAdapter _adaptertmp) {
				for (int i = 0; i < _vec.size(); i++) {
					vecDownload.add(_vec.get(i));
				}
				listItem = _listMap;
				_adapter = _adaptertmp;
				new Thread(this).start();
			}

			@Override
			public void run() {

				for (int i = 0; i < vecDownload.size(); i++) {
					// The returned bitmap is not kept here; the row picks the image up from local
					// storage through FileUtils.loadBlogImg on its next redraw.
					downloadImage(vecDownload.get(i)[0], vecDownload.get(i)[1], 300, 200);
					final int _inx = Integer.parseInt(vecDownload.get(i)[2]);
					// The list may have been rebuilt shorter while images were downloading, so the
					// stored position is bounds-checked before use, on the UI thread that rebuilds it.
					runOnUiThread(new Runnable() {
						public void run() {
							if(_inx < listItem.size())
								listItem.get(_inx).put("action_downloaded", "1");
						}
					});
						
				}

				if (!vecDownload.isEmpty()) {
					vecDownload.clear();
					// One invalidation after the whole batch redraws every row, so saved images
					// appear together.
					runOnUiThread(new Runnable() {
						public void run() {
							if (_adapter != null) {
								_adapter
										.notifyDataSetInvalidated();
							}
						}
					});
				}

			}
			
			private Bitmap downloadImage(String id, String url, int width,
					int height) {
				Bitmap bitmap = null;
				HttpClient httpClient = new DefaultHttpClient();
				try {
					httpClient.getParams().setParameter(
							CoreProtocolPNames.PROTOCOL_VERSION,
							HttpVersion.HTTP_1_1);

					HttpGet httpGet = new HttpGet(url);
					HttpResponse httpResponse = httpClient.execute(httpGet);
					// Any status other than 200 leaves bitmap null and nothing is saved.
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						HttpEntity entity = httpResponse.getEntity();
						byte[] byteIn = EntityUtils.toByteArray(entity);

						// First decode with inJustDecodeBounds=true to check
						// dimensions
						final BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeByteArray(byteIn, 0, byteIn.length,
								options);

						// Each ratio is rounded up; a 1200 by 800 image against 300 by 200 gives 4
						// and 4, so it is decoded at sample size 4.
						final int heightRatio = (int) Math
								.ceil((double) options.outHeight / height);
						final int widthRatio = (int) Math.ceil((double) options.outWidth
								/ width);
						// If both of the ratios are greater than 1, one of the
						// sides of the image is greater than the target
						if (heightRatio > 1 && widthRatio > 1) {
							// Use the larger ratio as the sample size
							options.inSampleSize = (heightRatio <= widthRatio) ? widthRatio
									: heightRatio;
						}
						// The second decode produces the actual pixels at the chosen sample size
						// from the same byte array.
						options.inJustDecodeBounds = false;
						bitmap = BitmapFactory.decodeByteArray(byteIn, 0,
								byteIn.length, options);
						// 保存图片到本地
						if (bitmap != null) 	
							FileUtils.saveBlogImg(bitmap, id);
					}

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (ConnectTimeoutException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The connection manager is shut down on every path, including failures, so
					// each call releases its own client.
					if (httpClient != null
							&& httpClient.getConnectionManager() != null)
						httpClient.getConnectionManager().shutdown();

				}
				return bitmap;
			}
		}
}
