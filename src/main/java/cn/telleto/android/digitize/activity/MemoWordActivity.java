/*
 * Shows a category's word list for memorizing, with a sort drop-down, a define/phrase toggle,
 * prefix search, a per-row familiarity panel and one bookmarked row. onCreate resolves the
 * category and its saved filter (categoryData), then loadWords either starts MemoWordLoadThread or
 * posts the given list to MemoWordLoadHandler. The sort buttons, the mark button and onResume all
 * read and write the same categoryData. The familiarity panel must be opened by showFamiliarPanel
 * before the mark and familiar buttons act, since it sets currentItemView and currentPosition.
 */
package cn.telleto.android.digitize.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.cache.StudyDao;
import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.memo.CategoryData;
import cn.telleto.android.digitize.memo.CategoryImageView;
import cn.telleto.android.digitize.memo.CategoryInfo;
import cn.telleto.android.digitize.memo.MemoItem;
import cn.telleto.android.digitize.memo.WordItemHolder;
import cn.telleto.android.digitize.memo.WordListAdapter;
import cn.telleto.android.digitize.util.DensityUtils;
import cn.telleto.android.digitize.util.DialogManager;
import cn.telleto.android.digitize.util.StringTool;
import cn.telleto.android.digitize.view.LoadingDialog;
import cn.telleto.android.digitize.view.MyImageView;

import java.util.ArrayList;
import java.util.List;

public class MemoWordActivity extends BaseActivity implements View.OnClickListener {

	private Button leftBtn;
	private TextView titleView;
	private Button rightBtn;

	private View wordContentView;
	private View filterView;
	private Button expandBtn;
	private Button showPhraseBtn;
	private ImageButton searchBtn;

	/**
	 * Drop-down holding the seven sort options; it is built once in initViews and anchored under
	 * expandBtn.
	 */
	private PopupWindow sortPopup;
	private View sortByDateJtoyView;
	private View sortByDateYtojView;
	private View sortByLetterAtozView;
	private View sortByLetterZtoaView;
	private View sortByFamiliarStobView;
	private View sortByFamiliarBtosView;
	private View sortByRandomView;

	private View searchView;
	private ImageView searchCancelBtn;
	private EditText searchText;
	/**
	 * Snapshot of the adapter's items, taken when search opens; searchWords filters it and
	 * cancelling search reloads it.
	 */
	private List allWords;
	ImageView clearSearchBtn;

	private ListView wordListView;
	WordListAdapter adapter;

	View familiarBtnView = null;
	private ImageView markBtn = null;
	private ImageView familiarBtn1 = null;
	private ImageView familiarBtn2 = null;
	private ImageView familiarBtn3 = null;
	private ImageView familiarBtn4 = null;
	private ImageView familiarBtn5 = null;
	/**
	 * Row whose familiarity panel is open, and that row's list position; both are set in
	 * showFamiliarPanel and read by the mark and familiar buttons.
	 */
	private View currentItemView = null;
	int currentPosition = 0;

	/**
	 * True while the adapter shows search results; it is also passed to the adapter's
	 * hide-familiar switch and to the word detail screen.
	 */
	private boolean searching = false;
	/**
	 * Sort and bookmark state for this category: wordCount holds the sort mode (1 to 4, chosen by
	 * the sort buttons), checked holds the direction flag for that mode, and level holds the
	 * marked row, or -1 for none.
	 */
	CategoryData categoryData = null;
	private LoadingDialog wordsLoadingDialog;

	/**
	 * Receives the message with what = 1 that loadWords posts when it already has a word list.
	 */
	Handler handler = new MemoWordLoadHandler(this);

	/**
	 * Handles clicks for the title bar, the filter bar, the sort popup, the familiarity panel and
	 * the per-row icons, since every one of them registers this activity as its listener.
	 */
	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		// Each sort option stores a mode code and a direction flag in categoryData, then reloads
		// from scratch (null list) so the new order takes effect.
		case R.id.sortByDate_JTOY:
			categoryData.setWordCount(1);
			categoryData.setChecked(true);
			loadWords(null);
			break;

