package cn.telleto.android.digitize.activity;

import android.view.View;

import cn.telleto.android.digitize.cache.StudyDao;
import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.load.FamiliarFilter;
import cn.telleto.android.digitize.load.ListMode;
import cn.telleto.android.digitize.load.SortOrder;
import cn.telleto.android.digitize.memo.SyncMode;
import cn.telleto.android.digitize.util.AppPreferences;
import cn.telleto.android.digitize.util.Logger;
import cn.telleto.android.digitize.util.StringTool;
import cn.telleto.android.digitize.util.TrialLimit;
import cn.telleto.android.digitize.view.MyImageView;

/**
 * 学习计划各页面的点击处理：计划概况页(WordPlanBriefActivity)、选词页(WordPlanActivity)、计划单词列表页(WordReadyPlanActivity)。
 * 未购买时不能往学习计划中添加单词（提示类型5），每天只能复习有限个单词（提示类型6）。
 */
class PlanClickListener implements View.OnClickListener {

	private static final String TAG = "PlanClickListener";

	final WordPlanActivity planActivity;

	final WordPlanBriefActivity briefActivity;

	final WordReadyPlanActivity readyActivity;

	PlanClickListener(final WordPlanActivity activity) {
		super();
		this.planActivity = activity;
		this.briefActivity = null;
		this.readyActivity = null;
	}

	PlanClickListener(final WordPlanBriefActivity activity) {
		super();
		this.planActivity = null;
		this.briefActivity = activity;
		this.readyActivity = null;
	}

	PlanClickListener(final WordReadyPlanActivity activity) {
		super();
		this.planActivity = null;
		this.briefActivity = null;
		this.readyActivity = activity;
	}

	@Override
	public void onClick(final View v) {
		try {
			if (planActivity != null) {
				onPlanClick(v);
			} else if (briefActivity != null) {
				onBriefClick(v);
			} else if (readyActivity != null) {
				onReadyPlanClick(v);
			}
		} catch (Exception e) {
			Logger.error(TAG, e);
		}
	}

	/**
	 * 未购买时提示不能使用学习计划
	 * @return true表示可以往学习计划中添加单词
	 */
	private boolean checkPlanAllowed(final BaseActivity activity) {
		if (activity.hasAccount) {
			return true;
		}
		TrialLimit.showExpiredDialog(activity, activity.isLogin, 5);
		return false;
	}

	/**
	 * 未购买时每天只能复习的单词数，与每天可查词的次数相同
	 * @return true表示今天还可以复习
	 */
	static boolean checkReviewAllowed(final BaseActivity activity) {
		if (activity.hasAccount) {
			return true;
		}
		AppPreferences preference = AppPreferences.getInstance();
		int limit = TrialLimit.isWithinValidPeriod() ? preference.getValidateSearchWordTime()
				: preference.getInvalidateSearchWordTime();
		int reviewed = StudyDao.countReviewedInProgressByTime(activity.userId, StringTool.getCurrentTime());
		if (reviewed < limit) {
			return true;
		}
		TrialLimit.showExpiredDialog(activity, activity.isLogin, 6);
		return false;
	}

	/**
	 * 播放列表中单词的发音
	 */
	private void playSound(final BaseActivity activity, final View v) {
		MyImageView soundIcon = (MyImageView) v;
		activity.playSound(soundIcon.getWord(), soundIcon.getAudioKey(), soundIcon.getLanguage(), soundIcon);
	}

	/**
	 * 计划概况页
	 */
	private void onBriefClick(final View v) {
		switch (v.getId()) {
		case R.id.left_rectangle_btn: // 同步
			briefActivity.requestMemoOperation(SyncMode.SYNC_PLAN);
			break;
		case R.id.no_word_plan_text:
			if (briefActivity.isLogin) {
				briefActivity.handleReviewClick(3);
			} else {
				// 先登录，登录后同步学习计划
				briefActivity.requestMemoOperation(SyncMode.SYNC_PLAN);
			}
			break;
		case R.id.create_new_plan:
			briefActivity.handleReviewClick(3);
			break;
		case R.id.home_plan_text:
			briefActivity.openPlanByState(((Integer) v.getTag()).intValue());
			break;
		case R.id.start_word_plan_review:
			int status = ((Integer) v.getTag()).intValue();
			if (status == 0 && !checkReviewAllowed(briefActivity)) {
				return;
			}
			briefActivity.handleReviewClick(status);
			break;
		default:
			break;
		}
	}

