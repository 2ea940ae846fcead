/*
 * Runs a review session over the words due for review now: onResume loads the due list, picks the
 * next word with selectCurrentWord and shows it through a lazily made WordReviewViewBinder. Each
 * known/unknown tap goes through markWord, which saves the result with StudyDao, updates the
 * item's status and picks the next word, so status changes in wordList drive what comes next. The
 * mode button switches between showing the word and showing its meaning first. The session ends by
 * opening WordReviewSummaryActivity, which is told whether every word was done, and then finishing
 * this activity.
 */
package cn.telleto.android.digitize.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.telleto.android.digitize.cache.StudyDao;
import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.memo.MemoItem;
import cn.telleto.android.digitize.load.WordListItem;
import cn.telleto.android.digitize.load.WordReviewViewBinder;
import cn.telleto.android.digitize.stats.StatisticsManager;
import cn.telleto.android.digitize.util.BitmapUtils;
import cn.telleto.android.digitize.util.StringTool;

import java.util.Iterator;
import java.util.List;

/**
 * 生词复习
 */
public class WordReviewActivity extends BaseWordActivity implements View.OnClickListener {
    /**
     * false shows the word and hides the meaning; true shows the meaning and hides the word.
     */
    private boolean reviewMode = false;
    private TextView titleText;
    private Button modeButton, rightButton;
    private Button lookWordButton;
    private LinearLayout wordLayout; // 显示单词的前提下的父布局
    private Button lookWordDetailButton;
    private View wordDetailZone, knownButton, unknownButton;
    private RelativeLayout wordDetailLayout;
    private WordListItem currentItem;
    /**
     * Items are used as WordListItem; their status is -1 before review, 0 after "unknown" and 1
     * after "known".
     */
    private List wordList = null;
    /**
     * doneCount counts only words marked known; totalCount is the size of the due list.
     */
    private int doneCount = 0, totalCount = 0;
    private MemoItem currentMemo = null;
    private WordReviewViewBinder viewBinder = null;
    /**
     * Passed to the view binder as its sound listener; the activity itself handles every other
     * click.
     */
    private View.OnClickListener reviewClickListener = new ReviewClickListener(this);

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.look_word:// 查看生词
                StatisticsManager.getInstance().logEvent("j30");
                showWordView(true);
                break;
            case R.id.look_word_detail:// 查看详细释义
                StatisticsManager.getInstance().logEvent("j31");
                showDetailView(true);
                break;
            case R.id.btn_known:
                StatisticsManager.getInstance().logEvent("j32");
                markWord(1);
                break;
            case R.id.btn_unknown:
                StatisticsManager.getInstance().logEvent("j33");
                markWord(0);
                break;
            case R.id.right_btn:
                openSummary(false);
                break;
            case R.id.left_rectangle_btn:
                // Flipping the mode also resets which halves are shown and refreshes the title,
                // through setMode.
                setMode(!reviewMode);
                break;
        }
    }

    private void setMode(boolean mode) {
        reviewMode = mode;
        if (reviewMode) {
            StatisticsManager.getInstance().logEvent("j28");
            modeButton.setText(R.string.mode1);
            showWordView(false);
            showDetailView(true);
        } else {
            StatisticsManager.getInstance().logEvent("j29");
            modeButton.setText(R.string.mode0);
            showWordView(true);
            showDetailView(false);
        }
        updateTitle();
    }

    private void openSummary(boolean over) {
        Intent intent = new Intent();
        intent.setClass(this, WordReviewSummaryActivity.class);
        // summary_over is true when no word is left to review and false when the user closes early
        // with the right button.
        intent.putExtra("summary_over", over);
        startActivity(intent);

        // Finishing here keeps this screen out of the back stack behind the summary.
        finish();
    }

    private void markWord(int result) {
        // Both answer buttons are disabled while the result is saved and the next word is picked,
        // and enabled again on every path, even when nothing changed.
        knownButton.setClickable(false);
        unknownButton.setClickable(false);
        soundPlayer.dismiss();
        if (null != currentItem
                && StudyDao.reviewWordWithTime(this.userId, currentItem.getWord(), result)) {
            currentItem.setStatus(result);
            // Reselecting after the status change moves on: a known word (1) is never picked
            // again, while an unknown one (0) stays in the pool.
            selectCurrentWord();
            if (null != currentMemo) {// 还有待复习的单词
                if (1 == result) {// 认识
                    // Only known words count toward the title; e.g. with 5 due, marking 3 known
                    // and 2 unknown shows 3 of 5 while the 2 come back for review.
                    doneCount++;
                    updateTitle();
                }
                if (PlanClickListener.checkReviewAllowed(this)) {
                    showCurrentWord();
                } else {// 试用版今天可复习的单词数已用完，不再出下一个
                    // Clearing currentItem makes any further markWord call do nothing, since the
                    // null check fails.
                    currentItem = null;
                }
            } else {// 复习完成
                openSummary(true);
            }
        }
        knownButton.setClickable(true);
        unknownButton.setClickable(true);
    }

    // 查看复习单词
    private void showWordView(boolean visible) {
        if (visible) {
            lookWordButton.setVisibility(View.GONE);
            wordLayout.setVisibility(View.VISIBLE);
        } else {
            lookWordButton.setVisibility(View.VISIBLE);
            wordLayout.setVisibility(View.GONE);
        }
    }

    // 查看单词释义
    private void showDetailView(boolean visible) {
        if (visible) {
            lookWordDetailButton.setVisibility(View.GONE);
            wordDetailZone.setVisibility(View.VISIBLE);
        } else {
            lookWordDetailButton.setVisibility(View.VISIBLE);
            wordDetailZone.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_word_review);
        initViews();
    }

    private void initViews() {
        // The root background is a tiled drawable made from a bitmap resource.
        findViewById(R.id.review_root_layout).setBackgroundDrawable(BitmapUtils.createTiledDrawable(this, R.drawable.bg));

        // The content stays hidden until onResume finds words to review and is allowed to show
        // them.
        findViewById(R.id.review_content_layout).setVisibility(View.GONE);

        initTopBar();
        initWordViews();
        initDetailViews();
        initButtons();

        bindListeners();
    }

    private void initTopBar() {
        modeButton = (Button) findViewById(R.id.left_rectangle_btn);
        rightButton = (Button) findViewById(R.id.right_btn);
        titleText = (TextView) findViewById(R.id.centerTitle);

        findViewById(R.id.left_btn).setVisibility(View.GONE);
        rightButton.setVisibility(View.VISIBLE);
        modeButton.setVisibility(View.VISIBLE);

        rightButton.setText(R.string.close);
    }

    private void initWordViews() {
        lookWordButton = (Button) findViewById(R.id.look_word);
        wordLayout = (LinearLayout) findViewById(R.id.word_layout);
    }

    private void initDetailViews() {
        lookWordDetailButton = (Button) findViewById(R.id.look_word_detail);
        wordDetailZone = findViewById(R.id.word_detail_zone);
        wordDetailLayout = (RelativeLayout) findViewById(R.id.word_detail_layout);
    }

    private void initButtons() {
        knownButton = findViewById(R.id.btn_known);
        unknownButton = findViewById(R.id.btn_unknown);
    }

    private void bindListeners() {
        modeButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        lookWordButton.setOnClickListener(this);
        lookWordDetailButton.setOnClickListener(this);
        knownButton.setOnClickListener(this);
        unknownButton.setOnClickListener(this);
    }

    private void updateTitle() {
        titleText.setText(String.format(getString(R.string.word_review_title),
                Integer.valueOf(doneCount), Integer.valueOf(totalCount)));
    }

    private void showCurrentWord() {
        // Each new word starts in the layout for the current mode, undoing any "look" taps made on
        // the previous word.
        showWordView(!reviewMode);
        showDetailView(reviewMode);

        // The binder is made once, on the first word, and its containers and sound listener are
        // set only then; later words only rebind.
        if (viewBinder == null) {
            viewBinder = new WordReviewViewBinder(this);
            viewBinder.setContainers(wordLayout, wordDetailLayout);
            viewBinder.setSoundListener(reviewClickListener);
        }

        viewBinder.bind(currentMemo);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticsManager.getInstance().logEvent("jd");
        // The due list is reloaded on every resume, so the selection restarts from the stored
        // state, while doneCount keeps its value.
        wordList = StudyDao.listNeededToReviewMemos(this.userId, StringTool.getCurrentTime());
        // If there is no list, or review is not allowed, the content layout stays hidden and
        // nothing is selected.
        if (null != wordList && PlanClickListener.checkReviewAllowed(this)) {// 需要复习
            totalCount = wordList.size();
            selectCurrentWord();
            findViewById(R.id.review_content_layout).setVisibility(View.VISIBLE);
            setMode(reviewMode);
            showCurrentWord();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;

        // Back returns true only when it closed the sound popup; otherwise it returns false
        // without calling the superclass, while every other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 返回键只用于关闭弹出层，不交给父类处理
            if (soundPlayer.isShowing()) {
                soundPlayer.dismiss();
                handled = true;
            } else {
                handled = false;
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    private void selectCurrentWord() {
        // With a null list the current item and memo are left as they were, not cleared.
        if (null != wordList) {
            currentItem = null;
            currentMemo = null;
            WordListItem item;
            for (Iterator iterator = wordList.iterator(); iterator.hasNext(); ) {
                item = (WordListItem) iterator.next();
                // Unreviewed items come first, in list order.
                if (item.getStatus() == -1) {
                    currentItem = item;
                    break;
                }
            }
            if (null == currentItem) {
                // Among items marked unknown, the one with the fewest correct answers wins; the
                // strict less-than keeps the earliest on ties, e.g. counts 2, 1, 1 pick the second
                // item.
                int minCorrectCount = Integer.MAX_VALUE;
                for (Iterator iterator = wordList.iterator(); iterator.hasNext(); ) {
                    item = (WordListItem) iterator.next();
                    if (item.getStatus() == 0
                            && item.getCorrectCount() < minCorrectCount) {
                        currentItem = item;
                        minCorrectCount = item.getCorrectCount();
                    }
                }
            }
        }
        // currentMemo stays null when no item is left, and markWord treats that as the end of the
        // review.
        if (null != currentItem) {
            currentMemo = currentItem.getMemo();
        }
    }

}