		case R.id.sortByDate_YTOJ:
			categoryData.setWordCount(1);
			categoryData.setChecked(false);
			loadWords(null);
			break;

		case R.id.sortByLetter_ATOZ:
			categoryData.setWordCount(2);
			categoryData.setChecked(false);
			loadWords(null);
			break;

		case R.id.sortByLetter_ZTOA:
			categoryData.setWordCount(2);
			categoryData.setChecked(true);
			loadWords(null);
			break;

		case R.id.sortByFamiliar_STOB:
			categoryData.setWordCount(3);
			categoryData.setChecked(false);
			loadWords(null);
			break;

		case R.id.sortByFamiliar_BTOS:
			categoryData.setWordCount(3);
			categoryData.setChecked(true);
			loadWords(null);
			break;

		// Random leaves the direction flag as it was, since only the mode is used to pick this
		// option.
		case R.id.sortByRandom:
			categoryData.setWordCount(4);
			loadWords(null);
			break;

		case R.id.memoExpandBtn:
			toggleSortPopup();
			hideFamiliarPanel();
			break;

		case R.id.memoShowPhraseBtn:
			// The button label names the action the next click will take, so it is set to the
			// opposite of the new state: showing definitions leaves the label reading hide.
			boolean isShowDefine = this.adapter.isShowDefine();
			if (isShowDefine) {
				showPhraseBtn.setText(R.string.showPhrase);
			} else {
				showPhraseBtn.setText(R.string.hidePhrase);
			}
			this.adapter.setShowDefine(!isShowDefine, true);
			hideFamiliarPanel();
			dismissSortPopup();
			break;

		// Opening search snapshots the current list into allWords before any filtering, so
		// cancelling can restore it without reloading.
		case R.id.memoSearchBtn:
			filterView.setVisibility(View.GONE);
			searchView.setVisibility(View.VISIBLE);
			searchText.setText("");
			rightBtn.setVisibility(View.INVISIBLE);
			hideFamiliarPanel();
			dismissSortPopup();
			allWords = adapter.getItems();
			break;

		case R.id.memoSearchCancelBtn:
			filterView.setVisibility(View.VISIBLE);
			searchView.setVisibility(View.GONE);
			rightBtn.setVisibility(View.VISIBLE);
			hideFamiliarPanel();
			// Clears the search flag before the restore; loadWords only starts a fresh load when
			// the snapshot is null or empty.
			searching = false;
			adapter.setHideFamiliar(searching);
			loadWords(allWords);
			break;

		case R.id.cancleBtn:
			searchText.setText("");
			break;

		// The row's markIV visibility tells whether this row is already the marked one, so a tap
		// toggles the bookmark.
		case R.id.markBtn:
			if (currentItemView.findViewById(R.id.markIV).getVisibility() != View.VISIBLE) {
				int oldPosition = categoryData.getLevel();
				// Sets the new level before saving because saveCategoryFilter persists
				// categoryData as a whole; on failure the old level is put back so memory matches
				// storage.
				categoryData.setLevel(currentPosition);
				if (StudyDao.saveCategoryFilter(categoryData)) {
					// After a save, status and deleted record the sort mode and flag in force when
					// the mark was set.
					categoryData.setStatus(categoryData.getWordCount());
					categoryData.setDeleted(categoryData.isChecked());
					adapter.setMarkedPosition(currentPosition, true);
				} else {
					categoryData.setLevel(oldPosition);
				}
			} else {
				// Unmarking resets level and status to -1 and deleted to false only when the
				// delete succeeds; otherwise the mark stays.
				if (StudyDao.deleteCategoryFilter(categoryData)) {
					categoryData.setLevel(-1);
					categoryData.setStatus(-1);
					categoryData.setDeleted(false);
					adapter.setMarkedPosition(-1, true);
				}
			}

