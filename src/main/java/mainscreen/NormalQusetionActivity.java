/*
 * Shows a fixed list of frequently asked questions as an accordion in which only one answer is
 * open. Two parallel arrays hold the titles and answers; getListData pairs them by index into maps
 * keyed "title" and "desc", and the adapter reads those maps. Tapping a row stores its position in
 * selectIndex and invalidates the adapter, so the list redraws with only that row's answer
 * visible.
 */
package mainscreen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renmero.BaseActivity;
import com.renmero.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/***
 * 我的常见问题
 */
public class NormalQusetionActivity extends BaseActivity implements android.view.View.OnClickListener {

	private ImageView icon_ImageView;
	private ListView mListView;
	wupinAdapter adapter ;
	/**
	 * Rebuilt by getListData and read by the adapter for its count and row text.
	 */
	List<HashMap<String, Object>> listItem_list = new ArrayList<HashMap<String, Object>>();
	
	/**
	 * Titles and answers are matched by index, so strdesc needs at least as many entries as
	 * strTitle or getListData throws ArrayIndexOutOfBoundsException.
	 */
	private String[] strTitle = {
			"ideaWalk为什么能自动识别出人体的慢走、快走、慢跑的运动形式？",
			"卡路里的计算准确吗？",
			"为什么我的Android手机没办法计步？",
			"运行ideaWalk会费很多流量和电量吗？",
			"连接智能鞋有什么好处？",
			"为什么我连接上智能鞋后，会自动断开？",
			"为什么连接智能鞋和不连接智能鞋时，显示的数据不一样？"
	}; 
	/***
	 * 7条
	 */
	private String[] strdesc = {
			"ideaWalk的原理是利用了手机或智能鞋中的速度传感器（高科技哦），速度传感器能记录每个动作的行为轨迹；ideaWalk就是充份利用了这些数据进行分析规律，通过自有算法识别出人体究竟是在慢走、快走还是慢跑，NB吧！",
			"由于ideaWalk能准确判断出人体是处于静止、慢走、快走、慢跑这些动作，结合你在本软件中设置的年龄、性别、身高、体重分析出您每走一步所需要消耗的卡路里，所以准确性上很有保障的哦。另外，我们还将你每天消耗的热量换算为食物，方便您了解实际等于吃了多少食物，便于您制定良好的饮食计划；",
			"首先本软件需要Android 4.3或以上才能支持，如果您的系统版本低于4.3，请与手机生产商联系了解如何升级到4.3以上；另外由于各手机厂家系统又都不太一样，有些系统默认让软件不能自动启动，让本软件自动启动可以让你在重新手机，清理内存空间时让ideaWalk继续运行，以保持记录你每一步的数据；后台运行时并不会使用你的网络流量，运行一天也只等于您打10分钟电话使用的电量，请放心使用；",
			"ideaWalk在每天大约会使用到0.1MB的流量，和约等同于10分钟打电话所使用的电量，是很环保的应用哦！",
			"虽然ideaWalk使用手机本身的传感器也能计步，但智能鞋由于是最直接与你走路这个动作相关，计步数据的准确性几乎达到100%，让你更精准的了解到每天的运动量；另外使用智能鞋也能让您在外出运动时不再需要带着手机，走到哪计到哪，让您运动更自由！",
			"智能鞋为了让手机与设备运行时更省电，将在无动作发生超过20分钟时自动断开连接，但此时智能鞋仍然可以为你计步，实现下次连接智能鞋时立刻同步显示最新的数据；",
			"ideaWalk对于用手机和智能鞋统计出来的数据是相互独立的，连接智能鞋时，查看是数据是智能鞋统计的数据；不连接智能鞋时，显示的是手机统计的数据；"
		};
	/**
	 * Position of the row whose answer is shown; it starts at 0, so the first answer is open when
	 * the screen opens.
	 */
	private int selectIndex = 0;
	
	@Override
	public void findViews() {
		setContentView(R.layout.nomalquestion);
		icon_ImageView = (ImageView)findViewById(R.id.all_titlebar_icon);
		icon_ImageView.setOnClickListener(this);
		mListView = (ListView)findViewById(R.id.normalqustion_listView);
		setListView();
		getActionBar().hide();
	}

	@Override
	public void init() {
		
	}
	
	private List<HashMap<String, Object>> getListData() {  
		// Clearing first keeps the list at exactly one entry per title, even if the method runs
		// again.
		listItem_list.clear();
        for(int i = 0; i < strTitle.length; i++){
        	HashMap<String, Object> map = new HashMap<String, Object>();
        	map.put("title", strTitle[i]);
        	map.put("desc", strdesc[i]);
        	listItem_list.add(map);
        }
        return listItem_list;  
    }
	
	private void setListView()  {
		getListData();
		adapter = new wupinAdapter(this);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new  AdapterView.OnItemClickListener() {   
			@Override   
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
            	if(position >= 0){
            		// Only one index is stored, so opening a row closes the one opened before, and
            		// tapping the open row keeps it open.
            		selectIndex = position;
            		// notifyDataSetInvalidated makes the list rebuild its rows, so getView runs
            		// again and shows or hides each answer using the new selectIndex.
            		adapter.notifyDataSetInvalidated();
            	}
            }
		});                
	}
	
	@Override
	public void onClick(View v) {
		if(v == icon_ImageView){
			finish();
		}
		
	}
	
	
	public class wupinAdapter extends BaseAdapter { 
		private LayoutInflater mInflater;  
		ViewHolder holder = null;
		public wupinAdapter(Context context) {  
			this.mInflater = LayoutInflater.from(context);  
		}   
		
		public int getCount() {
			return listItem_list.size();
		} 
		
        /**
         * Returns null and id 0 for every row; the adapter reads its rows straight from
         * listItem_list by position.
         */
        public Object getItem(int arg0) { 
            return null; 
        } 
        
        public long getItemId(int arg0) { 
            return 0; 
        } 
        
        /**
         * Reuses a recycled row and its ViewHolder tag when one is passed in, and inflates a new
         * row only when convertView is null.
         */
        public View getView(int position, View convertView, ViewGroup parent) {	
			if (convertView == null) {  
				holder = new ViewHolder();   
				convertView = mInflater.inflate(R.layout.listitem_question, null);   
				holder.title = (TextView)convertView.findViewById(R.id.listitem_normalquest_textView_title);
				holder.desc = (TextView)convertView.findViewById(R.id.listitem_normalquest_textView_answer);
				convertView.setTag(holder); 
			}else {  
				holder = (ViewHolder)convertView.getTag();  
			}
			holder.title.setText((String) listItem_list.get(position).get("title"));
			holder.desc.setText((String) listItem_list.get(position).get("desc"));
			
			// The visibility is set on every call because recycled rows may still carry the state
			// of the row they showed before.
			if(selectIndex == position){
				holder.desc.setVisibility(View.VISIBLE);
			}else{
				holder.desc.setVisibility(View.GONE);
			}
        	return convertView;
        }
        
        public final class ViewHolder{
        	public TextView title;
        	public TextView desc;
        }
	}
}
