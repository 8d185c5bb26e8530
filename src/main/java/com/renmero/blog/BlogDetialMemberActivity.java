/*
 * Lists the members of the selected blog activity and lets the user join it. init picks the same
 * entry as the detail screen and requests the member list. The list response builds the rows and
 * queues missing avatars, then requests batch profile info for every member. Profile results
 * replace row names and sex icons, and then start one background download pass for the queued
 * avatars. Each finished download reloads that row's image from the local cache. Rows are kept in
 * mListData, hashAid maps each aaid to its row position, and hashDownLoadHead holds the pending
 * downloads.
 */
package com.renmero.blog;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.core.AfData;
import com.core.AfProfileInfo;
import com.core.listener.AfHttpResultListener;
import com.renmero.BaseActivity;
import com.renmero.IdeaWakerApplication;
import com.renmero.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import mainscreen.BlogActivity;
import mainscreen.IdeaWalk_Log;

import util.FileUtils;

public class BlogDetialMemberActivity extends BaseActivity implements View.OnClickListener, AfHttpResultListener {
	private AfData.AfActivityData mActivityData;
	
	private ImageView			back_ImageView;	
	private TextView			count_TextView;
	private ListView			mListView;
	private Button 				join_Button;
	
	private SimpleAdapter		adapter;
	
	List<HashMap<String,Object>> mListData = new ArrayList<HashMap<String,Object>>();
	/**
	 * Maps a member aaid to its row position in mListData. It is filled by getListData and read
	 * when profile results arrive.
	 */
	Hashtable<String,Integer>	hashAid = new Hashtable<String,Integer>();
	/**
	 * Pending avatar downloads built by getListData. The same list object is handed to
	 * downloadThread.
	 */
	ArrayList<headImgInfo>		hashDownLoadHead = new ArrayList<headImgInfo>();
	
	@Override
	public void findViews() {
		setContentView(R.layout.blog_detial_member);
		 
		getActionBar().hide(); 
    	
		back_ImageView = (ImageView) findViewById(R.id.all_titlebar_icon);	
		mListView = (ListView)findViewById(R.id.blog_detial_member_listView);
		join_Button = (Button)findViewById(R.id.blog_detial_member_button_join);
		count_TextView = (TextView)findViewById(R.id.blog_detial_member_textView_count);
		
		back_ImageView.setOnClickListener(this);
		join_Button.setOnClickListener(this);
	}

	@Override
	public void init() {		  		  		  		
		// For typeIndexBlog 0, a locally saved history copy of the activity replaces the list
		// entry when one exists, so a status saved after joining is used here.
		if(  BlogActivity.typeIndexBlog == 0  ){
			if( BlogActivity.indexBlog_activice >= BlogActivity.vecBlog.size() ){
				finish();
				return;
			}
	          mActivityData = BlogActivity.vecBlog.get(BlogActivity.indexBlog_activice);
	          AfData.AfActivityData _act = util.FileUtils.getBlogHis(mActivityData.action_id);
	          if( _act != null )	mActivityData = _act;
		}
		else{
			if( BlogActivity.indexBlog_his >= BlogActivity.vecBlog_his.size() ){
				finish();
				return;
			}
	          mActivityData = BlogActivity.vecBlog_his.get(BlogActivity.indexBlog_his);
		}
		
		// Any status other than 0 hides the join button. For example, status 3, which is set after
		// a successful join, leaves only the member list.
		if( mActivityData.status != 0 ){
			join_Button.setVisibility(View.GONE);
		}
		count_TextView.setText(mActivityData.join_total + "人" );
		
		// The response arrives in AfOnResult with flag 104, where the rows are built and the
		// profile request follows.
		IdeaWakerApplication.mAfCore.AfHttpGetActivityMembers(mActivityData.action_id, true, 0, 20, this);
	}
	
