/*
 * Hosts the brand picker and acts on the brand the user confirms there. Setup reads the
 * isShowGuide flag from the loginData_1 preferences and notes the brand in effect on entry. The
 * picker view later calls nextActivity, which saves the brand and closes this screen. It then
 * either tells an open MainTodayActivity to switch brand or, on a first run with no such screen,
 * opens the guide that matches the chosen brand.
 */
package com.renmero.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import com.renmero.BaseActivity;
import com.renmero.IdeaWakerApplication;
import com.renmero.MyActivityManager;
import com.renmero.R;

import mainscreen.MainTodayActivity;
import util.Share;

public class SwitchBrand extends BaseActivity implements View.OnClickListener {

    private ViewSwitchBrand viewSwitchBrand;
    private ImageView imgviewBack;
    private int tempBrandtype;
    private boolean showGuide;

    @Override
    public void findViews() {

        setContentView(R.layout.switchbrand);

        viewSwitchBrand = (ViewSwitchBrand) findViewById(R.id.view1);
        imgviewBack = (ImageView) findViewById(R.id.all_titlebar_icon);
        imgviewBack.setOnClickListener(this);
        // The flag defaults to true when it was never stored; while it is true the back icon is
        // hidden, so the title bar offers no way back.
        showGuide = getSharedPreferences("loginData_1", Context.MODE_PRIVATE).getBoolean("isShowGuide",
                true);
        if (showGuide) {
            imgviewBack.setVisibility(View.GONE);
        }

    }

    @SuppressWarnings("deprecation")
    @Override
    public void init() {

        getActionBar().hide();
        // Kept so nextActivity can tell whether the confirmed brand differs from the one in effect
        // when the screen opened.
        tempBrandtype = IdeaWakerApplication.brand_type;
    }

    public void nextActivity() {

        viewSwitchBrand.release();
        SharedPreferences.Editor sharedata = getSharedPreferences("loginData_1", Context.MODE_PRIVATE).edit();
        sharedata.putInt(Share.SHARE_BRAND, IdeaWakerApplication.brand_type);
        sharedata.commit();
        // finish() only marks the activity to close; the code below still runs and may start the
        // next screen.
        finish();
        Activity _ac = MyActivityManager.getScreenManager().getBaseActivity(MainTodayActivity.class);

        if (_ac != null && _ac instanceof MainTodayActivity) {
            // changeBrand runs only on a real change, e.g. entry brand 0 and confirmed brand 1.
            if (tempBrandtype != IdeaWakerApplication.brand_type) {
                ((MainTodayActivity) _ac).changeBrand();
            }
        } else {
            if (showGuide) {

                if (IdeaWakerApplication.brand_type == 1) {
                    Intent intent = new Intent(this, NewGuideActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, GuideActivity.class);
                    startActivity(intent);
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (v == imgviewBack) {
            this.finish();
        }
    }

}
