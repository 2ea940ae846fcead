package cn.telleto.android.digitize.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * 单词列表搜索框的文字变化：有文字时显示清空按钮，并按输入的文字搜索。
 * 用于选词页(WordPlanActivity)、计划单词列表页(WordReadyPlanActivity)和生词本单词页(MemoWordActivity)。
 */
class SearchTextWatcher implements TextWatcher {

	final WordPlanActivity planActivity;

	final WordReadyPlanActivity readyActivity;

	final MemoWordActivity memoActivity;

	SearchTextWatcher(final WordPlanActivity activity) {
		super();
		this.planActivity = activity;
		this.readyActivity = null;
		this.memoActivity = null;
	}

	SearchTextWatcher(final WordReadyPlanActivity activity) {
		super();
		this.planActivity = null;
		this.readyActivity = activity;
		this.memoActivity = null;
	}

	SearchTextWatcher(final MemoWordActivity activity) {
		super();
		this.planActivity = null;
		this.readyActivity = null;
		this.memoActivity = activity;
	}

	@Override
	public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
	}

	@Override
	public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
	}

	@Override
	public void afterTextChanged(final Editable s) {
		String text = s.toString().trim();
		int clearVisibility = s.length() == 0 ? View.INVISIBLE : View.VISIBLE;
		if (planActivity != null) {
			planActivity.deleteSearchButton.setVisibility(clearVisibility);
			if (planActivity.planState != null && planActivity.planState.isSearching()) {
				planActivity.planHandler.removeMessages(4);
				planActivity.planHandler.sendEmptyMessage(4);
			}
		} else if (readyActivity != null) {
			readyActivity.deleteSearchBtn.setVisibility(clearVisibility);
			if (readyActivity.wordListModel != null && readyActivity.wordListModel.isSearching()) {
				readyActivity.wordListModel.search(text);
				readyActivity.updateContent();
			}
		} else if (memoActivity != null) {
			memoActivity.clearSearchBtn.setVisibility(clearVisibility);
			memoActivity.searchWords(text);
		}
	}
}