	/**
	 * Builds one row per member. Row position i is stored in hashAid under the member's
	 * aaid so later batch results can find the row. With duplicate aaids, only the last row is
	 * found. Rows start with the aaid as name and the female icon. The avatar comes from the local
	 * cache, or else a placeholder is shown and a download is queued for row i.
	 */
	private void getListData(ArrayList<AfData.AfActivityMembers> _list){
        // Both collections are cleared so that a repeat response replaces the rows and positions
        // instead of appending to them.
        mListData.clear();
        hashAid.clear();
        for (int i = 0; i < _list.size(); i++) {//通过循环给ListView赋值
        	hashAid.put( _list.get(i).aaid, i);
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("top", String.valueOf(i+1));
            map.put("name", _list.get(i).aaid);  
            map.put("level", "1");   
            map.put("aid", _list.get(i).aaid); 
            map.put("sex", ((BitmapDrawable)this.getResources().getDrawable(R.drawable.icon_activity_female)).getBitmap());
            map.put("signed",_list.get(i).signed);
    		
            Bitmap _img =   FileUtils.loadImageHead(_list.get(i).aaid);
           if(_img!=null){
        	   map.put("img", _img);
           }
           else{
        	    headImgInfo _headImgInfo = new headImgInfo();
       			_headImgInfo.afid = _list.get(i).aaid;
       			_headImgInfo.type = 1;
       			_headImgInfo.index = i;       		
       			hashDownLoadHead.add(_headImgInfo);
       		
	            map.put("img", ((BitmapDrawable)this.getResources().getDrawable( R.drawable.bg_headphoto_01) ).getBitmap());
           }
            mListData.add(map);
        }
	}
	
