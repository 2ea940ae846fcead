/*
 * Lists the words at one familiarity level, which comes from the "familiar" intent extra and
 * defaults to 1. onCreate reads the level, creates the click listener and a WordPagedList for that
 * level, then builds the title and the list. The title names the level, and the list is backed by
 * WordProgressAdapter. Message 1 is posted to ProgressHandler on resume and when loading is
 * dismissed. The loader is released in onDestroy.
 */
package cn.telleto.android.digitize.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.load.WordPagedList;
import cn.telleto.android.digitize.load.adapter.WordProgressAdapter;
import cn.telleto.android.digitize.memo.SyncMode;
import cn.telleto.android.digitize.stats.StatisticsManager;

/**
 * 显示处于同一记熟程度的单词列表
 */
public class WordProgressFamiliarActivity extends BaseWordActivity {

	/* 限定所在的记熟程度 */
	private int familiarLevel = 1;
	/**
	 * Created in onCreate for familiarLevel, then released and nulled in onDestroy.
	 */
	WordPagedList progressLoader = null;
	WordProgressAdapter adapter = null;
	Handler handler = new ProgressHandler(this);

	/* 列表 */
	private ListView listView = null;
	private ProgressClickListener clickListener = null;

	/**
	 * 初始化各视图
	 */
	private void initViews() {
		initTitleBar();
		findViewById(R.id.word_progres_layout).setBackgroundColor(getResources().getColor(R.color.default_background));
		listView = (ListView) findViewById(R.id.word_progress_list);
		// The adapter receives clickListener, so onCreate creates the listener before initViews.
		adapter = new WordProgressAdapter(this,clickListener);
		listView.setAdapter(adapter);
	}

	/**
	 * 初始化标题Header
	 */
	private void initTitleBar() {
		TextView titleView = (TextView) findViewById(R.id.centerTitle);
		Button leftButton = (Button) findViewById(R.id.left_btn);
		Button rightButton = (Button) findViewById(R.id.right_btn);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(R.string.memo_sync);

		leftButton.setOnClickListener(clickListener);
		rightButton.setOnClickListener(clickListener);

		// Levels outside 1 to 5 keep the level-1 title.
		int titleResource = R.string.home_vocabulary_familiarity1;
		switch (familiarLevel) {
		case 1:
			titleResource = R.string.home_vocabulary_familiarity1;
			break;
		case 2:
			titleResource = R.string.home_vocabulary_familiarity2;
			break;
		case 3:
			titleResource = R.string.home_vocabulary_familiarity3;
			break;
		case 4:
			titleResource = R.string.home_vocabulary_familiarity4;
			break;
		case 5:
			titleResource = R.string.home_vocabulary_familiarity5;
			break;
		}
		titleView.setText(titleResource);
	}

	@Override
	public void onLoadingDismissed() {
		super.onLoadingDismissed();
		handler.sendEmptyMessage(1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_word_progress_familiar);

		// Read before the loader and views are built, because both the loader and the title depend
		// on the level.
		familiarLevel = getIntent().getIntExtra("familiar", 1);
		clickListener = new ProgressClickListener(this);
		progressLoader = new WordPagedList(familiarLevel);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatisticsManager.getInstance().logEvent("je");

		handler.sendEmptyMessage(1);
	}

	@Override
	protected void onDestroy() {
		// The null check and reset mean release is called only once.
		if (progressLoader != null) {
			progressLoader.release();
			progressLoader = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {

			// As on the plan screen, request code 27 with RESULT_OK asks for a plan sync.
			case 27:
				requestMemoOperation(SyncMode.SYNC_PLAN);
				break;
			default:
				break;
			}
		}
	}
}
