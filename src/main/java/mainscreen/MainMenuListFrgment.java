/*
 * Builds the side-menu fragment: a header button that opens the profile screen and a list of five
 * labelled, iconed entries. findView fills an ArrayAdapter with one SampleItem per label and icon
 * and wires the click handlers. A list click goes to intoListItem, which chooses the target
 * activity by row position. Before starting it, intoListItem finishes the
 * BaseSlidingFragmentActivity that MyActivityManager reports as current, if there is one.
 * SampleAdapter draws each row by putting the item's icon and text into a shared row layout.
 */
package mainscreen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renmero.BaseSlidingFragmentActivity;
import com.renmero.MyActivityManager;
import com.renmero.R;

public class MainMenuListFrgment extends Fragment {
	private ListView mDrawerList;
	private ImageButton imgHeadButton;
	/**
	 * The labels pair by index with iconList, and intoListItem selects screens by the same
	 * positions. Reordering or adding an entry means changing all three together.
	 */
	private final String[] strList = new String[]{"今日运动量","运动数据记录", "锻炼计划","挑战", "帮助"};
	private int [] iconList=new int[]{R.drawable.icon_act,R.drawable.icon_data,R.drawable.icon_plan,R.drawable.icon_cha,R.drawable.icon_help};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// Inflating with a null parent means the root's layout parameters in mainmenu_list are not
		// applied against the container.
		View v = inflater.inflate(R.layout.mainmenu_list, null);
		findView(v);
		return v;
	}
	
	private void findView(View v){
		imgHeadButton=(ImageButton)v.findViewById(R.id.mainmenu_imageButton1);
		mDrawerList = (ListView) v.findViewById(R.id.mainmenu_listView);
		SampleAdapter mAdapter = new SampleAdapter(getActivity());
        // The loop runs over strList.length, so iconList must have at least as many entries.
        // Otherwise iconList[i] throws ArrayIndexOutOfBoundsException.
        for(int i=0;i<strList.length;i++)
        {
        	mAdapter.add(new SampleItem(strList[i], iconList[i]));
        }
		mDrawerList.setAdapter(mAdapter);
		
		// The listener only forwards the clicked row position. The row view and id are not used.
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
				intoListItem(position);
			}
		});
		
		// The profile screen is started without finishing the current activity, unlike the list
		// entries.
		imgHeadButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MyProfileActivity.class);
				startActivity(intent);
			}
		});
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}
	
	private void intoListItem(int position){
		if(position == 0){
			// Each branch first finishes the activity MyActivityManager tracks as current, so the
			// menu replaces that screen instead of stacking on top of it. The cast assumes the
			// tracked activity is a BaseSlidingFragmentActivity.
			BaseSlidingFragmentActivity basefa=(BaseSlidingFragmentActivity)MyActivityManager.getScreenManager().getCurrentBaseFragmentActivity();
	        if(basefa!=null)
	        {
	        	basefa.finish();
	        }
			Intent intent=new Intent(getActivity(),MainTodayActivity.class);//跳转
			// REORDER_TO_FRONT brings an existing MainTodayActivity in the task to the front
			// instead of creating a second one. The other entries always start a new instance.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);//设置FLAG
			startActivity(intent);
		}else if(position == 1){
			BaseSlidingFragmentActivity basefa=(BaseSlidingFragmentActivity)MyActivityManager.getScreenManager().getCurrentBaseFragmentActivity();
	        if(basefa!=null)
	        {
	        	basefa.finish();
	        }
			Intent intent=new Intent(getActivity(),RecordsActivity.class);//跳转
			startActivity(intent);

		}else if(position == 2){
			BaseSlidingFragmentActivity basefa=(BaseSlidingFragmentActivity)MyActivityManager.getScreenManager().getCurrentBaseFragmentActivity();
	        if(basefa!=null)
	        {
	        	basefa.finish();
	        }
			Intent intent=new Intent(getActivity(),PlanActivity.class);//跳转
			startActivity(intent);
		}else if(position == 3){
			 BaseSlidingFragmentActivity basefa=(BaseSlidingFragmentActivity)MyActivityManager.getScreenManager().getCurrentBaseFragmentActivity();
		     if(basefa!=null)
		     {
		        basefa.finish();
		     }
			Intent intent=new Intent(getActivity(),AchmentActivity.class);//跳转
			startActivity(intent);
		}else if(position==4){
			BaseSlidingFragmentActivity basefa=(BaseSlidingFragmentActivity)MyActivityManager.getScreenManager().getCurrentBaseFragmentActivity();
	        if(basefa!=null)
	        {
	        	basefa.finish();
	        }
			Intent intent=new Intent(getActivity(),HelpMainActivity.class);//跳转
			startActivity(intent);
		}
	}
	
	 /**
	  * Holds the text shown in a row (tag) and the drawable resource id of its icon (iconRes).
	  */
	 private class SampleItem {
	        public String tag;
	        public int iconRes;
	        public SampleItem(String tag, int iconRes) {
	            this.tag = tag; 
	            this.iconRes = iconRes;
	        }
	    }

    public class SampleAdapter extends ArrayAdapter<SampleItem> {

        public SampleAdapter(Context context) {
            // The layout resource passed here is 0 because getView inflates listitem_img_title
            // itself. The base class's default row view is never used.
            super(context, 0);
        }

        @Override
        @SuppressLint({ "ViewHolder", "InflateParams" }) public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused as it is. Icon and text are set on every call, so a
			// reused row never keeps the previous item's content.
			if(convertView==null){
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.listitem_img_title, null);
                }
				ImageView icon = (ImageView) convertView.findViewById(R.id.listitem_img_title_imageView2);
             icon.setImageResource(getItem(position).iconRes);
             TextView title = (TextView) convertView.findViewById(R.id.listitem_img_title_textView);
			 title.setText(getItem(position).tag);
        return convertView;
          }

    }
}
