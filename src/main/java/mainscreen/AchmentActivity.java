/*
 * Shows a list of walking challenges, each with its current value and a progress bar against its
 * target. findViews builds the rows from the challenge numbers in usedAchment. init asks a
 * connected device for challenge data, or else shows a dialog whose button closes the screen.
 * Every call to setChangeByDeviceValue rebuilds the rows and redraws them. The adapter reads
 * values from IdeaWakerApplication.myTodayData.achment and targets from the current device's
 * achmentMax, both indexed by challenge number rather than by row position.
 */
package mainscreen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renmero.BaseActivity;
import com.renmero.IdeaWakerApplication;
import com.renmero.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AchmentActivity extends BaseActivity implements View.OnClickListener
{
	private ListView mListView;
	private ImageButton share_ImageButton;
	/**
	 * Labels indexed by challenge number; the same index selects the icon in icon_res and the
	 * entries in the value and target arrays read by the adapter.
	 */
	private final String[] _strAchment = 
		{	"每天18:00～21:00步数",
			"每天07:00～09:00步数"	,
			"30分钟内最大步数",
			"20分钟内最大步数",
			"15分钟内最大登高步数",
			"连续快走最长距离"
			
		};
	private int[] icon_res = 
		{	R.drawable.icon_challenge_night,
			R.drawable.icon_challenge_morning,
			R.drawable.icon_challenge_30min,
			R.drawable.icon_challenge_20min,
			R.drawable.icon_challenge_15min,
			R.drawable.icon_challenge_ceaseless,
			
		};	
	/**
	 * Challenge numbers that are shown, in display order; row p shows challenge usedAchment[p], so
	 * with these entries challenge 4 never appears.
	 */
	private final int[] usedAchment = {0,1,2,3,5};
	
	private wupinAdapter adapter;  
    /**
     * Each map holds only the "name" label; numeric values are not stored here but read fresh in
     * getView on every redraw.
     */
    List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
    private long mkeyTime;
	private void intoListItem(int position)
    {
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return true;
	}
	
	/**
	 * The home item goes through the overridden finish, so the share board is closed on this exit
	 * too.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		switch (item.getItemId()) 
		{
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return true;
	}
    
    private void getListData()
    {
    	// Clearing first makes repeated calls from device callbacks replace the rows instead of
    	// appending a second copy of each.
    	list.clear();
    	for(int i = 0;i<usedAchment.length;i++)
    	{
	    	HashMap<String, Object> map = new HashMap<String, Object>();           
	    	map.put("name", _strAchment[usedAchment[i]]);
	    	list.add(map);
    	}
    }
	/**
	 * Both exits in this class, the home item and the dialog button, call this, so the
	 * application's share board is closed before the activity ends.
	 */
	@Override
	public void finish() 
	{
		IdeaWakerApplication.myApp.closeShareBoard();
		super.finish();
	}	

	@Override
	public void onClick(View v)
	{
		// titleBar_icon, head_ImgButton and dl are inherited fields; views are matched by
		// identity.
		if(v == titleBar_icon)
		{
			dl.open();
		}
		else if(v==head_ImgButton)
		{
			Intent intent = new Intent(AchmentActivity.this,MyProfileActivity.class);
			startActivity(intent);
		}
		else if(v==share_ImageButton)
		{
			IdeaWakerApplication.myApp.gotoShare(this);
		}
	}

	@Override
	public void findViews() 
	{
		// The layout must be set before any findViewById call here, and before initLeftMenu, which
		// is called right after it.
		setContentView(R.layout.achment);
		View_ID = VIEW_ACHMENT;
		initLeftMenu();
		mListView = (ListView)findViewById(R.id.achment_listView);
		share_ImageButton = (ImageButton)findViewById(R.id.achment_titlebar_imagebutton_share);
		getActionBar().hide();
		// Rows are filled before the adapter is attached so the first getCount already sees all
		// five entries.
		getListData();
		adapter = new wupinAdapter(this);
        mListView.setAdapter(adapter);		
		share_ImageButton.setOnClickListener(this);
		titleBar_icon.setOnClickListener(this);
		head_ImgButton.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				intoListItem(position);			
			}	
		});			
	}

	@Override
	public void init()
	{
		// The challenge request is sent only when a device exists and reports itself connected;
		// otherwise the modal dialog's button finishes the activity.
		if (IdeaWakerApplication.getNowDevice() != null && IdeaWakerApplication.getNowDevice().isConnected())
		{
			IdeaWakerApplication.getNowDevice().reqAchment();
		}
		else
		{
			new AlertDialog.Builder(this).setTitle("提示").setMessage("只有在连接鞋子的情况下才能开启挑战功能！")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					finish();
				}
			}).show();
		}
	}
	
    @Override
	protected void setChangeByDeviceValue(int cmd,String strRes,byte[] data) 
    {
    	
		// cmd, strRes and data are ignored; any callback rebuilds the rows and notifies the list,
		// which re-reads the values in getView.
		getListData();
		adapter.notifyDataSetChanged();
	}	    
    public class wupinAdapter extends BaseAdapter 
    {  
  
        private LayoutInflater mInflater;  
        ViewHolder holder = null;  
        public wupinAdapter(Context context)
        {  
            this.mInflater = LayoutInflater.from(context);  
        }  
  
        public int getCount() 
        {    
            return list.size();    
        }  
      
        public Object getItem(int arg0)
        {  
            return null;  
        }  
  
        public long getItemId(int arg0)
        {  
            return 0;  
        }  
  
       public final class ViewHolder 
       {    
            public ImageView icon;    
            public TextView value;    
            public TextView name;    
            public TextView percent;    
            public LinearLayout percent_left;    
            public LinearLayout percent_right;    
       }  
       @Override  
       public View getView(int position, View convertView, ViewGroup parent) 
       {
           // Child views are looked up once per inflated row and cached in its tag, so recycled
           // rows reuse the cached holder.
           if (convertView == null)
           {  
               holder = new ViewHolder();    
               convertView = mInflater.inflate(R.layout.listitem_achment, null);    
               holder.icon = (ImageView) convertView.findViewById(R.id.listitem_achment_imageView_icon);    
               holder.name = (TextView) convertView.findViewById(R.id.listitem_achment_textView_name);    
               holder.value = (TextView)convertView.findViewById(R.id.listitem_achment_textView_value);
               holder.percent = (TextView)convertView.findViewById(R.id.listitem_achment_textView_percent);
               holder.percent_left = (LinearLayout)convertView.findViewById(R.id.listitem_achment_textView_progress_left);
               holder.percent_right = (LinearLayout)convertView.findViewById(R.id.listitem_achment_textView_progress_right);
               convertView.setTag(holder);    
           }  
           else 
           {  
                holder = (ViewHolder)convertView.getTag();   
            }             
		    holder.name.setText((String)list.get(position).get("name"));    
		    TextPaint tp = holder.name.getPaint();
		    tp.setFakeBoldText(true);
		    holder.icon.setImageResource(icon_res[usedAchment[position]]);
		    int[] _achment = IdeaWakerApplication.myTodayData.achment;
		    // Target used when no device is present; with a device, the device's achmentMax entry
		    // replaces it.
		    int _vmax = 1000;
		    if(IdeaWakerApplication.getNowDevice() != null)
		    _vmax = IdeaWakerApplication.getNowDevice().achmentMax[usedAchment[position]];
		    // Integer percent, truncated and capped: value 750 with target 1000 gives 75, 999
		    // gives 99, and 1500 gives 150, which is lowered to 100.
		    int percent = (_achment[usedAchment[position]]*100)/_vmax ;
		    if(percent>100)
		    {
		    	 percent=100;
		    }
		    // Challenge 5 is shown with the distance unit, all others with the step unit.
		    holder.value.setText(String.valueOf(_achment[usedAchment[position]])+ (((usedAchment[position]==5)?"米":"步")));
		    holder.percent.setText(percent+"%");
		    holder.percent.getPaint().setFakeBoldText(true);
		    // The two bars split the row by layout weight: at 75 percent the left bar gets weight
		    // 25 and the right bar 75, so the right bar covers three quarters.
		    holder.percent_left.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,(100-percent)));
		    holder.percent_right.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,percent));
            return convertView;    
        }    
    } 	



}
