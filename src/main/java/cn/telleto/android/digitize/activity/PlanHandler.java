package cn.telleto.android.digitize.activity;

import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import cn.telleto.android.digitize.cache.StudyDao;
import cn.telleto.android.digitize.util.StringTool;

import java.util.List;

/**
 * 学习计划页面的Handler。
 * 计划概况页(WordPlanBriefActivity)：0 饼图尺寸已算出，调整饼图遮罩；1 重新读取学习计划数据并刷新页面。
 * 选词页(WordPlanActivity)：3 批量添加单词到计划（arg1为1时全部添加，否则添加接下来的30个）；4 按搜索框的文字搜索。
 */
class PlanHandler extends Handler {

	final WordPlanActivity planActivity;

	final WordPlanBriefActivity briefActivity;

	PlanHandler(final WordPlanActivity activity) {
		super();
		this.planActivity = activity;
		this.briefActivity = null;
	}

	PlanHandler(final WordPlanBriefActivity activity) {
		super();
		this.planActivity = null;
		this.briefActivity = activity;
	}

	@Override
	public void handleMessage(final Message msg) {
		if (briefActivity != null) {
			handleBriefMessage(msg);
		} else if (planActivity != null) {
			handlePlanMessage(msg);
		}
	}

	private void handleBriefMessage(final Message msg) {
		switch (msg.what) {
		case 0:
			// 遮罩图与饼图一样大
			ViewGroup.LayoutParams params = briefActivity.coverImage.getLayoutParams();
			params.width = briefActivity.pieWidth;
			params.height = briefActivity.pieMinorAxis;
			briefActivity.coverImage.setLayoutParams(params);
			break;
		case 1:
			String userId = briefActivity.userId;
			long now = StringTool.getCurrentTime();
			List counts = StudyDao.countFamiliarLevelsInProgress(userId);
			int familiarCount = 0;
			for (Object count : counts) {
				familiarCount += ((Integer) count).intValue();
			}
			briefActivity.familiarCounts = counts;
			briefActivity.familiarWordCount = familiarCount;
			briefActivity.reviewPlanCount = StudyDao.countUnfinishedInCategoryTable(userId);
			briefActivity.reviewDueCount = StudyDao.countNeededToReviewInPlanByTime(userId, now);
			briefActivity.reviewOverCount = StudyDao.countReviewedInProgressByTime(userId, now);
			briefActivity.planRenewable = StudyDao.hasNoUnfinishedPlan(userId);
			briefActivity.syncTime = StudyDao.getSyncTime(userId);
			briefActivity.refreshPlanState();
			break;
		default:
			break;
		}
	}

	private void handlePlanMessage(final Message msg) {
		if (planActivity.planState == null) {
			return;
		}
		switch (msg.what) {
		case 3:
			if (msg.arg1 == 1) {
				planActivity.planState.addAllToMarked();
			} else {
				planActivity.planState.addBatchToMarked();
			}
			planActivity.planState.refreshIfMarkedOnly();
			planActivity.dismissLoading();
			planActivity.refreshPlan();
			break;
		case 4:
			planActivity.planState.search(planActivity.searchText.getText().toString().trim());
			planActivity.refreshPlan();
			break;
		default:
			break;
		}
	}
}
