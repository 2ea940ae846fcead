package cn.telleto.android.digitize.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import cn.telleto.android.digitize.cache.StudyDao;
import cn.telleto.android.digitize.load.WordListUtil;
import cn.telleto.android.digitize.memo.CategoryInfo;

/** 确定重修计划：清除当前计划后打开选词页 */
class CreatePlanConfirmListener implements View.OnClickListener {

	final WordPlanBriefActivity activity;

	final Intent intent;

	final Dialog dialog;

	CreatePlanConfirmListener(final WordPlanBriefActivity activity, final Intent intent, final Dialog dialog) {
		super();
		this.activity = activity;
		this.intent = intent;
		this.dialog = dialog;
	}

	@Override
	public void onClick(final View v) {
		dialog.dismiss();
		CategoryInfo plan = WordListUtil.getOrCreatePlan(activity.userId);
		if (plan != null) {
			StudyDao.resetTableStatus(plan.getTableName(), activity.userId);
		}
		activity.startActivity(intent);
	}
}
