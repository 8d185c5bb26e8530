/*
 * Shows a blog activity's grade rankings as two lists, one female and one male, and lets the user
 * upload today's grade for that activity. Creating the view picks the activity from BlogActivity's
 * static lists and requests its grade list. That result builds both lists and their adapters, then
 * requests profiles for every listed id so names can replace ids. Rows whose avatar is not cached
 * on disk get a placeholder and are queued in hashDownLoadHead, which a background downloadThread
 * drains after the profile result. Each finished download reloads that row's image, using the list
 * type and row index it carries.
 */
package com.renmero.blog;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.core.AfData;
import com.core.AfProfileInfo;
import com.core.listener.AfHttpResultListener;
import com.renmero.BaseActivity;
import com.renmero.IdeaWakerApplication;
import com.renmero.R;
import com.meg7.widget.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import mainscreen.BlogActivity;
import mainscreen.IdeaWalk_Log;

import util.FileUtils;

public class FragmentTwo extends Fragment implements AfHttpResultListener
{
	
	
	protected View  mMainView;
	private CircleImageView head_ImageView;
	private TextView nameTextView;
	private TextView gradeTextView;
	private ListView mListView_male; 
	private ListView mListView_female; 
	private SimpleAdapter adapter_female;
	private SimpleAdapter adapter_male;
	private AfData.AfActivityData mActivityData;
	private Toast toast;
	private Button updateGradeButton;

	/**
	 * Row maps for the female list, keyed by the names the adapter reads; row order is rank order.
	 */
	List<HashMap<String, Object>>  mListData_female = new ArrayList<HashMap<String,Object>>();
	/**
	 * Maps each female aaid to its row index so profile results can find the row; a repeated aaid
	 * keeps its last index.
	 */
	Hashtable<String, Integer> hashAid_female = new Hashtable<String, Integer>();
	/**
	 * Avatars still to fetch, filled by both getListData methods and handed to downloadThread,
	 * which clears this same list once its requests are sent.
	 */
	ArrayList<headImgInfo>  hashDownLoadHead = new ArrayList<FragmentTwo.headImgInfo>();
	List<HashMap<String, Object>>  mListData_male = new ArrayList<HashMap<String,Object>>();
	/**
	 * Same id-to-row map for the male list.
	 */
	Hashtable<String, Integer> hashAid_male = new Hashtable<String, Integer>();
	
	/**
	 * Rebuilds the female rows from the ranked list. Rank is position plus one, the name starts as
	 * the id until profiles arrive, and the image is the cached avatar or a placeholder bitmap.
	 * For example, the third entry gets top "3" and its download entry gets index 2.
	 */
	private void getListData_female(ArrayList<AfData.AfActivityGradeInfo> _list){
		mListData_female.clear();
		hashAid_female.clear();
		for(int i=0;i<_list.size();i++){
			hashAid_female.put(_list.get(i).aaid, i);
			HashMap<String, Object>  item = new HashMap<String, Object>();
			item.put("top", String.valueOf(i+1));
			item.put("name", _list.get(i).aaid);
			item.put("grade", _list.get(i).grade);
			item.put("aid", _list.get(i).aaid);
			item.put("img", getResources().getDrawable(R.drawable.bg_headphoto_01));
			
			Bitmap _img = FileUtils.loadImageHead(_list.get(i).aaid);
			if(_img != null){
				item.put("img", _img);
			}else{	
				headImgInfo _headImgInfo = new headImgInfo();
				_headImgInfo.afid = _list.get(i).aaid;
				// Type 1 marks a female row, so the download callback updates mListData_female at
				// this index.
				_headImgInfo.type = 1;
				_headImgInfo.index = i;
				hashDownLoadHead.add(_headImgInfo);//图片下载
				item.put("img", ((BitmapDrawable)getResources().getDrawable(R.drawable.bg_headphoto_01)).getBitmap());
			}
			mListData_female.add(item);	
		}
		
	}
	/**
	 * Same as getListData_female, but for the male list, and it queues downloads with type 0.
	 */
	private void getListData_male(ArrayList<AfData.AfActivityGradeInfo> _list){
		hashAid_male.clear();
		mListData_male.clear();
		for(int i=0;i<_list.size();i++){
			hashAid_male.put(_list.get(i).aaid, i);
			HashMap<String, Object>  item = new HashMap<String, Object>();
			item.put("top", String.valueOf(i+1));
			item.put("name", _list.get(i).aaid);
			item.put("aid", _list.get(i).aaid);
			item.put("grade", _list.get(i).grade);
			
			Bitmap _img = FileUtils.loadImageHead(_list.get(i).aaid);
			if(_img != null){
				item.put("img", _img);
			}else{		 
				headImgInfo _headImgInfo = new headImgInfo();
				_headImgInfo.afid = _list.get(i).aaid;
				_headImgInfo.type = 0;
				_headImgInfo.index = i;
				hashDownLoadHead.add(_headImgInfo);//图片下载	
				item.put("img", ((BitmapDrawable)getResources().getDrawable(R.drawable.bg_headphoto_01)).getBitmap());	
			}
			mListData_male.add(item);	
		}
	}
	