    private void recvMemberList(AfData _afData){
    	// The old download queue is dropped before getListData refills it for the new rows.
    	hashDownLoadHead.clear();

    	getListData(_afData.activity_Members);
    	adapter = new SimpleAdapter(this, mListData,
        		R.layout.listitem_blog_member,
        		new String[] { "sex", "name", "level", "img" }, 
                new int[] {R.id.listitem_blog_member_imageView_sex, R.id.listitem_blog_gradelist_textView_name, 
        				   R.id.listitem_blog_gradelist_textView_grade, R.id.listitem_blog_gradelist_imageView_head});		
		// SimpleAdapter's own binding for an ImageView accepts only a resource id or a string. The
		// Bitmaps stored under sex and img therefore need this binder. Returning false for any
		// other data lets the adapter apply its default binding, such as the text for name and
		// level.
		adapter.setViewBinder(new SimpleAdapter.ViewBinder(){
			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				// 判断是否为我想要处理的控件
				boolean ret = false;
				if (view instanceof ImageView && data instanceof Bitmap) {
					ImageView iv = (ImageView) view;
					iv.setImageBitmap((Bitmap) data);
					ret = true;
				}
				return ret;
			}
		});
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener( new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
			}});
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs the same index check as the detail screen. If the selected entry has dropped out of
		// its shared list, this screen closes.
		if(  BlogActivity.typeIndexBlog == 0   ){
			if( BlogActivity.indexBlog_activice >= BlogActivity.vecBlog.size() ){
				finish();
			}
		}
		else{
			if( BlogActivity.indexBlog_his >= BlogActivity.vecBlog_his.size() ){
				finish();
			}
		}
	}
	
	@Override
	public void onClick(View v) {	
		if( v == back_ImageView ){
			finish();
		}
		else if( v == join_Button ){
			// Sends a join request with option 3. Success comes back as flag 97, which stores
			// status 3 and hides the button.
			IdeaWakerApplication.mAfCore.AfHttpActivityOptions(3, mActivityData.action_id, this);
		}
	}

	@Override
	public void AfOnResult(int httpHandle, int flag, int code, int http_code,
			Object result, Object user_data) {
    	// Code 4096 shows the network-failure message. Code 0 means success, and any other code
    	// goes to the per-flag error messages below.
    	if( code == 4096 ){
    		showToast("联网失败，请检查网络");
    	}
    	else if(  code == 0 ){
	    	switch(flag){	  
	    	// Profile results are matched to rows by id. Ids that are not in hashAid are skipped.
	    	case 56:
	    		if( result != null ){
	    			AfProfileInfo[] _afArr = (AfProfileInfo[])result;
		    		for( int i = 0; i < _afArr.length; i++ ){		    			
		    			String _aid = _afArr[i].afId;
		    			// Row keys are aaids that start with "a", so a bare afId is prefixed
		    			// before lookup. For example, afId "123" is looked up as "a123".
		    			if( !_aid.startsWith("a") ){
		    				_aid = "a"+_aid;
		    			}
		    			Integer _inx = hashAid.get(_aid);
		    			if( _inx != null ){
			    			// A non-empty name replaces the aaid shown in the row. Otherwise the
			    			// unprefixed afId is shown.
			    			if( _afArr[i].name != null && _afArr[i].name.length() >= 1 ){
			    				mListData.get( _inx ).put("name", _afArr[i].name);
			    			}
			    			else{
			    				mListData.get( _inx ).put("name", _afArr[i].afId);
			    			}
		    					    				
		    				// Sex 1 keeps the female icon, and any other value switches the row to
		    				// the male icon.
		    				mListData.get( _inx ).put("sex", 
		    						(  (BitmapDrawable) this.getResources().getDrawable( _afArr[i].sex==1 ? R.drawable.icon_activity_female  : R.drawable.icon_activity_male ) ).getBitmap() );
		    			}
		    		}
		    		
		    		adapter.notifyDataSetChanged();
		    		
		    		// Avatar downloads start only after the profile pass, and only when
		    		// getListData queued at least one row.
		    		if( !hashDownLoadHead.isEmpty() )
		    			new downloadThread( hashDownLoadHead );
	    		}
	    		break;
	    	case 104:
	    		if( result == null )
	    			break;
	    		// recvMemberList runs first, so the rows, hashAid and the adapter exist before any
	    		// profile result needs them.
	    		AfData _afd = (AfData) result;	    		
	    		recvMemberList(_afd);
	    		String[] _idArr = new String[ _afd.activity_Members.size() ];
	    		for( int i = 0; i < _afd.activity_Members.size(); i++ ){
	    			_idArr[i] = _afd.activity_Members.get(i).aaid;
	    		}
    		
	    		IdeaWakerApplication.mAfCore.AfHttpGetBatchUserInfo(_idArr, 0, this);
	    		break;
	    		
	    	// After a successful join, the entry is marked status 3. It is added to and saved in
	    	// the history only when a user is signed in.
	    	case 97:
		    	{
		    		mActivityData.status = 3;
					if( myUserInfo != null ){
			    		util.FileUtils.addBlogHis(mActivityData);
			    		util.FileUtils.saveBlogHis(myUserInfo.afId);
					}
					
		    		showToast("报名成功");
	    			
		    		// The join button is hidden so that the same activity cannot be joined again
		    		// from this screen.
		    		if( join_Button.getVisibility() == View.VISIBLE )
		    			join_Button.setVisibility(View.GONE);
		    	}
	    		break;
	    	default:
	    		break;
	    	}
    	}
    	else{//错误
	    	switch(flag){	    		
	    	case 97:
	    		// Codes -25 and -26 have their own messages for a join. Any other error shows the
	    		// shared retry text.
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
	    	case 104:
	    		if( code == -24 ){
	    			showToast("获取缓存时，数据已失效");
	    		}
	    		else{
	    			showToast(IdeaWakerApplication.strPleaseTryAgain);
	    		}
	    		break;
	    	}
    	}
    }
	
	/**
	 * Downloads the queued avatars on a new thread, which starts as soon as the object is
	 * constructed.
	 */
	class downloadThread implements Runnable, AfHttpResultListener{
		private ArrayList<headImgInfo> vecDownload = new ArrayList<headImgInfo>();

		public downloadThread(ArrayList<headImgInfo> _arrlist){
			// vecDownload is the same list object as the activity's hashDownLoadHead, so the clear
			// at the end of run also empties that queue.
			vecDownload = _arrlist;
			new Thread(this).start();
		}
		
		@Override
		public void run() {				
			for( int i = 0; i < vecDownload.size(); i++ ){
				headImgInfo _imgInfo = vecDownload.get(i);
				
				// Each avatar is saved under IMAGE_PATH as afid plus ".JPEG", at 320x320. The
				// headImgInfo is passed as user data so the callback can find its row.
				IdeaWakerApplication.mAfCore.AfHttpAvatarDownload( _imgInfo.afid, FileUtils.IMAGE_PATH+_imgInfo.afid+".JPEG",null, "320x320",0,true,_imgInfo,this, null);
			}
			
			if( !vecDownload.isEmpty() )
				vecDownload.clear();					
							
		}
		@Override
		public void AfOnResult(int httpHandle, int flag, int code,
				int http_code, Object result, Object user_data) {
			IdeaWalk_Log.println("Blog AfOnResult  flag="+flag+" code="+code+" result="+result+" user_data="+user_data);
			// Failed downloads are ignored, and their rows keep the placeholder image.
			if( code != 0 )
				return;
			
			if( user_data != null ){
				headImgInfo _head = (headImgInfo)user_data;
				// getListData always sets type to 1. Both branches reload the saved file into the
				// row at index and then refresh the list.
				if( _head.type == 1 ){
					mListData.get(_head.index).put("img", FileUtils.loadImageHead(_head.afid));
					adapter.notifyDataSetChanged();
				}
				else{
					mListData.get(_head.index).put("img", FileUtils.loadImageHead(_head.afid));
					adapter.notifyDataSetChanged();
				}
			}
		}
		
	}
	
	/**
	 * One pending avatar download: afid to fetch, index of its row in mListData, and type.
	 */
	class headImgInfo{
		/**
		 * getListData always sets this to 1.
		 */
		int  type;			
		int  index;
		String afid;
	}
}
