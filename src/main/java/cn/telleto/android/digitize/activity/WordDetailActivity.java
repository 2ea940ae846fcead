/*
 * Shows a dictionary word's detail page and drives every query for it through one shared
 * HttpAsyncTask, whose outcome comes back through onResult or onError. In filter mode the page
 * steps through the application's memo list by index, skipping header entries. Otherwise it offers
 * a search box, suggestions, history and previous/next keys. The ViewFlipper children are switched
 * by index: 0 detail, 1 suggestions, 2 history, 3 deadline, 4 init. Phrase meanings load one at a
 * time from a queue, and phraseTaskRunning tells the callbacks whether a result belongs to a
 * phrase or to the main word.
 */
package cn.telleto.android.digitize.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.business.DataBusiness;
import cn.telleto.android.digitize.business.HttpAsyncTask;
import cn.telleto.android.digitize.business.HttpCallback;
import cn.telleto.android.digitize.business.HttpResult;
import cn.telleto.android.digitize.cache.StudyDao;
import cn.telleto.android.digitize.dictionary.DictionaryManager;
import cn.telleto.android.digitize.dictionary.DictionaryStyle;
import cn.telleto.android.digitize.dictionary.HistoryAdapter;
import cn.telleto.android.digitize.dictionary.SuggestionAdapter;
import cn.telleto.android.digitize.dictionary.WordDetailView;
import cn.telleto.android.digitize.dictionary.WordInfo;
import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.memo.CategoryData;
import cn.telleto.android.digitize.memo.MemoItem;
import cn.telleto.android.digitize.stats.StatisticsManager;
import cn.telleto.android.digitize.util.AppPreferences;
import cn.telleto.android.digitize.util.DialogManager;
import cn.telleto.android.digitize.util.InputValidator;
import cn.telleto.android.digitize.util.Logger;
import cn.telleto.android.digitize.util.StringTool;
import cn.telleto.android.digitize.util.TimeUtil;
import cn.telleto.android.digitize.util.TrialLimit;
import cn.telleto.android.digitize.view.BaseEditText;
import cn.telleto.android.digitize.view.BaseTextView;
import cn.telleto.android.digitize.view.LabelTextView;
import cn.telleto.android.digitize.view.PhraseView;

import java.util.ArrayList;
import java.util.List;

/**
 * 单词详情页Activity
 */
public class WordDetailActivity extends BaseWordActivity implements OnClickListener, HttpCallback {
    private static final String TAG = "WordDetailActivity";
    private ViewFlipper viewFlipper;
    private View normalTitleView;
    private Button leftButton;
    private Button rightButton;
    private BaseTextView titleTextView;
    private View searchTitleView;
    private ImageButton homeLeftButton;
    private ImageButton homeRightButton;
    ImageView voiceButton;
    BaseEditText searchEditText;
    /**
     * Set to false around programmatic setText calls on searchEditText. It is set back to true
     * right after the call, or, on the uwid path of searchWord, only when the query's onResult or
     * onError runs.
     */
    boolean textWatchEnabled = true;
    private View detailView;
    private ScrollView detailScrollView;
    private LinearLayout baseWordLayout;
    private LinearLayout contentLayout;
    private View detailBottomView;
    private View vocabularyFootView;
    private ImageView vocabularyLeftButton;
    private ImageView vocabularyRightButton;
    private BaseTextView prevKeyText;
    private BaseTextView nextKeyText;
    private WordDetailView queryHelper = null;
    /**
     * Position in memoItems of the shown entry in filter mode. Header entries are never the final
     * position. The value is copied into memoFilter's level after each completed navigation and
     * saved in onPause.
     */
    private int memoIndex = 0;
    /**
     * Raw list taken from the application object in onCreate. Entries are cast to MemoItem, and
     * those whose isHeader() is true are skipped by navigation.
     */
    private List memoItems;
    /**
     * Read from "extra_update_index". When true in filter mode, the vocabulary previous/next
     * footer is neither shown nor wired.
     */
    private boolean updateIndex = false;
    private CategoryData memoFilter = null;
    /**
     * The single outstanding HTTP task. startQuery and stopPhraseQueue cancel any previous one,
     * and both callbacks set it to null. Because of this, a main-word query and a phrase query can
     * never run at the same time.
     */
    private HttpAsyncTask queryTask = null;
    /**
     * True while queryTask is loading a phrase's meanings rather than the main word.
     * handleQueryResult, onError and onResult use it to route the result into currentPhrase
     * instead of the detail page.
     */
    private boolean phraseTaskRunning = false;
    private PhraseView currentPhrase = null;
    /**
     * Pending PhraseView entries. Null means no phrase loading is in progress, and enqueuePhrase
     * relies on that null to decide whether it must start loading itself.
     */
    private List phraseQueue = null;
    private LabelTextView[] phraseViews = null;
    private boolean filterMode = false;
    private boolean showSearchTitle = false;
    /**
     * Set before a filter-mode search so that showWordResult applies navDirection to memoIndex
     * only once the result arrives, then clears it.
     */
    boolean navigating = false;
    /**
     * Added to memoIndex in showWordResult. onCreate sets it to 0 so the first result leaves the
     * index unchanged.
     */
    private int navDirection/* -1 => prev; 1 => next */;
    private View suggestionView;
    private ListView suggestionListView;
    SuggestionAdapter suggestionAdapter;
    private View historyView;
    private ListView historyListView;
    HistoryAdapter historyAdapter;
    private View historyNoneView;
    /**
     * From "extra_sdk". When set, the title always shows the app name and the init view may be
     * shown first.
     */
    private boolean sdkMode = false;
    private View deadlineView;
    private TextView loginNowText;
    private TextView tradeNowText;
    private TextView deadlineTitleText;
    private View noticeView;
    private ImageView noticeCloseButton;
    private TextView noticeText;
    /**
     * Last non-blank word passed to searchWord, or the launch extra. It is searched again after
     * the init task finishes or after a successful login.
     */
    private String searchKey = null;
    private View initView;


