/*
 * Adds a dictionary word to a user's memo categories from any activity that extends this class.
 * addWord looks the word up, then opens a create-category dialog when no categories exist, or a
 * list dialog to pick one. That list dialog has a header toggle that also adds the word to the
 * word plan. Both paths end in addWordToMemo, which rejects duplicates, builds a memo entry, saves
 * it to the category's table and marks the tapped image as added. All of it runs from dialog click
 * listeners and uses the inherited userId.
 */
package cn.telleto.android.digitize.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.telleto.android.digitize.cache.StudyDao;
import cn.telleto.android.digitize.dictionary.DictionaryManager;
import cn.telleto.android.digitize.dictionary.WordInfo;
import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.memo.GloryListAdapter;
import cn.telleto.android.digitize.memo.CategoryInfo;
import cn.telleto.android.digitize.memo.MemoItem;
import cn.telleto.android.digitize.util.AppPreferences;
import cn.telleto.android.digitize.stats.StatisticsManager;
import cn.telleto.android.digitize.util.DialogManager;
import cn.telleto.android.digitize.util.StringTool;
import cn.telleto.android.digitize.view.MyImageView;
import cn.telleto.android.digitize.load.WordListUtil;

import java.util.List;

public abstract class BaseWordActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void refreshAccountState() {
		super.refreshAccountState();
	}

	/**
	 * Builds a one-off dialog whose save button creates a category and, on success, adds wordInfo
	 * to it at once; view is passed through so its icon can be switched afterwards.
	 */
	private void showCreateDialog(final WordInfo wordInfo, final MyImageView view) {
		StatisticsManager.getInstance().logEvent("d3");
		final Dialog mDialog = new Dialog(BaseWordActivity.this, R.style.MyDialog);
		View dialogView = View.inflate(BaseWordActivity.this, R.layout.dialog_edittext, null);
		final EditText mEditText = (EditText) dialogView.findViewById(R.id.dialog_content_edittext);
		TextView dialogTextView = (TextView) dialogView.findViewById(R.id.dialog_title_text);
		mEditText.setSelectAllOnFocus(true);
		mEditText.setHint(R.string.create_word);
		dialogTextView.setText(R.string.memo_category_add);
		Button saveBtn = (Button) dialogView.findViewById(R.id.sureBtn);
		saveBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String remWord = mEditText.getEditableText().toString().trim();
				// An empty or whitespace-only name keeps the dialog open and shows a toast.
				if (remWord.length() == 0) {
					DialogManager.getInstance().showToastById(BaseWordActivity.this,
							R.string.memo_category_no_null, 1000);
				} else {
					// Names are capped at 12 characters: a 15-character entry keeps only its first
					// 12.
					if(remWord.length() > 12){
						remWord = remWord.substring(0, 12);
					}
					CategoryInfo mRemGroup = new CategoryInfo();
					mRemGroup.setValues(userId, remWord, 0,
							StringTool.getCurrentTime(), 0, 0,
							StringTool.getCurrentTime());
					// The id comes from a stored counter that is lowered by one after each
					// successful save, so consecutive local categories get ids such as 7, then 6;
					// a failed save leaves the counter alone and selects the text for retyping.
					mRemGroup.setGroupId(AppPreferences.getInstance().getDefaultIdForCreate());
					if (StudyDao.saveCategory(mRemGroup)) {
						AppPreferences.getInstance().setDefaultIdForCreate(mRemGroup.getGroupId() - 1);
						DialogManager.getInstance().showToastById(BaseWordActivity.this,
								R.string.memo_category_add_success, 1000);
						// The word goes into the new category only after the category save
						// succeeded.
						addWordToMemo(mRemGroup, wordInfo, view);
						mDialog.dismiss();
					} else {
						mEditText.selectAll();
						DialogManager.getInstance().showToastById(BaseWordActivity.this,
								R.string.memo_category_add_fail, 1000);
					}
				}
			}

		});
		Button cancelBtn = (Button) dialogView.findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.setContentView(dialogView);
		mDialog.show();
	}

	/**
	 * Saves one word into a category's table; null inputs, or a uwid already in that table, end
	 * with a toast and no write.
	 */
	private void addWordToMemo(CategoryInfo mRemGroup, WordInfo info, MyImageView view) {
		if(mRemGroup == null || info == null){
			DialogManager.getInstance().showToastById(this, R.string.memo_addword_fail,
					1000);
			return;
		}
		boolean inTable = StudyDao.containsUwid(mRemGroup.getTableName(), info.getUwid());
		if (inTable) { // 已存在
			DialogManager.getInstance().showToastById(this, R.string.memo_addword_repeat,
					1000);
			return;
		}
		// When the word yields no memo entry, nothing is saved and no toast is shown.
		MemoItem memoInfo = info.resolveMemoEntry();
		if (memoInfo != null) {
			// New entries start at familiarity 1 and type 1, with create time equal to update
			// time, and take their owner and category from the target category.
			memoInfo.setFamiliarity(1);
			memoInfo.setUpdateTime(StringTool.getCurrentTime());
			memoInfo.setCreateTime(memoInfo.getUpdateTime());
			memoInfo.setType(1);
			memoInfo.setUserId(mRemGroup.getUserId());
			memoInfo.setCategoryId(mRemGroup.getGroupId());
			boolean addSuccess = StudyDao.saveMemoToTable(memoInfo,
					mRemGroup.getTableName());
			if (addSuccess) {
				DialogManager.getInstance().showToastById(this,
						R.string.memo_addword_success, 1000);
				if(view != null){
					// Only click types 4 and 5 have an added-state image; any other type leaves
					// the view unchanged.
					int viewType = view.getClickType();
					if(viewType == 4){
						view.setImageResource(R.drawable.image_addscb_added);
					}else if(viewType == 5){
						view.setImageResource(R.drawable.image_phrase_addscb_added);
					}
				}
			} else {
				DialogManager.getInstance().showToastById(this,
						R.string.memo_addword_fail, 1000);
			}
		}
	}
	
	/**
	 * Passes item, the category's table name and the current userId to StudyDao.markUwidInTable.
	 */
	private void addNote(CategoryInfo mRemGroup, String item) {
		StudyDao.markUwidInTable(item, mRemGroup.getTableName(), userId);
	}
	
	/**
	 * Validates the word and looks it up, then shows either the create dialog or the category
	 * picker; view may be null when no icon should change.
	 */
	public void addWord(String word, final MyImageView view) {
		if(StringTool.isEmpty(word)){
			DialogManager.getInstance().showToastById(this, R.string.memo_addword_fail,
					1000);
			return;
		}
		final WordInfo wordInfo = DictionaryManager.getInstance()
				.queryWord(word);
		if(wordInfo == null){
			DialogManager.getInstance().showToastById(this, R.string.memo_addword_fail,
					1000);
			return;
		}
		List<CategoryInfo> datas = null;
		// A userId other than "0" lists only that user's categories; "0" lists every category.
		if (!"0".equals(userId)) {
			datas = StudyDao
					.listCategories(userId, false, false);
		} else {
			userId="0";
			datas = StudyDao.listAllCategories();
		}
		// With no categories at all, one must be created first, so the picker is skipped.
		if(datas == null || datas.size() == 0){
			showCreateDialog(wordInfo, view);
			return;
		}
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		View dialogView = View.inflate(this, R.layout.dialog_list,
				null);
		TextView titleText = (TextView) dialogView
				.findViewById(R.id.dialog_title_text);
		titleText.setText(getString(R.string.memo_addword));
		// The word-plan category is fetched or created up front so the header can show whether the
		// word is already in it.
		final CategoryInfo planInfo = WordListUtil.getOrCreatePlan(userId);
		final boolean isInWordPlan = StudyDao.containsUwid(planInfo.getTableName(), word);
		View headerview = View.inflate(this, R.layout.dialog_list_headview, null);
		final Button isInWordPlanButton = (Button) headerview.findViewById(R.id.is_in_word_plan);
		TextView statusText = (TextView) headerview.findViewById(R.id.word_status_text);
		// The header toggle starts selected in both cases; only when the word is not yet in the
		// plan can a tap on the header flip it.
		if (isInWordPlan) {
			isInWordPlanButton.setSelected(isInWordPlan);
			statusText.setText(R.string.word_is_in_plan);
		} else {
			isInWordPlanButton.setSelected(true);
			statusText.setText(R.string.word_not_in_plan);
			headerview.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					if (isInWordPlanButton.isSelected()) {
						isInWordPlanButton.setSelected(false);
					} else {
						isInWordPlanButton.setSelected(true);
					}
				}
				
			});
		}
		
		ListView listView = (ListView) dialogView
				.findViewById(R.id.dialog_list);
		final GloryListAdapter adapter = new GloryListAdapter(this);
		// The header is added before setAdapter, which older ListView versions require for header
		// views.
		listView.addHeaderView(headerview);
		listView.setAdapter(adapter);
		adapter.setShowExist(true);
		adapter.setQuery(wordInfo.getUwid());
		adapter.setQueryKey(userId);
		adapter.setItems(datas);
		listView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Passes the row id rather than the position, which the header view would offset
				// by one.
				adapter.selectItem(id);
			}
		});
		Button sureBtn = (Button) dialogView
				.findViewById(R.id.sureBtn);
		sureBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The dialog closes even when no category was chosen, in which case nothing is
				// added.
				dialog.dismiss();
				CategoryInfo mRemGroup = adapter
						.getCurrentItem();

				if (mRemGroup != null) {
					addWordToMemo(mRemGroup, wordInfo, view);
					// The word also goes to the plan only if it was not there before and the
					// toggle is still selected; view is null here so the tapped icon reflects only
					// the chosen category.
					if(!isInWordPlan&&isInWordPlanButton.isSelected()){
						addWordToMemo(planInfo, wordInfo, null);
					}
				}
			}

		});
		Button laterBtn = (Button) dialogView.findViewById(R.id.cancelBtn);
		laterBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setContentView(dialogView);
		dialog.show();
	}
}