			hideFamiliarPanel();
			break;

		case R.id.familiarBtn01:
			changeFamiliar(1);
			break;

		case R.id.familiarBtn02:
			changeFamiliar(2);
			break;

		case R.id.familiarBtn03:
			changeFamiliar(3);
			break;

		case R.id.familiarBtn04:
			changeFamiliar(4);
			break;

		case R.id.familiarBtn05:
			changeFamiliar(5);
			break;

		case R.id.left_btn:
			finish();
			break;

		case R.id.right_btn:
			// The edit screen opens only when there are words and a category filter; the filter
			// goes under "CF" and its title under "UID".
			List words = adapter.getItems();
			if (words != null && words.size() > 0 && this.categoryData != null) {
				// 进入编辑界面
				Intent editIntent = new Intent(this, EditWordActivity.class);
				editIntent.putExtra("CF", this.categoryData);
				editIntent.putExtra("UID", this.categoryData.getTitle());
				this.startActivity(editIntent);
			}
			break;

		case R.id.wordSoundIV:
			// The sound icon carries the word, audio key and language that playSound needs.
			MyImageView playSoundBtn = (MyImageView) view;
			playSound(playSoundBtn.getWord(), playSoundBtn.getAudioKey(), playSoundBtn.getLanguage());
			break;

		case R.id.familiarIV:
			dismissSortPopup();
			showFamiliarPanel(view);
			break;

		case R.id.lookWordDetailIV:
			// The full current list goes to the application object so the detail screen can page
			// through it; the row is the icon's grandparent view and is mapped to its list
			// position.
			List items = adapter.getItems();
			if (items != null && items.size() > 0) {
				DigitizeApplication.getInstance().setWordList(items);
				View itemView = (View) view.getParent().getParent();
				startWordDetailWithFilter(wordListView.getPositionForView(itemView), titleView.getText().toString(), searching, categoryData);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Initialises views first, because adjustButtonMargins and loadWords need them, then loads the
	 * category named by the "extra_uid" and "extra_cate_id" extras.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.memo_word);

		initViews();
		adjustButtonMargins();
		Intent intent = getIntent();
		String groupId = intent.getStringExtra("extra_cate_id");
		CategoryInfo category = StudyDao.findCategory(intent.getStringExtra("extra_uid"), groupId);