    /**
     * UI事件处理
     */
    private Handler resultHandler = new WordDetailHandler(this);

    private OnClickListener contentClickListener = new ContentClickListener(this);
    private OnClickListener iconClickListener = new ImageClickListener(this);
    private OnClickListener queryClickListener = new QueryClickListener(this);

    /**
     * 切换到上一个单词
     */
    private void showPreviousItem() {
        // The index is moved back over header entries here, and the final step of -1 is applied in
        // showWordResult. For example, with items [H, A, H, B] and memoIndex 3, get(2) is H, so
        // memoIndex becomes 2 and get(1) is A. After the result, memoIndex is 2 - 1 = 1, the index
        // of A. With [H, H, B] the loop reaches 0, restores memoIndex to 2 and shows the
        // first-item toast.
        if (memoItems == null || memoItems.size() <= 0) {
            return;
        }
        if (memoIndex <= 0) {
            DialogManager.getInstance().showToastById(this, R.string.word_detail_first, 1000);
            return;
        }
        int index = memoIndex;
        MemoItem mi = (MemoItem) memoItems.get(memoIndex - 1);
        while (mi.isHeader()) {
            memoIndex--;
            if (memoIndex <= 0) {
                memoIndex = index;
                mi = null;
                DialogManager.getInstance().showToastById(this, R.string.word_detail_first, 1000);
                break;
            }
            mi = (MemoItem) memoItems.get(memoIndex - 1);
        }
        if (mi != null) {
            navDirection = -1;
            navigating = true;
            searchWord(mi.getUwid());
        }
    }

    /**
     * 切换到下一个单词
     */
    private void showNextItem() {
        if (memoItems == null) {
            return;
        }
        // This mirrors showPreviousItem forward. For example, with [A, H, B] and memoIndex 0,
        // get(1) is H, so memoIndex becomes 1 and get(2) is B. After the result, memoIndex is 1 +
        // 1 = 2. If only headers remain before the last index, memoIndex is restored and the
        // last-item toast appears.
        int count = memoItems.size();
        if (count <= 0) {
            return;
        }
        if (memoIndex >= count - 1) {
            DialogManager.getInstance().showToastById(this, R.string.word_detail_last, 1000);
            return;
        }
        int index = memoIndex;
        MemoItem mi = (MemoItem) memoItems.get(memoIndex + 1);
        while (mi.isHeader()) {
            memoIndex++;
            if (memoIndex >= count - 1) {
                memoIndex = index;
                mi = null;
                DialogManager.getInstance().showToastById(this, R.string.word_detail_last, 1000);
                break;
            }
            mi = (MemoItem) memoItems.get(memoIndex + 1);
        }
        if (mi != null) {
            navDirection = 1;
            navigating = true;
            searchWord(mi.getUwid());
        }
    }

