/*
 * Hosts a pronunciation training screen: a horizontal column menu of PronTrainItem entries from
 * HtmlTextUtils.getRelatedWords above a ViewPager with one PronTrainFragment per item. onCreate
 * must run initViews before setupPager. initViews fills items and fragments and finds the
 * ViewPager, and setupPager then attaches the adapter and page-change listener to it. position
 * holds the selected index and is shared by menu clicks, switchPage and setupPager. switchPage
 * also keeps lastPosition to tell which way the user moved.
 */
package cn.telleto.android.digitize.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.telleto.android.digitize.business.HttpAsyncTask;
import cn.telleto.android.digitize.fragment.PronTrainFragment;
import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.util.HtmlTextUtils;
import cn.telleto.android.digitize.util.Logger;
import cn.telleto.android.digitize.util.StringTool;
import cn.telleto.android.digitize.view.ColumnItemListener;
import cn.telleto.android.digitize.view.ColumnItemView;
import cn.telleto.android.digitize.view.PronTrainItem;

import java.util.ArrayList;
import java.util.List;

public class PronTrainActivity extends BaseActivity implements View.OnClickListener, ColumnItemListener {
    private Button backButton = null;
    private TextView titleText = null;
    private ViewPager viewPager = null;  //页面
    private PronTrainPagerAdapter pagerAdapter = null;
    private int position = 0;
    private int lastPosition = 0;
    private ColumnItemView columnMenu = null;
    List<PronTrainItem> items = new ArrayList<PronTrainItem>();
    private int itemWidth = 0;
    private HttpAsyncTask requestTask = null;
    PronTrainFragment currentFragment = null;
    List<Fragment> fragments = null;

	/**
	 * Decides whether the menu selector must scroll before selecting newPosition. Moving right to
	 * an index from 2 up to size minus 2 scrolls the selector and increments position. Moving left
	 * while position is above 0 and newPosition is below size minus 2 decrements position first.
	 * Example with 6 items, position 2, lastPosition 2 and newPosition 3: 3 is at least 2, below 5
	 * and above 2, so moveSelector(2, 2) runs and position becomes 3.
	 */
	void switchPage(int newPosition) {
		Logger.debug("originalIndex", "originalIndex:" + position + "arg0:" + newPosition + "lastPosition:" + lastPosition);
		//需要处理左右移动
		//判断移动的是左还是右
		if(newPosition >= 2 && newPosition < this.items.size() - 1 && lastPosition < newPosition) {
			//动画移动选择器，需要移动位置
			columnMenu.moveSelector(position, newPosition - 1);
		    this.position++;
		} else if(this.position > 0 && newPosition < this.items.size() - 2 && lastPosition > newPosition) {
			//右移动频道选择器，判断是否已到达最右边的位置
		    this.position--;
			Logger.debug("+++=", "向右移动" + position + ":" + (newPosition + 2));
			//动画移动选择器,需要移动位置
			columnMenu.moveSelector(position - 1, newPosition + 1);
		}
		// lastPosition takes position after the adjustment above, not necessarily the previous
		// page index, and the next call's direction checks compare against it.
		lastPosition = position;
		this.position = newPosition;
		columnMenu.setSelectedPosition(position);
		viewPager.setCurrentItem(position);
		Logger.info("PronTrainActivity", "currentPosition = " + position);
    }

	private void initViews() {
	    initTitleBar();
		initColumnMenu();
        initViewPager();
	}

    private void initTitleBar() {
        backButton = (Button) findViewById(R.id.left_btn);
        titleText = (TextView) findViewById(R.id.centerTitle);
        backButton.setText(R.string.back);
        titleText.setText(R.string.study_pron_text);

        backButton.setOnClickListener(this);
    }

    private void initColumnMenu() {
	    //获取menu频道
        columnMenu = (ColumnItemView) findViewById(R.id.horiItemMenu);
        items = HtmlTextUtils.getRelatedWords(this);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        //计算每一个宽度
        if(StringTool.isEmptyList(items)) {
            itemWidth = 0;
        } else {
            itemWidth = dm.widthPixels / items.size();
        }
        // With no items the menu is left unconfigured, and initFragments below adds no fragments.
        if(items.size() > 0){
            columnMenu.setItemWidth(itemWidth);
            columnMenu.setItems(items);
            columnMenu.setColumnItemListener(this);
            columnMenu.setSelectedPosition(position);
        }

        // Fragments are built only after items is loaded, so fragment i matches menu item i.
        initFragments();
    }

    private void initViewPager() {
        //获取viewPager
        viewPager = (ViewPager) findViewById(R.id.vpViewPager1);
    }

    private void initFragments() {
        // An existing non-empty list is kept and appended to rather than replaced.
        if(StringTool.isEmptyList(fragments)) {
            fragments = new ArrayList<Fragment>();
        }
        PronTrainFragment fragment = null;
        for(int i = 0; i < items.size(); i++) {
            fragment = PronTrainFragment.newInstance(items.get(i));
            fragments.add(fragment);
        }
    }

    @Override
    public void onColumnItemClick(View view, PronTrainItem item, int position) {
        this.position = position;
        viewPager.setCurrentItem(this.position);
    }

    public void setupPager() {
        // The adapter and page-change listener are created once. Later calls reuse them but still
        // reattach the adapter and jump to position.
        if(pagerAdapter == null) {
            pagerAdapter = new PronTrainPagerAdapter(this, getSupportFragmentManager());
            viewPager.setOnPageChangeListener(new PronTrainPageChangeListener(this));
        }
        viewPager.setAdapter(pagerAdapter);
        
        viewPager.setCurrentItem(this.position);
        if(pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_pron_train);
		initViews();
		setupPager();
	}

	@Override
	protected void onResume() {
	    super.onResume();
	}

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
        case R.id.left_btn:
            finish();
            break;
        default:
            break;
        }
    }
}
