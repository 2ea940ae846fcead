package cn.telleto.android.digitize.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.telleto.android.digitize.cache.StudyDao;
import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.util.StringTool;

import java.util.List;

/**
 * 复习小结：今天复习了多少单词、一次就认识的个数、还有多少待复习、一共复习了几天。
 * extra summary_over：true表示今天的复习已全部完成；没有传时按待复习的单词数判断。
 */
public class WordReviewSummaryActivity extends BaseActivity implements View.OnClickListener {

	private TextView stateText;
	private TextView reviewedText;
	private TextView knownText;
	private TextView remainText;
	private TextView daysText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_word_review_summary);

		((TextView) findViewById(R.id.centerTitle)).setText(R.string.word_review_summary_title);
		findViewById(R.id.left_btn).setOnClickListener(this);

		stateText = (TextView) findViewById(R.id.summary_state_text);
		reviewedText = (TextView) findViewById(R.id.summary_reviewed_text);
		knownText = (TextView) findViewById(R.id.summary_known_text);
		remainText = (TextView) findViewById(R.id.summary_remain_text);
		daysText = (TextView) findViewById(R.id.summary_days_text);
	}

	@Override
	protected void onResume() {
		super.onResume();
		showSummary();
	}

	private void showSummary() {
		long now = StringTool.getCurrentTime();
		int reviewed = StudyDao.countReviewedInProgressByTime(userId, now);
		List<Integer> known = StudyDao.countHasKnownInProgressByTime(userId, now, 5);
		// 最后一项为今天
		int knownToday = known.isEmpty() ? 0 : known.get(known.size() - 1).intValue();
		int remain = StudyDao.countNeededToReviewInPlanByTime(userId, now);
		int days = StudyDao.countReviewedDays(userId);
		boolean over = getIntent().getBooleanExtra("summary_over", remain == 0);

		if (over) {
			stateText.setText(R.string.home_review_plan_over);
		} else {
			stateText.setText(R.string.word_review_summary_unfinished);
		}
		reviewedText.setText(getString(R.string.word_review_summary_reviewed, reviewed));
		knownText.setText(getString(R.string.word_review_summary_known, knownToday));
		if (remain > 0) {
			remainText.setText(getString(R.string.word_review_summary_remain, remain));
			remainText.setVisibility(View.VISIBLE);
		} else {
			remainText.setVisibility(View.GONE);
		}
		daysText.setText(getString(R.string.word_review_summary_days, days));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		default:
			break;
		}
	}
}