    /**
     * 搜索语音
     */
    private void startVoiceSearch() {
        // Request code 0 is handled in onActivityResult by handleVoiceResult. When no activity can
        // handle speech recognition, a yes/no dialog with InstallVoiceListener and DismissListener
        // is shown instead.
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.home_start_voice));
            startActivityForResult(intent, 0);
        } catch (ActivityNotFoundException e) {
            try {
                AlertDialog dialog = new AlertDialog.Builder(this).create();
                dialog.setTitle(getString(R.string.tip));
                dialog.setMessage(getString(R.string.home_voice_msg));
                dialog.setButton(getString(R.string.yes), new InstallVoiceListener(this));
                dialog.setButton2(getString(R.string.no), new DismissListener(this));
                dialog.show();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        // Uses the search box's window token, so the keyboard is hidden only when it is attached
        // to that window.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(this.searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Created lazily on first use. It binds to baseWordLayout, contentLayout and detailScrollView,
     * so it must not be called before initViews has looked those up. The listener objects are
     * created once per activity and shared by every word shown.
     */
    final WordDetailView getQueryHelper() {
        if (queryHelper == null) {
            queryHelper = new WordDetailView(this);
            queryHelper.setTitleClickListener(queryClickListener);
            queryHelper.setContentClickListener(contentClickListener);
            queryHelper.setSoundClickListener(iconClickListener);
            queryHelper.setUserId(userId);
            queryHelper.bindViews(baseWordLayout, contentLayout, detailScrollView);
        }
        return queryHelper;
    }

    /**
     * 加载词组结束重置词组队列
     */
    private void stopPhraseQueue() {
        // Cancels queryTask whatever it is loading, including a main-word query. It is called
        // before every new search and in onPause, so queued phrases do not keep loading in the
        // background.
        Logger.debug(TAG, "stopPhraseQueue");
        phraseTaskRunning = false;
        if (phraseQueue != null) {
            phraseQueue.clear();
        }
        phraseQueue = null;
        if (queryTask != null) {
            queryTask.cancelTask();
            queryTask = null;
        }
    }

    private void loadNextPhrase() {
        // Takes the queue head as currentPhrase and starts its query. When the queue is empty it
        // is set back to null, so the next enqueuePhrase starts a fresh loading chain.
        if (!StringTool.isEmptyList(phraseQueue)) {
            currentPhrase = (PhraseView) phraseQueue.get(0);
            phraseTaskRunning = true;
            phraseQueue.remove(0);
            startQuery(currentPhrase.getUwid());
        } else {
            phraseQueue = null;
        }
    }

    private void handleVoiceResult(Intent data) {
        // Every recognised alternative is copied into an array for a pick list.
        // VoiceChoiceListener receives that same array to map the tapped position back to its
        // text. An empty list shows a no-data toast instead.
        ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        if (matches.isEmpty()) {
            DialogManager.getInstance().showToastById(this,R.string.home_novoice_data,1000);
        } else {
            AlertDialog.Builder ad = new AlertDialog.Builder(this);
            ad.setTitle(R.string.home_voice);
            final String[] choices = new String[matches.size()];
            for (int i = 0; i < choices.length; i++) {
                choices[i] = matches.get(i);
            }
            ad.setItems(choices, new VoiceChoiceListener(this,choices));
            AlertDialog dialog = ad.create();
            dialog.show();
        }
    }

    private void handleQueryResult(WordInfo word) {
        // Each status string leads to one action. "0" shows the word or fills the current phrase,
        // "1" and "4" show different failure toasts, "2" opens the relogin dialog, and "3" opens
        // the deadline page. In each failure case a running phrase is marked with status 3 instead
        // of a toast. Statuses "2" and "3" also empty the phrase queue.
        String result = word.getStatus();

        if ("0".equals(result)) {
            // A query is counted toward the daily trial total only for a word with a uwid that is
            // not yet in study history, so looking up the same word again is not counted.
            if (!StringTool.isEmpty(word.getUwid()) && !StudyDao.existsInHistory(word.getUwid())) {
                TrialLimit.recordQueryToday();
            }
            if (phraseTaskRunning) {
                // A phrase result appends its meanings view under the phrase and ends the task
                // with status 2. If no view can be built, the task ends with status 3, which shows
                // the phrase's fail view.
                View pv = getQueryHelper().createMeaningsView(word);
                if (pv != null) {
                    currentPhrase.getPhraseLayout().addView(pv);
                    endPhraseTask(2);
                } else {
                    endPhraseTask(3);
                }
            } else {
                showDetailView();
                showWordResult(word);
            }
        } else if ("1".equals(result)) {
            if (phraseTaskRunning) {
                endPhraseTask(3);
            } else {
                DialogManager.getInstance().showToastById(this,R.string.home_loading_word_fail,1000);
            }
        } else if ("2".equals(result)) {
            if (phraseTaskRunning) {
                endPhraseTask(3);
            }
            stopPhraseQueue();
            showReloginDialog();
        } else if ("3".equals(result)) {
            if (phraseTaskRunning) {
                endPhraseTask(3);
            }
            stopPhraseQueue();
            showExpired();
        } else if ("4".equals(result)) {
            if (phraseTaskRunning) {
                endPhraseTask(3);
            } else {
                DialogManager.getInstance().showToastById(this,R.string.home_no_word,1000);
            }
        }
    }

    void enqueuePhrase(PhraseView phrase) {
        if (phrase == null) {
            return;
        }
        Logger.debug(TAG, "加入队列,uwid=" + phrase.getUwid());
        // Status 1 and a visible loading view mark the phrase as waiting. endPhraseTask later sets
        // status 2 or 3.
        phrase.setStatus(1);
        phrase.getLoadingView().setVisibility(View.VISIBLE);
        phrase.getFailView().setVisibility(View.GONE);

        // 首次必须为true
        boolean loadNext = true;
        // Only the call that creates the queue starts loading. Later calls just append, and
        // endPhraseTask picks each one up in turn through loadNextPhrase.
        if (phraseQueue == null) {
            phraseQueue = new ArrayList();
        } else {
            loadNext = false;
        }
        phraseQueue.add(phrase);
        if (loadNext) {
            Logger.debug(TAG, "开始加载词组");
            loadNextPhrase();
        }
    }

    void scrollToPhrase(String uwid, final int times) {
        try {
            // The target offset adds the base word block, the optional wordDetailCxView section,
            // three DP_10 gaps and the phrase's height multiplied by times. For example, with
            // heights 200 and 100, DP_10 at 10, a phrase 40 high and times 2, the offset is 200 +
            // 100 + 30 + 80 = 410. The phrase is found by its "phrase:" + uwid tag, and its title
            // is then clicked programmatically. Any exception is only logged.
            int scrollY = 0;
            scrollY += baseWordLayout.getHeight();
            View cx = contentLayout.findViewById(R.id.wordDetailCxView);
            if (cx != null) {
                scrollY += cx.getHeight();
            }
            scrollY += DictionaryStyle.DP_10 * 3;
            Object phraseView = contentLayout.findViewWithTag("phrase:" + uwid);
            if (phraseView == null) {
                return;
            }
            scrollY += ((PhraseView) phraseView).getHeight() * times;
            detailScrollView.smoothScrollTo(0, scrollY);
            ((PhraseView) phraseView).getTitleView().performClick();
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    private void showWordResult(WordInfo word) {
        // Called with null from onResume and onActivityResult just to refresh the title, bottom
        // keys and history from the word the helper already holds.
        if (word != null) {
            getQueryHelper().showWord(userId, word, resultHandler);
        }
        if (filterMode) {
            // In filter mode the only work is to apply the pending navigation step and store the
            // new index as the filter's level.
            if (navigating) {
                memoIndex += navDirection;
                if (memoFilter != null) {
                    memoFilter.setLevel(memoIndex);
                }
                navigating = false;
            }
        } else {
            WordInfo info = getQueryHelper().getCurrentWord();
            if (info != null) {
                String prevKey = info.getKeyOne();
                String nextKey = info.getKeyTwo();
                String prevWord = info.resolveKeyOne();
                String nextWord = info.resolveKeyTwo();
                // prevKeyText and nextKeyText are looked up only outside filter mode, so this
                // branch is the only place they are used. Their tags hold the raw keys that
                // onClick searches. The bottom bar is hidden when both keys are empty.
                if (StringTool.isEmpty(prevKey) && StringTool.isEmpty(nextKey)) {
                    detailBottomView.setVisibility(View.GONE);
                } else {
                    prevKeyText.setStyleFlag(StringTool.checkFlag(prevKey));
                    nextKeyText.setStyleFlag(StringTool.checkFlag(nextKey));
                    prevKeyText.setText(prevWord);
                    nextKeyText.setText(nextWord);
                    prevKeyText.setTag(prevKey);
                    nextKeyText.setTag(nextKey);
                    detailBottomView.setVisibility(View.VISIBLE);
                }

                // Turned off so that writing the current word into the search box is not handled
                // as user typing.
                textWatchEnabled = false;
                searchEditText.applyInputFlag(StringTool.isGbk(info.getKey()));
                searchEditText.setText(info.getKey());
                titleTextView.setStyleFlag(StringTool.isGbk(info.getKey()));
                setTitleText(info.getKey());
                StringTool.moveCursorToEnd(searchEditText);
                textWatchEnabled = true;

                addToHistory(info);
                updateNoticeVisibility();
            } else {
                // No current word in search-title mode falls back to the history list.
                if (!filterMode && showSearchTitle) {
                    showHistory();
                }
            }
        }
    }

    private void endPhraseTask(int status) {
        // Does nothing when no phrase has been taken from the queue. Otherwise status 3 shows the
        // fail view, status 2 hides both indicators, and the next queued phrase is started.
        if (currentPhrase != null) {
            Logger.debug(TAG, "endCurPhraseTask phraseUwid=" + currentPhrase.getUwid());
            currentPhrase.setStatus(status);
            if (status == 3) {
                currentPhrase.getLoadingView().setVisibility(View.GONE);
                currentPhrase.getFailView().setVisibility(View.VISIBLE);
            } else if (status == 2) {
                currentPhrase.getLoadingView().setVisibility(View.GONE);
                currentPhrase.getFailView().setVisibility(View.GONE);
            }

            phraseTaskRunning = false;
            loadNextPhrase();
        }
    }

    private void addToHistory(WordInfo info) {
        MemoItem currentMemo = info.resolveMemoEntry();
        if (currentMemo == null) {
            return;
        }
        // The history adapter is reloaded from the database only when the save reports success.
        if (StudyDao.saveMemoToHistory(currentMemo)) {
            List items = StudyDao.listPendingHistoryMemos();
            historyAdapter.setItems(items);
        }
    }

    final void searchWord(String word) {
        // A blank or null word shows history instead. A uwid is shown by its dictionary word and
        // queried directly. A plain word is first looked up locally; an unknown word is answered
        // at once with a built status "4" result, so no network query is made.
        if (word != null && word.trim().length() > 0) {
            this.searchKey = word;
            String validWord = null;
            textWatchEnabled = false;
            // On this path textWatchEnabled stays false until onResult or onError resets it after
            // the query.
            if (InputValidator.isUwid(word)) {
                String displayWord = DictionaryManager.getInstance().getWordByUwid(word);
                searchEditText.applyInputFlag(StringTool.isGbk(displayWord));
                searchEditText.setText(displayWord);
                titleTextView.setStyleFlag(StringTool.isGbk(displayWord));
                setTitleText(displayWord);
                validWord = word;
            } else {
                WordInfo wi = DictionaryManager.getInstance().findWord(word);
                if (wi == null) {
                    wi = new WordInfo();
                    wi.setStatus("4");
                    wi.setKey(word);
                    handleQueryResult(wi);
                    textWatchEnabled = true;
                } else {
                    validWord = wi.getUwid();
                }
            }
            hideKeyboard();
            stopPhraseQueue();
            StringTool.trimSpaces(word);
            AppPreferences pref = AppPreferences.getInstance();
            // On the first search, the start time is stored along with a deadline 2,592,000,000 ms
            // later, which is 30 × 24 × 3600 × 1000, or 30 days.
            if (pref.getStartLine() == 0) {
                long now = System.currentTimeMillis();
                pref.setStartLine(now);
                pref.setDeadLine(now + 2592000000L);
            }
            if (validWord != null) {
                startQuery(validWord);
            }
        } else {
            showHistory();
        }
    }

    private void startQuery(String word) {
        // The loading indicator appears only for main-word queries, so phrase loads do not block
        // the page.
        if (!phraseTaskRunning) {
            showLoadingRes(R.string.home_loading_word);
        }
        if (queryTask != null) {
            queryTask.cancelTask();
            queryTask = null;
        }
        // The auth value from accountInfo is sent when present, and an empty string otherwise.
        String accountId = "";
        if (accountInfo != null && !StringTool.isEmpty(accountInfo.auth)) {
            accountId = accountInfo.auth;
        }
        queryTask = new HttpAsyncTask(2, new Object[]{word, Boolean.valueOf(hasAccount), accountId}, this);
        queryTask.execute("");
    }

    private void setTitleText(String text) {
        if (sdkMode) {
            titleTextView.setText(R.string.app_name);
        } else {
            titleTextView.setText(text);
        }
    }

    private void initViews() {
        // The viewFlipper and the mode flags must be set before the other init methods, because
        // several of them branch on filterMode, sdkMode and updateIndex. onCreate reads the intent
        // extras before calling this method.
        viewFlipper = (ViewFlipper) findViewById(R.id.dictViewFlipper);
        initTitleViews();
        initDetailViews();
        initBottomViews();
        initDeadlineViews();
        initSuggestionViews();
        initHistoryViews();
        initNoticeViews();
        initInitView();
    }

    private void initTitleViews() {
        normalTitleView = findViewById(R.id.normal_title_view);
        leftButton = (Button) normalTitleView.findViewById(R.id.left_btn);
        rightButton = (Button) normalTitleView.findViewById(R.id.right_btn);
        titleTextView = (BaseTextView) normalTitleView.findViewById(R.id.centerTitle);
        // The title view shown here follows filterMode only. In search mode, onCreate overrides it
        // afterwards according to "extra_show_search_title".
        if (sdkMode) {
            rightButton.setVisibility(View.GONE);
            rightButton.setText(R.string.word_detail_start_app);
        } else {
            rightButton.setVisibility(View.GONE);
        }
        searchTitleView = findViewById(R.id.search_title_view);
        homeLeftButton = (ImageButton) searchTitleView.findViewById(R.id.homeLeftBtn);
        homeLeftButton.setImageResource(R.drawable.image_home);
        homeLeftButton.setBackgroundResource(R.drawable.transparent);
        homeRightButton = (ImageButton) searchTitleView.findViewById(R.id.homeRightBtn);
        voiceButton = (ImageView) searchTitleView.findViewById(R.id.homeVoiceBtn);
        searchEditText = (BaseEditText) searchTitleView.findViewById(R.id.word_detail_search_text);
        searchEditText.setSelectAllOnFocus(true);
        searchEditText.setOnKeyListener(new WordDetailKeyListener(this));
        searchEditText.addTextChangedListener(new WordDetailTextWatcher(this));
        leftButton.setOnClickListener(this);
        homeLeftButton.setOnClickListener(this);
        homeRightButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        if (filterMode) {
            searchTitleView.setVisibility(View.GONE);
            normalTitleView.setVisibility(View.VISIBLE);
        } else {
            normalTitleView.setVisibility(View.GONE);
            searchTitleView.setVisibility(View.VISIBLE);
        }
    }

    private void initDetailViews() {
        detailView = findViewById(R.id.word_detail_view);
        detailView.setVisibility(View.GONE);
        detailScrollView = (ScrollView) findViewById(R.id.detailSV);
        baseWordLayout = (LinearLayout) findViewById(R.id.wordBaseView);
        contentLayout = (LinearLayout) findViewById(R.id.wordContentView);
    }

    private void initBottomViews() {
        detailBottomView = findViewById(R.id.detailBottomView);
        vocabularyFootView = findViewById(R.id.vocabularyFootView);
        // Filter mode gets the vocabulary previous/next footer, unless updateIndex is set. Search
        // mode gets the previous/next key bar instead, so exactly one of the two sets of controls
        // is wired.
        if (filterMode) {
            detailBottomView.setVisibility(View.GONE);
            if (!updateIndex) {
                vocabularyFootView.setVisibility(View.VISIBLE);
                vocabularyLeftButton = (ImageView) findViewById(R.id.vocabularyLeftBtn);
                vocabularyRightButton = (ImageView) findViewById(R.id.vocabularyRightBtn);
                vocabularyLeftButton.setOnClickListener(this);
                vocabularyRightButton.setOnClickListener(this);
            }
        } else {
            detailBottomView.setVisibility(View.VISIBLE);
            vocabularyFootView.setVisibility(View.GONE);
            prevKeyText = (BaseTextView) findViewById(R.id.prevKeyTV);
            nextKeyText = (BaseTextView) findViewById(R.id.nextKeyTV);
            prevKeyText.setOnClickListener(this);
            nextKeyText.setOnClickListener(this);
        }
    }

    private void initDeadlineViews() {
        deadlineView = findViewById(R.id.word_detail_deadline);
        loginNowText = (TextView) findViewById(R.id.login_now);
        tradeNowText = (TextView) findViewById(R.id.trade_now);
        deadlineTitleText = (TextView) findViewById(R.id.deadLineTitleTV);
        loginNowText.setOnClickListener(this);
        tradeNowText.setOnClickListener(this);
    }

    private void initNoticeViews() {
        noticeView = findViewById(R.id.homeDownLoadNoticeView);
        noticeCloseButton = (ImageView) findViewById(R.id.homeDownLoadNoticeColseBtn);
        noticeText = (TextView) findViewById(R.id.homeDownLoadNoticeTV);
        noticeCloseButton.setOnClickListener(this);
        noticeText.setOnClickListener(this);
    }

    private void initHistoryViews() {
        historyView = findViewById(R.id.word_detail_history);
        historyView.setVisibility(View.GONE);
        historyListView = (ListView) findViewById(R.id.historyListView);
        historyListView.setOnItemClickListener(new HistoryItemListener(this));
        // The activity is passed both as the adapter's context and as its second argument.
        historyAdapter = new HistoryAdapter(this, this);
        historyListView.setAdapter(historyAdapter);
        historyNoneView = findViewById(R.id.historyNoneView);
    }

    private void initSuggestionViews() {
        suggestionView = findViewById(R.id.word_detail_sugg);
        suggestionView.setVisibility(View.GONE);
        suggestionListView = (ListView) findViewById(R.id.suggestionListView);
        suggestionListView.setOnItemClickListener(new SuggestionItemListener(this));
        suggestionAdapter = new SuggestionAdapter(this);
        suggestionListView.setAdapter(suggestionAdapter);
    }

    private void initInitView() {
        initView = findViewById(R.id.detailInitView);
    }

    private void showDetailView() {
        viewFlipper.setDisplayedChild(0);
        detailView.setVisibility(View.VISIBLE);
    }

    final void showHistory() {
        viewFlipper.setDisplayedChild(2);
        historyView.setVisibility(View.VISIBLE);
        // An empty or null item list shows the empty-history view instead of the list.
        if (historyAdapter.getItems() == null || historyAdapter.getItems().size() == 0) {
            historyNoneView.setVisibility(View.VISIBLE);
            historyListView.setVisibility(View.GONE);
        } else {
            historyNoneView.setVisibility(View.GONE);
            historyListView.setVisibility(View.VISIBLE);
            // 把listview滚回到头部
            historyListView.setSelection(1);
        }
    }

    final void showSuggestion() {
        viewFlipper.setDisplayedChild(1);
        suggestionView.setVisibility(View.VISIBLE);
    }

    private void showExpired() {
        // When the quick-search flag from the launch intent is set, a login tip is shown in place
        // of the deadline page.
        if (isBindPhoneFlag) {
            showLoginTip(3);
        } else {
            viewFlipper.setDisplayedChild(3);
            deadlineView.setVisibility(View.VISIBLE);
            if (isLogin) {
                loginNowText.setVisibility(View.GONE);
            } else {
                loginNowText.setVisibility(View.VISIBLE);
            }
            // The message is built only for users without an account, with a variant chosen by
            // isVipNetwork. An empty message is set as plain text, because Html.fromHtml is
            // applied only to non-empty content.
            String msg = "";
            if (!hasAccount) {
                if (isVipNetwork) {
                    msg = TrialLimit.buildDeadlineMessage(this, isLogin, true);
                } else {
                    msg = TrialLimit.buildDeadlineMessage(this, isLogin, false);
                }
            }
            if (!StringTool.isEmpty(msg)) {
                deadlineTitleText.setText(Html.fromHtml(msg));
            } else {
                deadlineTitleText.setText(msg);
            }
        }
    }

    private void showInitView() {
        if (!AppPreferences.getInstance().hasSdkDetailInit()) {
            viewFlipper.setDisplayedChild(4);
            initView.setVisibility(View.VISIBLE);
        }
    }

    private void hideInitView() {
        viewFlipper.setDisplayedChild(4);
        initView.setVisibility(View.GONE);
    }

    private void updateNoticeVisibility() {
        // The stored preference has the form "date:flag". The close button writes today + ":0",
        // which hides the notice until the formatted date changes. Tapping the notice writes ":1",
        // which keeps it hidden because only flag "0" can show it again. A value with no colon, or
        // with a colon first, is cleared and the notice is shown. Users with an account never see
        // it.
        boolean showNotice = false;
        if (!hasAccount) {
            String downLoadNotice = AppPreferences.getInstance().getDownLoadNotice();
            if (StringTool.isEmpty(downLoadNotice)) {
                showNotice = true;
            } else {
                int index = downLoadNotice.indexOf(":");
                if (index <= 0) {
                    AppPreferences.getInstance().setDownLoadNotice("");
                    showNotice = true;
                } else {
                    String flag = downLoadNotice.substring(index + 1);
                    if ("0".equals(flag)) {
                        String date = downLoadNotice.substring(0, index);
                        String now = TimeUtil.formatNow("yyyyMMdd");
                        if (!now.equals(date)) {
                            showNotice = true;
                        }
                    }
                }
            }
        }
        if (showNotice) {
            noticeView.setVisibility(View.VISIBLE);
        } else {
            noticeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError(int action) {
        // queryTask is cleared before handling, so endPhraseTask can start the next phrase query
        // without cancelling a finished task.
        dismissLoading();
        queryTask = null;
        if (action == 2) {
            Logger.debug(TAG, "OnHttpError 查词结果返回");
            if (phraseTaskRunning) {
                endPhraseTask(3);
            } else {
                DialogManager.getInstance().showToastById(this,R.string.home_loading_word_fail,1000);
            }
            textWatchEnabled = true;
        } else if (action == 32770) {
            hideInitView();
            Logger.log(TAG, "sdk查词结果页初始化结束");
            searchWord(searchKey);
        }
    }

    @Override
    public void onResult(int action, HttpResult response) {
        dismissLoading();
        queryTask = null;
        if (action == 2) {
            Logger.debug(TAG, "OnHttpResponse 查词结果返回");
            // Only a message equal to DataBusiness.okStatus carries a WordInfo. Any other message
            // counts as a failure for the phrase or the main word.
            if (DataBusiness.okStatus.equals(response.message)) {
                handleQueryResult((WordInfo) response.content);
            } else {
                if (phraseTaskRunning) {
                    endPhraseTask(3);
                } else {
                    DialogManager.getInstance().showToastById(this,R.string.home_loading_word_fail,1000);
                }
            }
            textWatchEnabled = true;
        } else if (action == 32770) {
            Logger.log(TAG, "sdk查词结果页初始化结束");
            hideInitView();
            searchWord(searchKey);
        }
    }

    /**
     * 重新登陆
     */
    public void showReloginDialog() {
        // Account state is refreshed before the dialog is built. The content view is set after
        // show().
        refreshAccountState();
        Dialog dialog = new Dialog(this, R.style.MyDialog);
        View view = View.inflate(this, R.layout.dialog_text, null);
        TextView contentText = (TextView) view.findViewById(R.id.dialog_content_text);
        contentText.setText(R.string.home_relogin);
        Button sureBtn = (Button) view.findViewById(R.id.sureBtn);
        sureBtn.setOnClickListener(new ReloginConfirmListener(this,dialog));
        Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new ReloginCancelListener(this,dialog));
        dialog.show();
        dialog.setContentView(view);
    }

    public void openLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("tipBindPhone", true);
        // Request code 27 is handled in onActivityResult. The "tipBindPhone" extra is passed to
        // LoginActivity.
        startActivityForResult(intent, 27);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled. A cancelled voice search or login does nothing here.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case 0:
                    handleVoiceResult(data);
                    break;
                case 27:
                    Logger.log("TAG", "authorization = " + hasAccount);
                    // After login the page is refreshed. With an account, the last key is searched
                    // again and the detail view stays hidden until that result arrives. Without
                    // one, the deadline or detail page currently shown is rebuilt. A "bindPhone"
                    // extra forwards the returned intent to AccountManagerActivity.
                    showWordResult(null);
                    if (hasAccount) {
                        if (!StringTool.isEmpty(searchKey)) {
                            searchWord(searchKey);
                        }
                        viewFlipper.setDisplayedChild(0);
                        detailView.setVisibility(View.GONE);
                    } else if (viewFlipper.getDisplayedChild() == 3) {
                        showExpired();
                    } else if (viewFlipper.getDisplayedChild() == 0) {
                        showDetailView();
                    }
                    if (data != null && data.getBooleanExtra("bindPhone", false)) {
                        data.setClass(this, AccountManagerActivity.class);
                        startActivity(data);
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
            case R.id.homeLeftBtn:
                finish();
                break;
            case R.id.homeRightBtn:
                StatisticsManager.getInstance().logEvent("a4");
                searchWord(searchEditText.getText().toString());
                break;
            case R.id.homeVoiceBtn:
                StatisticsManager.getInstance().logEvent("a2");
                // The voice button starts recognition only when the box is empty. Otherwise it
                // clears the text.
                if (searchEditText.getText().length() == 0) {
                    startVoiceSearch();
                } else {
                    searchEditText.setText("");
                }
                break;
            case R.id.vocabularyRightBtn:
                showNextItem();
                break;
            case R.id.vocabularyLeftBtn:
                showPreviousItem();
                break;
            case R.id.prevKeyTV:
                StatisticsManager.getInstance().logEvent("a15");
                String prevKey = (String) prevKeyText.getTag();
                if (!StringTool.isEmpty(prevKey)) {
                    searchWord(prevKey);
                }
                break;
            case R.id.nextKeyTV:
                StatisticsManager.getInstance().logEvent("a16");
                String nextKey = (String) nextKeyText.getTag();
                if (!StringTool.isEmpty(nextKey)) {
                    searchWord(nextKey);
                }
                break;
            case R.id.homeDownLoadNoticeColseBtn:
                StatisticsManager.getInstance().logEvent("a19");
                String now = TimeUtil.formatNow("yyyyMMdd");
                AppPreferences.getInstance().setDownLoadNotice(now + ":0");
                noticeView.setVisibility(View.GONE);
                break;
            case R.id.homeDownLoadNoticeTV:
                StatisticsManager.getInstance().logEvent("a8");
                now = TimeUtil.formatNow("yyyyMMdd");
                AppPreferences.getInstance().setDownLoadNotice(now + ":1");
                noticeView.setVisibility(View.GONE);
                startActivity(new Intent(this, NewOffLineDownActivity.class));
                break;
            case R.id.login_now:
                StatisticsManager.getInstance().logEvent("g9");
                openLogin();
                break;
            case R.id.trade_now:
                StatisticsManager.getInstance().logEvent("g8");
                Intent intent = new Intent();
                intent.setClass(this, ProductActivity.class);
                startActivity(intent);
                break;
            case R.id.deleteAllBtn:
                // When every history item is marked successfully, the list is emptied and history
                // is shown again. The search box is cleared either way.
                boolean success = StudyDao.markAllHistoryItemsStatus();
                if (success) {
                    historyAdapter.setItems(null);
                    showHistory();
                }
                searchEditText.setText("");
                break;
            case R.id.deleteSingleIV:
                // The tapped view's tag holds the word to mark. The list is reloaded after a
                // successful mark, and a null reload clears the search box instead.
                String word = (String) v.getTag();
                success = StudyDao.markHistoryItemStatus(word);
                if (success) {
                    List memoItems = StudyDao.listPendingHistoryMemos();
                    if (memoItems != null) {
                        historyAdapter.setItems(memoItems);
                        showHistory();
                    } else {
                        searchEditText.setText("");
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Volume keys control the music stream, which sound playback on this page uses.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.word_detail);
        Intent intent = getIntent();
        sdkMode = intent.getBooleanExtra("extra_sdk", false);
        filterMode = intent.getBooleanExtra("extra_mode", false);
        memoFilter = (CategoryData) intent.getSerializableExtra("extra_filter");
        updateIndex = intent.getBooleanExtra("extra_update_index", false);
        memoIndex = intent.getIntExtra("extra_index", 0);

        initViews();

        refreshAccountState();

        // In filter mode, headers are skipped forward from the launch index. The first search runs
        // with navDirection 0, so memoIndex keeps the skipped-to position. If only headers remain
        // to the end, nothing is searched.
        if (filterMode) {
            intent.getStringExtra("extra_title");
            memoItems = DigitizeApplication.getInstance().getMemoItems();
            MemoItem mi;
            navDirection = 0;
            if (memoItems != null && memoIndex < memoItems.size()) {
                mi = (MemoItem) memoItems.get(memoIndex);
                while (mi.isHeader() && memoIndex < memoItems.size() - 1) {
                    memoIndex++;
                    mi = (MemoItem) memoItems.get(memoIndex);
                }
                if (!mi.isHeader()) {
                    navigating = true;
                    searchWord(mi.getUwid());
                }
            }
        } else {
            showSearchTitle = intent.getBooleanExtra("extra_show_search_title", false);
            if (showSearchTitle) {
                normalTitleView.setVisibility(View.GONE);
                searchTitleView.setVisibility(View.VISIBLE);
            } else {
                normalTitleView.setVisibility(View.VISIBLE);
                searchTitleView.setVisibility(View.GONE);
            }
            searchKey = intent.getStringExtra("extra_search_key");
            isBindPhoneFlag = intent.getBooleanExtra("extra_quick_search", false);
            List items = StudyDao.listPendingHistoryMemos();
            historyAdapter.setItems(items);

            if (sdkMode) {
                showInitView();
            }
            setTitleText(searchKey);

            // Search mode always starts the init task, whose onResult or onError then calls
            // searchWord(searchKey). The first word query therefore waits for this task.
            queryTask = new HttpAsyncTask(32770, new Object[]{Boolean.valueOf(sdkMode)}, this);
            queryTask.execute("");
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the word helper before the base class tears down the activity.
        getQueryHelper().clear();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes, in order, the sound player, then a visible loading indicator
            // (cancelling its query and clearing the phrase flag for action 2). Next, a non-empty
            // search box is cleared in search-title mode. Otherwise the activity finishes.
            if (soundPlayer.isShowing()) {
                soundPlayer.hide();
                return true;
            }
            if (isLoadingShowing()) {
                dismissLoading();
                if (queryTask != null) {
                    if (queryTask.action == 2) {
                        phraseTaskRunning = false;
                    }
                    queryTask.cancelTask();
                    queryTask = null;
                }
                return true;
            } else if (searchEditText.getText().length() == 0 || filterMode || !showSearchTitle) {
                finish();
            } else {
                searchEditText.setText("");
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Phrase loading is stopped when the page leaves the foreground. The filter's level, which
        // follows memoIndex, is saved and handed to the application as the mark position.
        stopPhraseQueue();
        if (memoFilter != null) {
            StudyDao.saveCategoryFilter(memoFilter);
            DigitizeApplication.getInstance().setMarkPosition(memoFilter.getLevel());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticsManager.getInstance().logEvent("c");
        DigitizeApplication.getInstance().setCurrentActivity(this);
        refreshAccountState();
        // The detail page is refreshed only when it is the displayed child. The history list and
        // notice are reloaded every time the page resumes.
        if (viewFlipper.getDisplayedChild() == 0) {
            showWordResult(null);
        }
        List items = StudyDao.listPendingHistoryMemos();
        historyAdapter.setItems(items);
        updateNoticeVisibility();
    }

}