	/**
	 * 选词页：来源、排序、搜索、添加和删除计划中的单词、播放单词发音
	 */
	private void onPlanClick(final View v) {
		Object tag = v.getTag();
		if (tag instanceof ListMode) {
			ListMode mode = (ListMode) tag;
			planActivity.dismissPopups();
			planActivity.logSourceType(mode);
			planActivity.planState.setListMode(mode);
			planActivity.refreshPlan();
			return;
		}
		if (tag instanceof SortOrder) {
			SortOrder order = (SortOrder) tag;
			planActivity.dismissPopups();
			planActivity.logSortOrder(order);
			planActivity.planState.setSortOrder(order);
			planActivity.refreshPlan();
			return;
		}

		switch (v.getId()) {
		case R.id.left_btn:
			planActivity.exitActivity();
			break;
		case R.id.left_selected: // 待学
			if (planActivity.planState.isShowingMarked()) {
				planActivity.planState.toggleMarkedOnly();
				planActivity.refreshPlan();
			}
			break;
		case R.id.right_selected: // 已学
			if (!planActivity.planState.isShowingMarked()) {
				planActivity.planState.toggleMarkedOnly();
				planActivity.refreshPlan();
			}
			break;
		case R.id.plan_source_filter_btn:
			planActivity.togglePopup(planActivity.sourceFilterPopup, planActivity.sourceFilterButton);
			break;
		case R.id.plan_filter_btn:
			planActivity.togglePopup(planActivity.sortFilterPopup, planActivity.planFilterButton);
			break;
		case R.id.plan_search_btn:
			planActivity.enterSearchMode();
			break;
		case R.id.cancel_search_btn:
			planActivity.exitSearchMode();
			break;
		case R.id.delete_search_btn:
			planActivity.searchText.setText("");
			break;
		case R.id.add_all_word:
			ListMode mode = planActivity.planState.getListMode();
			// 全部词条列表不能全部添加
			if (mode == ListMode.SC_EC || mode == ListMode.SC_CE) {
				break;
			}
			if (checkPlanAllowed(planActivity)) {
				planActivity.showLoadingRes(R.string.wait);
				planActivity.planHandler.obtainMessage(3, 1, 0).sendToTarget();
			}
			break;
		case R.id.add_next_some_word:
			if (checkPlanAllowed(planActivity)) {
				planActivity.showLoadingRes(R.string.wait);
				planActivity.planHandler.obtainMessage(3, 0, 0).sendToTarget();
			}
			break;
		case R.id.wordSoundIV:
			playSound(planActivity, v);
			break;
		case R.id.delete_words_btn:
			planActivity.planState.clearMarked();
			planActivity.planState.refreshIfMarkedOnly();
			planActivity.refreshPlan();
			break;
		default:
			// 列表中的单词，tag为位置：已在计划中的移出计划，否则加入计划
			if (tag instanceof Integer) {
				int position = ((Integer) tag).intValue();
				if (planActivity.planState.isMarkedAt(position)) {
					planActivity.planState.unmarkAt(position);
				} else if (checkPlanAllowed(planActivity)) {
					planActivity.planState.addToMarked(planActivity.planState.getWordAt(position));
				}
				planActivity.planState.refreshIfMarkedOnly();
				planActivity.refreshPlan();
			}
			break;
		}
	}

	/**
	 * 计划单词列表页：记熟筛选、排序、搜索、新建计划、播放单词发音
	 */
	private void onReadyPlanClick(final View v) {
		Object tag = v.getTag();
		if (tag instanceof FamiliarFilter) {
			FamiliarFilter filter = (FamiliarFilter) tag;
			readyActivity.dismissPopups();
			readyActivity.logFamiliarFilter(filter);
			readyActivity.wordListModel.setFilter(filter);
			readyActivity.updateContent();
			return;
		}
		if (tag instanceof SortOrder) {
			SortOrder order = (SortOrder) tag;
			readyActivity.dismissPopups();
			readyActivity.logSortOrder(order);
			readyActivity.wordListModel.setSortOrder(order);
			readyActivity.updateContent();
			return;
		}

		switch (v.getId()) {
		case R.id.left_btn:
			readyActivity.finish();
			break;
		case R.id.right_btn:
			readyActivity.showCreateDialog();
			break;
		case R.id.new_plan_text: // 去添加新单词
			readyActivity.startWordPlan(false);
			break;
		case R.id.plan_remember_filter_btn:
			readyActivity.togglePopup(readyActivity.memberFilterPopup, readyActivity.planRememberFilterBtn);
			break;
		case R.id.plan_filter_btn:
			readyActivity.togglePopup(readyActivity.filterPopup, readyActivity.planFilterBtn);
			break;
		case R.id.plan_search_btn:
			readyActivity.enterSearchMode();
			break;
		case R.id.cancel_search_btn:
			readyActivity.exitSearchMode();
			readyActivity.updateContent();
			break;
		case R.id.delete_search_btn:
			readyActivity.searchText.setText("");
			break;
		case R.id.wordSoundIV:
			playSound(readyActivity, v);
			break;
		default:
			break;
		}
	}
}