		if (category != null) {
			this.titleView.setText(category.getName());
			// With no saved filter a default is built: mode 1 with the flag true, no marked row
			// (level -1) and version 1.
			this.categoryData = StudyDao.findCategoryFilter(1, category.getUserId(), category.getGroupId());
			if (this.categoryData == null) {
				this.categoryData = new CategoryData();
				this.categoryData.setTitle(category.getUserId());
				this.categoryData.setWordCount(1);
				this.categoryData.setChecked(true);
				this.categoryData.setLevel(-1);
				this.categoryData.setVersion(1);
			}
			// Group id, display name and table name are copied from the category on every open,
			// whether the filter was loaded or new.
			this.categoryData.setPosition(category.getGroupId());
			this.categoryData.setDescription(category.getName());
			this.categoryData.setRemoteId(category.getTableName());

			loadWords(null);

			// Once the list is opened, the category's new-word count is cleared in memory and
			// passed as 0 to StudyDao.
			if (category.getNewCount() > 0) {
				category.setNewCount(0);
				StudyDao.updateCategoryAddCount(category.getScore(), 0);
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		DigitizeApplication app = DigitizeApplication.getInstance();
		app.setCurrentActivity(this);

		// A mark position left in the application object is applied once and then reset to -1. It
		// is used only when it is valid, differs from the current mark and is inside the list. For
		// example 5 with 12 rows and level 2 expands and marks row 5 and scrolls to it.
		int markPosition = app.getMarkPosition();
		if (markPosition >= 0 && markPosition != categoryData.getLevel() && markPosition < adapter.getCount()) {
			categoryData.setLevel(markPosition);
			app.setMarkPosition(-1);
			adapter.setExpandedPosition(markPosition, false);
			adapter.setMarkedPosition(markPosition, true);
			wordListView.setSelection(markPosition);
		} else if (app.isNeedRefresh()) {
			app.setNeedRefresh(false);
			loadWords(null);
		}

		dismissSortPopup();
		hideFamiliarPanel();
		refreshAccountState();
	}

	/**
	 * A null or empty list means load from storage: the loading tip shows and a background thread
	 * is started. A non-empty list is posted to the handler as message 1 instead.
	 */
	private void loadWords(List words) {
		dismissSortPopup();
		if (words == null || words.size() == 0) {
			showTip(R.string.sortTip);
			new MemoWordLoadThread(this).start();
		} else {
			Message msg = new Message();
			msg.what = 1;
			msg.obj = words;
			this.handler.sendMessage(msg);
		}
	}

	/**
	 * Reuses the existing dialog if there is one; dismissLoadingDialog nulls it so the next tip
	 * builds a new dialog.
	 */
	private void showTip(int tip) {
		if (wordsLoadingDialog == null) {
			wordsLoadingDialog = new LoadingDialog(this, R.style.MyDialog, getString(tip));
		}
		wordsLoadingDialog.showDialog();
	}

	/**
	 * Refreshes the list position and the sort popup after a load. A negative focus position, such
	 * as the -1 unmarked level, scrolls to the top. The margins are recomputed here because the
	 * buttons have been measured by now.
	 */
	final void updateSortViews(int focusPosition) {
		hideFamiliarPanel();
		int selection = focusPosition;
		if (focusPosition < 0) {
			selection = 0;
		}
		wordListView.setSelection(selection);
		adjustButtonMargins();

		if (categoryData != null) {
			// Both letter options are reset to visible first, because only the letter branches
			// hide one of them again.
			sortByLetterAtozView.setVisibility(View.VISIBLE);
			sortByLetterZtoaView.setVisibility(View.VISIBLE);
			// Each branch sets expandBtn's label to the active sort and hides that one option from
			// the popup. For example mode 3 with the flag false hides only the familiarity STOB
			// option. Mode 4 hides none.
			if (categoryData.getWordCount() == 1 && categoryData.isChecked()) {
				expandBtn.setText(R.string.sortByDate1);
				sortByDateJtoyView.setVisibility(View.GONE);
				sortByDateYtojView.setVisibility(View.VISIBLE);
				sortByFamiliarStobView.setVisibility(View.VISIBLE);
				sortByFamiliarBtosView.setVisibility(View.VISIBLE);
			} else if (categoryData.getWordCount() == 1 && !categoryData.isChecked()) {
				expandBtn.setText(R.string.sortByDate2);
				sortByDateJtoyView.setVisibility(View.VISIBLE);
				sortByDateYtojView.setVisibility(View.GONE);
				sortByFamiliarStobView.setVisibility(View.VISIBLE);
				sortByFamiliarBtosView.setVisibility(View.VISIBLE);
			} else if (categoryData.getWordCount() == 2 && categoryData.isChecked()) {
				expandBtn.setText(R.string.sortByLetter2);
				sortByDateJtoyView.setVisibility(View.VISIBLE);
				sortByDateYtojView.setVisibility(View.VISIBLE);
				sortByFamiliarStobView.setVisibility(View.VISIBLE);
				sortByFamiliarBtosView.setVisibility(View.VISIBLE);
				sortByLetterZtoaView.setVisibility(View.GONE);
			} else if (categoryData.getWordCount() == 2 && !categoryData.isChecked()) {
				expandBtn.setText(R.string.sortByLetter1);
				sortByDateJtoyView.setVisibility(View.VISIBLE);
				sortByDateYtojView.setVisibility(View.VISIBLE);
				sortByFamiliarStobView.setVisibility(View.VISIBLE);
				sortByFamiliarBtosView.setVisibility(View.VISIBLE);
				sortByLetterAtozView.setVisibility(View.GONE);
			} else if (categoryData.getWordCount() == 3 && categoryData.isChecked()) {
				expandBtn.setText(R.string.sortByFamiliar2);
				sortByDateJtoyView.setVisibility(View.VISIBLE);
				sortByDateYtojView.setVisibility(View.VISIBLE);
				sortByFamiliarStobView.setVisibility(View.VISIBLE);
				sortByFamiliarBtosView.setVisibility(View.GONE);
			} else if (categoryData.getWordCount() == 3 && !categoryData.isChecked()) {
				expandBtn.setText(R.string.sortByFamiliar1);
				sortByDateJtoyView.setVisibility(View.VISIBLE);
				sortByDateYtojView.setVisibility(View.VISIBLE);
				sortByFamiliarStobView.setVisibility(View.GONE);
				sortByFamiliarBtosView.setVisibility(View.VISIBLE);
			} else if (categoryData.getWordCount() == 4) {
				expandBtn.setText(R.string.sortByRandom);
				sortByDateJtoyView.setVisibility(View.VISIBLE);
				sortByDateYtojView.setVisibility(View.VISIBLE);
				sortByFamiliarStobView.setVisibility(View.VISIBLE);
				sortByFamiliarBtosView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Applies a familiarity level from 1 to 5 to the row the panel was opened on; choosing the
	 * row's current level does nothing.
	 */
	private void changeFamiliar(int level) {
		if (this.currentItemView != null) {
			MemoItem item = (MemoItem) adapter.getItem(this.currentPosition);
			if (level != item.getFamiliarity()) {
				hideFamiliarPanel();
				// The stored value is written first; the in-memory item and the row's icon change
				// only if that write succeeds, otherwise a failure toast shows.
				if (StudyDao.updateFamiliarStatus(item.getUserId(), item.getUwid(), level)) {
					DialogManager.getInstance().showToastById(this, R.string.memo_modify_familiar_success, 1000);
					item.setFamiliarity(level);
					// The row view's tag is its WordItemHolder, so the icon is updated in place
					// without rebinding the list.
					WordItemHolder holder = (WordItemHolder) this.currentItemView.getTag();
					switch (level) {
					case 1:
						holder.familiarIcon.setImageResource(R.drawable.familiar01_right);
						holder.familiarIcon.setFamiliarLevel(level);
						break;
					case 2:
						holder.familiarIcon.setImageResource(R.drawable.familiar02_right);
						holder.familiarIcon.setFamiliarLevel(level);
						break;
					case 3:
						holder.familiarIcon.setImageResource(R.drawable.familiar03_right);
						holder.familiarIcon.setFamiliarLevel(level);
						break;
					case 4:
						holder.familiarIcon.setImageResource(R.drawable.familiar04_right);
						holder.familiarIcon.setFamiliarLevel(level);
						break;
					case 5:
						holder.familiarIcon.setImageResource(R.drawable.familiar05_right);
						holder.familiarIcon.setFamiliarLevel(level);
						break;
					default:
						break;
					}
				} else {
					DialogManager.getInstance().showToastById(this, R.string.memo_modify_familiar_fail, 1000);
				}
			}
		}
	}

	/**
	 * Filters the allWords snapshot; an empty query leaves the list as it is.
	 */
	void searchWords(String text) {
		if (!StringTool.isEmpty(text)) {
			String keyword = text.toLowerCase();
			List matchedWords = new ArrayList();
			if (allWords != null) {
				for (int i = 0; i < allWords.size(); i++) {
					if (!((MemoItem) allWords.get(i)).isHeader()) {
						String item = ((MemoItem) allWords.get(i)).getKey().toLowerCase();
						// A word matches if it starts with the query's first letter and either
						// text contains the other. For query "apple", the word "app" matches
						// because the query contains it, while "pineapple" fails the first-letter
						// test. Header rows are skipped.
						if (item.startsWith(keyword.substring(0, 1)) && (item.contains(keyword) || keyword.contains(item))) {
							if (matchedWords == null) {
								matchedWords = new ArrayList();
							}
							matchedWords.add(allWords.get(i));
						}
					}
				}
			}

			// Even with no matches the empty list is shown and search mode is turned on.
			if (matchedWords != null) {
				this.searching = true;
				adapter.setHideFamiliar(this.searching);
				adapter.setItems(matchedWords);
				wordListView.setSelection(0);
			}

		}
	}

	private void initViews() {
		leftBtn = (Button) findViewById(R.id.left_btn);
		leftBtn.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.centerTitle);
		rightBtn = (Button) findViewById(R.id.right_btn);
		rightBtn.setOnClickListener(this);
		rightBtn.setText(R.string.memo_edit);
		rightBtn.setVisibility(View.VISIBLE);

		wordContentView = findViewById(R.id.wordContentView);
		filterView = findViewById(R.id.memoFilterView);
		expandBtn = (Button) findViewById(R.id.memoExpandBtn);
		expandBtn.setOnClickListener(this);
		showPhraseBtn = (Button) findViewById(R.id.memoShowPhraseBtn);
		showPhraseBtn.setOnClickListener(this);
		searchBtn = (ImageButton) findViewById(R.id.memoSearchBtn);
		searchBtn.setOnClickListener(this);

		// The sort popup is inflated from its own layout, 106dp wide and wrapping its height; its
		// seven options share this activity as click listener.
		View popupContent = getLayoutInflater().inflate(R.layout.memo_filter_view, null);
		sortPopup = new PopupWindow(popupContent, DensityUtils.dpToPx(this, 106.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
		sortByDateJtoyView = popupContent.findViewById(R.id.sortByDate_JTOY);
		sortByDateJtoyView.setOnClickListener(this);
		sortByDateYtojView = popupContent.findViewById(R.id.sortByDate_YTOJ);
		sortByDateYtojView.setOnClickListener(this);
		sortByLetterAtozView = popupContent.findViewById(R.id.sortByLetter_ATOZ);
		sortByLetterAtozView.setOnClickListener(this);
		sortByLetterZtoaView = popupContent.findViewById(R.id.sortByLetter_ZTOA);
		sortByLetterZtoaView.setOnClickListener(this);
		sortByFamiliarStobView = popupContent.findViewById(R.id.sortByFamiliar_STOB);
		sortByFamiliarStobView.setOnClickListener(this);
		sortByFamiliarBtosView = popupContent.findViewById(R.id.sortByFamiliar_BTOS);
		sortByFamiliarBtosView.setOnClickListener(this);
		sortByRandomView = popupContent.findViewById(R.id.sortByRandom);
		sortByRandomView.setOnClickListener(this);

		searchView = findViewById(R.id.memoSearchView);
		searchCancelBtn = (ImageView) findViewById(R.id.memoSearchCancelBtn);
		searchCancelBtn.setOnClickListener(this);
		searchText = (EditText) findViewById(R.id.searchText);
		// Every text change is passed through SearchTextWatcher, so the list filters as the user
		// types.
		searchText.addTextChangedListener(new SearchTextWatcher(this));
		clearSearchBtn = (ImageView) findViewById(R.id.cancleBtn);
		clearSearchBtn.setOnClickListener(this);

		wordListView = (ListView) findViewById(R.id.wordListView);
		wordListView.setOnItemClickListener(new MemoWordItemClickListener(this));
		adapter = new WordListAdapter(this, this);
		wordListView.setAdapter(adapter);
		wordListView.setOnScrollListener(new MemoWordScrollListener(this));

		familiarBtnView = findViewById(R.id.familiarBtnView);
		// The familiarity panel gets its own touch listener, and each of its buttons reports to
		// onClick.
		familiarBtnView.setOnTouchListener(new MemoWordTouchListener(this));
		markBtn = (ImageView) findViewById(R.id.markBtn);
		markBtn.setOnClickListener(this);
		familiarBtn1 = (ImageView) findViewById(R.id.familiarBtn01);
		familiarBtn1.setOnClickListener(this);
		familiarBtn2 = (ImageView) findViewById(R.id.familiarBtn02);
		familiarBtn2.setOnClickListener(this);
		familiarBtn3 = (ImageView) findViewById(R.id.familiarBtn03);
		familiarBtn3.setOnClickListener(this);
		familiarBtn4 = (ImageView) findViewById(R.id.familiarBtn04);
		familiarBtn4.setOnClickListener(this);
		familiarBtn5 = (ImageView) findViewById(R.id.familiarBtn05);
		familiarBtn5.setOnClickListener(this);

		// Init View.
		this.adapter.setShowDefine(true, false);
		this.adapter.setShowPronunciation(false, false);
		showPhraseBtn.setText(R.string.hidePhrase);
		filterView.setVisibility(View.VISIBLE);
		searchView.setVisibility(View.GONE);
		rightBtn.setVisibility(View.VISIBLE);
		dismissSortPopup();
		hideFamiliarPanel();

		// Init variable
		this.searching = false;
		this.adapter.setHideFamiliar(this.searching);
		this.adapter.setItems(null);
	}

	private void toggleSortPopup() {
		if (sortPopup != null) {
			if (sortPopup.isShowing()) {
				sortPopup.dismiss();
			} else {
				sortPopup.showAsDropDown(expandBtn);
			}
		}
	}

	final void dismissSortPopup() {
		if (sortPopup != null && sortPopup.isShowing()) {
			sortPopup.dismiss();
		}
	}

	/**
	 * Also restores the sound button and key layout that showFamiliarPanel hid on the current row,
	 * whether or not the panel was visible.
	 */
	final void hideFamiliarPanel() {
		if (familiarBtnView.getVisibility() == View.VISIBLE) {
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.exchange_push_out);
			familiarBtnView.setAnimation(animation);
			familiarBtnView.setVisibility(View.INVISIBLE);
		}

		if (currentItemView != null) {
			currentItemView.findViewById(R.id.wordSoundIV).setVisibility(View.VISIBLE);
			currentItemView.findViewById(R.id.memoKeyLayout).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Clearing the reference after dismissing makes showTip build a new dialog next time.
	 */
	final void dismissLoadingDialog() {
		if (wordsLoadingDialog != null && wordsLoadingDialog.isShowing()) {
			wordsLoadingDialog.dismissDialog();
			wordsLoadingDialog = null;
		}
	}

	/**
	 * The clicked familiarity icon's grandparent is taken as the row. The panel is padded so its
	 * buttons sit vertically centred on the row's basic view. For example a 120px basic view, a
	 * 60px button strip and a row top of 200 give a top padding of (120 - 60) / 2 + 200 = 230.
	 */
	private void showFamiliarPanel(View view) {
		this.currentItemView = (View) view.getParent().getParent();
		if (this.currentItemView != null) {
			// Hide the current record's sound button and key layout.
			this.currentItemView.findViewById(R.id.wordSoundIV).setVisibility(View.INVISIBLE);
			this.currentItemView.findViewById(R.id.memoKeyLayout).setVisibility(View.INVISIBLE);

			this.currentPosition = wordListView.getPositionForView(this.currentItemView);
			int result = (this.currentItemView.findViewById(R.id.wordBasicView).getHeight() - familiarBtnView.findViewById(R.id.familiarBtnsLayout).getHeight()) / 2;
			familiarBtnView.setPadding(0, result + this.currentItemView.getTop(), 0, 0);
			// Hides the button for the row's current level, since picking it again would do
			// nothing; other levels leave all five as they were.
			switch (((CategoryImageView) view).getFamiliarLevel()) {
			case 1:
				familiarBtn1.setVisibility(View.GONE);
				familiarBtn2.setVisibility(View.VISIBLE);
				familiarBtn3.setVisibility(View.VISIBLE);
				familiarBtn4.setVisibility(View.VISIBLE);
				familiarBtn5.setVisibility(View.VISIBLE);
				break;

			case 2:
				familiarBtn1.setVisibility(View.VISIBLE);
				familiarBtn2.setVisibility(View.GONE);
				familiarBtn3.setVisibility(View.VISIBLE);
				familiarBtn4.setVisibility(View.VISIBLE);
				familiarBtn5.setVisibility(View.VISIBLE);
				break;

			case 3:
				familiarBtn1.setVisibility(View.VISIBLE);
				familiarBtn2.setVisibility(View.VISIBLE);
				familiarBtn3.setVisibility(View.GONE);
				familiarBtn4.setVisibility(View.VISIBLE);
				familiarBtn5.setVisibility(View.VISIBLE);
				break;

			case 4:
				familiarBtn1.setVisibility(View.VISIBLE);
				familiarBtn2.setVisibility(View.VISIBLE);
				familiarBtn3.setVisibility(View.VISIBLE);
				familiarBtn4.setVisibility(View.GONE);
				familiarBtn5.setVisibility(View.VISIBLE);
				break;

			case 5:
				familiarBtn1.setVisibility(View.VISIBLE);
				familiarBtn2.setVisibility(View.VISIBLE);
				familiarBtn3.setVisibility(View.VISIBLE);
				familiarBtn4.setVisibility(View.VISIBLE);
				familiarBtn5.setVisibility(View.GONE);
				break;

			default:
				break;
			}

			// The mark button is hidden in random mode (4), where a marked position would not stay
			// meaningful across shuffles.
			if (categoryData.getWordCount() == 4) {
				markBtn.setVisibility(View.GONE);
			} else {
				markBtn.setVisibility(View.VISIBLE);
			}

			Animation animation = AnimationUtils.loadAnimation(this, R.anim.exchange_push_in);
			this.familiarBtnView.setAnimation(animation);
			this.familiarBtnView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Spreads the three filter-bar buttons evenly: the spare width is cut into four gaps, one
	 * before each button and one after the last. For example 1080px of screen and 798px of buttons
	 * give margins of (1080 - 798) / 4 = 70px.
	 */
	private void adjustButtonMargins() {
		DisplayMetrics outMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		int widthPixels = outMetrics.widthPixels;

		int buttonWidth = 0;
		buttonWidth += expandBtn.getWidth() + showPhraseBtn.getWidth() + searchBtn.getWidth();
		// Buttons not measured yet: fall back to a fixed total width
		buttonWidth = buttonWidth == 0 ? DensityUtils.dpToPx(this, 266.0F) : buttonWidth;
		int margin = (widthPixels - buttonWidth) / 4;

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) expandBtn.getLayoutParams();
		lp.setMargins(margin, 0, 0, 0);
		expandBtn.setLayoutParams(lp);

		lp = (LinearLayout.LayoutParams) showPhraseBtn.getLayoutParams();
		lp.setMargins(margin, 0, 0, 0);
		showPhraseBtn.setLayoutParams(lp);

		lp = (LinearLayout.LayoutParams) searchBtn.getLayoutParams();
		lp.setMargins(margin, 0, margin, 0);
		searchBtn.setLayoutParams(lp);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// On success this refreshes the account state; if "bindPhone" is set, the returned
			// intent itself is retargeted to AccountManagerActivity and started.
			case 27:
				this.refreshAccountState();
				if (data != null && data.getBooleanExtra("bindPhone", false)) {
					data.setClass(this, AccountManagerActivity.class);
					this.startActivity(data);
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