	/**
	 * Sends one avatar download per queued entry off the UI thread and also receives their
	 * results. The constructor starts the thread, so creating an instance is enough.
	 */
	class downloadThread implements Runnable,AfHttpResultListener{
		
		private ArrayList<headImgInfo>  vecDownload= new ArrayList<FragmentTwo.headImgInfo>();
		public downloadThread( ArrayList<headImgInfo> _arrlist) {
			// Keeps the caller's list itself, not a copy, so the clear in run also empties
			// hashDownLoadHead.
			this.vecDownload = _arrlist;
			new Thread(this).start();
		}
		
		@Override
		public void run() {
			  for(int i=0;i<vecDownload.size();i++)
			  {
				  headImgInfo  _imgInfo = vecDownload.get(i);
				  // The entry goes along as user data so the result callback knows which list and
				  // row to refresh.
				  IdeaWakerApplication.mAfCore.AfHttpAvatarDownload(_imgInfo.afid, FileUtils.IMAGE_PATH+  _imgInfo.afid+".JPEG",null, "320x320", 0, true, _imgInfo, this, null);
			  }
			 if(!vecDownload.isEmpty()){
				 vecDownload.clear(); 
			 }	 
		}

		@Override
		public void AfOnResult(int httpHandle, int flag, int code,
				int http_code, Object result, Object user_data) {
			
			IdeaWalk_Log.println("Blog AfOnResult  flag="+flag+" code="+code+" result="+result+" user_data="+user_data);

			// Only successful downloads that carry their entry update a row; the image is read
			// again from disk by id.
			if(code == 0 && user_data != null){

				headImgInfo  _head = (headImgInfo )user_data;
				if(_head.type == 1){
					mListData_female.get(_head.index).put("img", FileUtils.loadImageHead(_head.afid));
					adapter_female.notifyDataSetChanged();  
				}else{
					mListData_male.get(_head.index).put("img", FileUtils.loadImageHead(_head.afid));
					adapter_male.notifyDataSetChanged();                           
				}
			}
		}		
	}
	

	
	/**
	 * Must run before any profile or download result arrives, since those update rows through the
	 * adapters created here. Both lists use one row layout and the same four keys.
	 */
	private void init(AfData _afData){
		//init female list
		hashDownLoadHead.clear(); //不管怎样 先清零，再查是否有可下载的
		getListData_female(_afData.female_GradeList);
		adapter_female = new SimpleAdapter(getActivity(),mListData_female, R.layout.listitem_blog_gradelist,
				new String[]{ "top","name","grade","img"},
				new int[]{R.id.listitem_blog_gradelist_textView_top,R.id.listitem_blog_gradelist_textView_name,R.id.listitem_blog_gradelist_textView_grade, R.id.listitem_blog_gradelist_imageView_head});
		
		// Bitmaps need a custom binder because SimpleAdapter's default binding sets an ImageView
		// only from a resource id or a string. Returning false leaves the text fields to that
		// default binding.
		adapter_female.setViewBinder(new SimpleAdapter.ViewBinder() {
			
			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				
				boolean ret = false;
				
				if(view instanceof ImageView && data instanceof Bitmap){
					ImageView iv =(ImageView)view;
					iv.setImageBitmap((Bitmap)data);
					ret = true;
				}
				
				return ret;
			}
		});
		mListView_female.setAdapter(adapter_female);
		mListView_female.setOnItemClickListener(new AdapterView.OnItemClickListener()  
		  {  
	    
		        @Override  
		        public void onItemClick(AdapterView<?> arg0, final View arg1,  
		                final int arg2, long arg3) {
		        }  
		  }); 
		
		
		
