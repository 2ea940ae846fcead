/*
 * Hosts four activities as tabs of a TabHost and drives them from a custom bottom bar of four
 * layouts. onCreate builds the views, then the intents, then the tabs, since each tab needs its
 * intent already made. A bar click calls selectTab, which resets every icon and background to its
 * normal image, then highlights the clicked one and switches tab by tag. A new intent without a
 * true forHome extra returns to the first tab and is forwarded to the account manager screen.
 */
package cn.telleto.android.digitize.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.util.Logger;

public class BottomTabActivity extends TabActivity implements OnClickListener{
	private RelativeLayout rootLayout;
	private TabHost tabHost;
	private RelativeLayout tabLayout1, tabLayout2, tabLayout3, tabLayout4;
	private ImageView tabIcon1, tabIcon2, tabIcon3, tabIcon4;
	private Intent homeIntent, memoCategoryIntent, wordPlanIntent, settingIntent;
	public static String TAG = "BottomTabActivity";

	/**
	 * Builds a tab whose indicator uses the label string and icon drawable and whose content is
	 * the given activity intent.
	 */
	private TabSpec createTab(String tabTag, int labelId, int iconId, Intent intent){
		return tabHost.newTabSpec(tabTag).setIndicator(getString(labelId), getResources().getDrawable(iconId)).setContent(intent);
	}
	private void initViews(){
		rootLayout = (RelativeLayout) findViewById(R.id.root);
		tabLayout1 = (RelativeLayout) findViewById(R.id.bottom_layout1);
		tabLayout1.setOnClickListener(this);
		tabLayout2 = (RelativeLayout) findViewById(R.id.bottom_layout2);
		tabLayout2.setOnClickListener(this);
		tabLayout3 = (RelativeLayout) findViewById(R.id.bottom_layout3);
		tabLayout3.setOnClickListener(this);
		tabLayout4 = (RelativeLayout) findViewById(R.id.bottom_layout4);
		tabLayout4.setOnClickListener(this);
		tabIcon1 = (ImageView) findViewById(R.id.bottom_tab1); 
		tabIcon2 = (ImageView) findViewById(R.id.bottom_tab2); 
		tabIcon3 = (ImageView) findViewById(R.id.bottom_tab3); 
		tabIcon4 = (ImageView) findViewById(R.id.bottom_tab4); 
	}
	/**
	 * Every icon and background is reset first so only one tab looks selected afterwards; an id
	 * outside the four layouts leaves all of them in the normal state and the current tab
	 * unchanged.
	 */
	private void selectTab(int id){
		tabIcon1.setImageResource(R.drawable.image_tab1_n);
		tabIcon2.setImageResource(R.drawable.image_tab2_n);
		tabIcon3.setImageResource(R.drawable.image_tab3_n);
		tabIcon4.setImageResource(R.drawable.image_tab4_n);
		tabLayout1.setBackgroundResource(R.drawable.image_bottomtab_default);
		tabLayout2.setBackgroundResource(R.drawable.image_bottomtab_default);
		tabLayout3.setBackgroundResource(R.drawable.image_bottomtab_default);
		tabLayout4.setBackgroundResource(R.drawable.image_bottomtab_default);
		switch (id) {
		case R.id.bottom_layout1:
			// These tags must match the ones given in setupTabs.
			tabHost.setCurrentTabByTag("tab_tag_1");
			tabIcon1.setImageResource(R.drawable.image_tab1_p);
			tabLayout1.setBackgroundResource(R.drawable.image_bottomtab_select);
			break;
		case R.id.bottom_layout2:
			tabHost.setCurrentTabByTag("tab_tag_2");
			tabIcon2.setImageResource(R.drawable.image_tab2_p);
			tabLayout2.setBackgroundResource(R.drawable.image_bottomtab_select);
			break;
		case R.id.bottom_layout3:
			tabHost.setCurrentTabByTag("tab_tag_3");
			tabIcon3.setImageResource(R.drawable.image_tab3_p);
			tabLayout3.setBackgroundResource(R.drawable.image_bottomtab_select);
			break;
		case R.id.bottom_layout4:
			tabHost.setCurrentTabByTag("tab_tag_4");
			tabIcon4.setImageResource(R.drawable.image_tab4_p);
			tabLayout4.setBackgroundResource(R.drawable.image_bottomtab_select);
			break;
		default:
			break;
		}
	}
	private void initIntents() {
		homeIntent = new Intent(this, HomeActivity.class);
		memoCategoryIntent = new Intent(this, MemoCategoryActivity.class);
		wordPlanIntent = new Intent(this, WordPlanBriefActivity.class);
		settingIntent = new Intent(this, SettingActivity.class);
	}
	/**
	 * Tabs are added in order 1 to 4, and TabHost shows the first added tab at start.
	 */
	private void setupTabs() {
		tabHost = getTabHost();
		tabHost.addTab(createTab("tab_tag_1",
			R.string.bottom_tab_1, R.drawable.image_tab1_n, homeIntent));
		tabHost.addTab(createTab("tab_tag_2",
			R.string.bottom_tab_2, R.drawable.image_tab2_n, memoCategoryIntent));
		tabHost.addTab(createTab("tab_tag_3",
			R.string.bottom_tab_3, R.drawable.image_tab3_n, wordPlanIntent));
		tabHost.addTab(createTab("tab_tag_4",
			R.string.bottom_tab_4, R.drawable.image_tab4_n, settingIntent));
	}
	/**
	 * All four bar layouts share this handler, so the clicked view's id picks the tab.
	 */
	public void onClick(View v) {
		int id = v.getId();
		selectTab(id);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bottomtab);
		DigitizeApplication.getInstance().setCurrentActivity(this);
		initViews();
		initIntents();
		setupTabs();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// The incoming intent itself is retargeted, so its extras reach AccountManagerActivity; an
		// intent with forHome true changes nothing here.
		if(!intent.getBooleanExtra("forHome", false)){
			Logger.log(TAG, "onNewIntent");
			selectTab(R.id.bottom_layout1);
			intent.setClass(this, AccountManagerActivity.class);
			startActivity(intent);
		}
		super.onNewIntent(intent);
	}
	

}