		//init male list
		getListData_male(_afData.male_GradeList);
		adapter_male = new SimpleAdapter(getActivity(),mListData_male, R.layout.listitem_blog_gradelist,
				new String[]{ "top","name","grade","img"},
				new int[]{R.id.listitem_blog_gradelist_textView_top,R.id.listitem_blog_gradelist_textView_name,R.id.listitem_blog_gradelist_textView_grade, R.id.listitem_blog_gradelist_imageView_head});
		
		adapter_male.setViewBinder(new SimpleAdapter.ViewBinder() {
			
			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				
				boolean ret = false;
				
				// This binder sets a bitmap only when the head view is a CircleImageView;
				// otherwise the default binding runs.
				if(view instanceof CircleImageView && data instanceof Bitmap){
					CircleImageView iv =(CircleImageView)view;
					iv.setImageBitmap((Bitmap)data);
					ret = true;
				}	
				return ret;
			}
		});
		mListView_male.setAdapter(adapter_male);
		mListView_male.setOnItemClickListener(new AdapterView.OnItemClickListener()  
		  {  
	    
		        @Override  
		        public void onItemClick(AdapterView<?> arg0, final View arg1,  
		                final int arg2, long arg3) {
		        }  
		  });

	}
	
	/**
	 * Reads the selected activity before inflating, so BlogActivity's lists and indexes must
	 * already be set. The grade list request at the end fills both lists when its result returns.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
	
		// 0: active blog list, otherwise history list
		if(BlogActivity.typeIndexBlog == 0){
			mActivityData = BlogActivity.vecBlog.get(BlogActivity.indexBlog_activice);
		}else{
			mActivityData = BlogActivity.vecBlog_his.get(BlogActivity.indexBlog_his);
		}
		
		
				
		mMainView = inflater.inflate(R.layout.blog_detial_fragment_two, container, false);
		mListView_male = (ListView)mMainView.findViewById(R.id.blog_detial_f_two_listView_male);
		mListView_female = (ListView)mMainView.findViewById(R.id.blog_detial_f_two_listView_female);				
		head_ImageView = (CircleImageView)mMainView.findViewById(R.id.blog_detial_f_two_imghead);
		nameTextView = (TextView)mMainView.findViewById(R.id.blog_detial_f_two_textview_myname);
		gradeTextView = (TextView)mMainView.findViewById(R.id.blog_detial_f_two_textview_top);
		updateGradeButton = (Button)mMainView.findViewById(R.id.blog_detial_f_two_button_upload);
		
			
		if(IdeaWakerApplication.imgMyHead != null)
		{	
			ViewGroup.LayoutParams lp = head_ImageView.getLayoutParams();
			// The head view is sized to half of iMyHeadWH in each direction; for example, 200
			// gives 100 by 100.
			lp.width=IdeaWakerApplication.iMyHeadWH/2;
			lp.height=IdeaWakerApplication.iMyHeadWH/2;
			head_ImageView.setLayoutParams(lp);
			head_ImageView.setImageBitmap(IdeaWakerApplication.imgMyHead);
		}
		
		if(BaseActivity.myUserInfo != null){		
			nameTextView.setText(BaseActivity.myUserInfo.name);
		}
		
		
		if(gradeTextView != null){
			if(IdeaWakerApplication.myTodayData != null){
				gradeTextView.setText("我的成绩："+IdeaWakerApplication.myTodayData.getTotalSteps());
			}
		}
		
		updateGradeButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Nothing is sent when today's data is absent; the reply comes back to AfOnResult
				// with flag 100.
				if(IdeaWakerApplication.myTodayData != null){
					AfData _afd = new AfData();
					AfData.AfStatisticData _asd = _afd.new AfStatisticData();
					IdeaWakerApplication.myTodayData.getGrade( _asd);
					IdeaWakerApplication.mAfCore.AfHttpActivityUploadgrade(mActivityData.action_id, _asd, FragmentTwo.this);
				}
				
			}});
		
		
		
		IdeaWakerApplication.mAfCore.AfHttpGetActivityGradelist(mActivityData.action_id, this);
		
		return mMainView;
	}
	
	
	/**
	 * Handles results for the requests this fragment sends. On success it dispatches on flag; on
	 * failure it maps known error codes to messages for each request.
	 */
	@Override
	public void AfOnResult(int httpHandle, int flag, int code, int http_code,
			Object result, Object user_data) {
		// A result that arrives after the fragment has left its activity has no screen to show.
		if(getActivity() == null)
			return;
		// 4096: network failure, 0: success
		if(code == 4096){
			showToast("联网失败，请检查网络");
		}else if(code == 0){
			
			switch(flag)
			{
			
			// grade list
			case 103:
					if(result != null){
						
						AfData _afd = (AfData)result;
						init(_afd);
						
						// Female ids come first and male ids follow. With 3 female and 2 male
						// entries, the array has 5 slots and the male ids land at 3 and 4.
						String []_idArr = new String[_afd.female_GradeList.size()+_afd.male_GradeList.size()];
						for(int i=0;i<_afd.female_GradeList.size();i++){
							_idArr[i] = _afd.female_GradeList.get(i).aaid;
						}
						for(int i=0;i<_afd.male_GradeList.size();i++){
							_idArr[i+_afd.female_GradeList.size()] = _afd.male_GradeList.get(i).aaid;
						}
						
						IdeaWakerApplication.mAfCore.AfHttpGetBatchUserInfo(_idArr, 0, this);
						
					}
					break;
					
			// grade upload
			case 100:
				showToast("上传成功");
				break;
				
			// batch user profiles
			case 56:
				if(result != null){
					
					AfProfileInfo[] _afArr = (AfProfileInfo[])result;
					for(int i=0;i<_afArr.length;i++){
						String _aid = _afArr[i].afId;
						// Profile ids may lack the leading "a" that the grade ids carry, so one is
						// added before the id is looked up in both maps; an id can match a row in
						// either list.
						if(!_aid.startsWith("a"))
							_aid = "a"+_aid;
						
						if(hashAid_male.get(_aid) != null){
							mListData_male.get(hashAid_male.get(_aid)).put("name", _afArr[i].name);
						}
						if(hashAid_female.get(_aid) != null){
							mListData_female.get(hashAid_female.get(_aid)).put("name", _afArr[i].name);
						}
					}
					
					 adapter_female.notifyDataSetChanged();
					 adapter_male.notifyDataSetChanged();
					 
					// 下载头像
					 if(!hashDownLoadHead.isEmpty()){
						 // Downloads start only after names are filled in, and only when some
						 // avatar was missing from disk.
						 new downloadThread( hashDownLoadHead);
					 }	 
				}
				break;
			}
		}else{
			switch(flag)
			{
			case 100:
				if(code == -25){
					showToast("活动ID不合法");
				}else if(code == -29){
					showToast("活动未开始，不能上传成绩");
				}
				else{
					showToast(IdeaWakerApplication.strPleaseTryAgain);
				}
				break;
				
			case 103:
				if(code == -25){
					showToast("活动ID不合法");
				}else if(code == -30){
					showToast("活动未结束");
				}
				else{
					showToast(IdeaWakerApplication.strPleaseTryAgain);
				}
				break;
			}
		}
	}
	
	/**
	 * One pending avatar: afid is the id to fetch, type is 1 for female and 0 for male, and index
	 * is its row in that list.
	 */
	class headImgInfo{
		 String afid;
		 int type;
		 int index;
	}
	
	/**
	 * Reuses one Toast, so a new message replaces the shown text instead of queuing another toast.
	 */
	private void showToast(String text) 
	{
		if ( toast == null )
		{
			toast = Toast.makeText( getActivity(), "", Toast.LENGTH_SHORT );
		}
		toast.setText( text );
		toast.show();
	}
}
