/*
 * Runs a word-plan screen that lists words from a WordListManager, with a source-mode popup, a
 * sort-order popup, a search bar and a bottom bar for adding or deleting words. onCreate builds
 * the shared click listener and handler first, then wires every view to them, and only then
 * creates the WordListManager. onResume loads data for the current user and calls refreshPlan,
 * which pushes the manager's state (mode, sort order, marked view, searching, counts) into every
 * bar and finally into the adapter. Any state change is expected to be followed by refreshPlan so
 * the views match the manager again.
 */
package cn.telleto.android.digitize.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.load.ListMode;
import cn.telleto.android.digitize.load.SortOrder;
import cn.telleto.android.digitize.load.WordListManager;
import cn.telleto.android.digitize.load.adapter.WordPlanAdapter;
import cn.telleto.android.digitize.stats.StatisticsManager;
import cn.telleto.android.digitize.util.DensityUtils;

/**
 * 背词+搜索主页面
 */
public class WordPlanActivity extends BaseWordActivity {

    private Button leftButton = null;
    private Button leftSelectedButton = null;
    private Button rightSelectedButton = null;
    private TextView middleLeftText = null;
    private TextView middleRightText = null;
    private View sourceHistoryView;
    private View sourceScbView;
    private View sourceEcView;
    private View sourceCeView;
    private View planFilterView = null;
    /**
     * Package-private, like the other fields without a modifier, so code elsewhere in this package
     * can reach them directly.
     */
    View sourceFilterButton = null;
    private TextView sourceFilterText = null;
    View planFilterButton = null;
    private TextView planFilterText = null;
    private View planSearchButton = null;

    /**
     * Both popups are built once in the init methods and only toggled or dismissed afterwards, so
     * their content views stay valid for the activity's lifetime.
     */
    PopupWindow sortFilterPopup = null;
    PopupWindow sourceFilterPopup = null;
    private View sourceFilterView = null;
    private View sortFilterView = null;
    private View sortByKeyView = null;
    private View sortByKeyDescView = null;
    private View sortByLevelView = null;
    private View sortByLevelDescView = null;
    private View sortByFamiliarView = null;
    private View sortByFamiliarDescView = null;

    private View planSearchLayout = null;
    EditText searchText = null;
    private View cancelSearchButton = null;
    View deleteSearchButton = null;

    private View planBottomLayout = null;
    private View addWordLayout = null;
    private View addAllWordView = null;
    private View addNextSomeWordView = null;
    private View deleteWordLayout = null;
    private View deleteWordsButton = null;

    private View emptyView = null;
    private TextView emptyTextView01 = null;
    private TextView emptyTextView02 = null;

    private ListView wordPlanList = null;
    WordPlanAdapter planAdapter = null;

    private PlanClickListener clickListener = null;

    /**
     * Holds the list mode, sort order, search flag and word data that every update method reads;
     * it is nulled in onDestroy, so later callbacks must check it.
     */
    WordListManager planState = null;

    PlanHandler planHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_plan);

        // The listener and handler must exist before initViews, because every init method
        // registers clickListener on its views and would otherwise register null.
        clickListener = new PlanClickListener(this);
        planHandler = new PlanHandler(this);

        initViews();
        // 初始化数据
        planState = new WordListManager();
    }


    @Override
    protected void onResume() {
        super.onResume();

        StatisticsManager.getInstance().logEvent("jb");

        // Reloads data for the inherited userId on every resume, so returning from another screen
        // always shows fresh counts. When onActivityResult has just released the manager, this
        // load runs afterwards, because Android delivers results before onResume.
        planState.load(userId);
        refreshPlan();
    }

    @Override
    protected void onDestroy() {

        // Popups are dismissed before the window goes away so no popup is left attached to a
        // destroyed activity.
        dismissPopups();

        if (planState != null) {

            // Pending messages with codes 4 and 3 are dropped so the handler cannot deliver them
            // after the manager below is released and nulled.
            planHandler.removeMessages(4);
            planHandler.removeMessages(3);

            planState.release();
            planState = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While searching, Back leaves search mode and consumes the key instead of finishing the
        // activity; the null check covers key events arriving after onDestroy.
        if (keyCode == KeyEvent.KEYCODE_BACK && planState != null
                && planState.isSearching()) {
            exitSearchMode();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Any touch-down anywhere on the screen closes an open popup before the event reaches its
        // target view, so tapping outside a popup closes it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            dismissPopups();
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Only a successful result for request code 27 shows the wait indicator and
                // releases the manager's data; other codes and cancelled results are ignored.
                case 27:
                    if (planState != null) {
                        showLoadingRes(R.string.wait);
                        planState.release();
                    }
                    break;
            }
        }
    }

    private void initViews() {

        findViewById(R.id.word_plan_layout).setBackgroundColor(
                getResources().getColor(R.color.default_background));

        initTopBar();
        initSourceFilter();
        initSortFilter();
        initSearchBar();
        initBottomBar();
        initListView();
    }

    private void initTopBar() {
        leftButton = (Button) findViewById(R.id.left_btn);
        leftSelectedButton = (Button) findViewById(R.id.left_selected);
        middleLeftText = (TextView) findViewById(R.id.middle_left_text);

        rightSelectedButton = (Button) findViewById(R.id.right_selected);
        middleRightText = (TextView) findViewById(R.id.middle_tight_text);

        // middleLeftText is GONE so it takes no space, while middleRightText is INVISIBLE so it
        // keeps its space until updateTopBar fills it with a count.
        leftButton.setVisibility(View.VISIBLE);
        leftSelectedButton.setVisibility(View.VISIBLE);
        middleLeftText.setVisibility(View.GONE);

        rightSelectedButton.setVisibility(View.VISIBLE);
        middleRightText.setVisibility(View.INVISIBLE);

        leftSelectedButton.setText(R.string.plan_mode_left);
        rightSelectedButton.setText(R.string.plan_mode_rigt);

        leftButton.setOnClickListener(clickListener);
        leftSelectedButton.setOnClickListener(clickListener);
        rightSelectedButton.setOnClickListener(clickListener);
    }

    final void updateTopBar() {
        // The right tab is selected while the manager shows marked words, and the bottom bar
        // switches to delete; otherwise the left tab is selected and the add controls and source
        // filter button are shown.
        if (planState.isShowingMarked()) {
            rightSelectedButton.setSelected(true);
            leftSelectedButton.setSelected(false);

            deleteWordLayout.setVisibility(View.VISIBLE);
            addWordLayout.setVisibility(View.GONE);
            sourceFilterButton.setVisibility(View.GONE);

        } else {
            rightSelectedButton.setSelected(false);
            leftSelectedButton.setSelected(true);

            deleteWordLayout.setVisibility(View.GONE);
            addWordLayout.setVisibility(View.VISIBLE);
            ((TextView) addNextSomeWordView
                    .findViewById(R.id.add_next_some_word_text))
                    .setText(String.format(
                            getString(R.string.add_next_some_word),
                            30));
            sourceFilterButton.setVisibility(View.VISIBLE);
        }
        // The unmastered count is shown only when it is non-zero; for example a count of 12 shows
        // "12", and a count of 0 hides the text but keeps its space.
        if (planState.getUnmasteredCount() == 0) {
            middleRightText.setVisibility(View.INVISIBLE);
        } else {
            middleRightText.setVisibility(View.VISIBLE);
            middleRightText
                    .setText(String.valueOf(planState.getUnmasteredCount()));
        }
    }

    private void initSourceFilter() {

        sourceFilterButton = findViewById(R.id.plan_source_filter_btn);
        sourceFilterText = (TextView) findViewById(R.id.plan_source_filter_text);

        // Inflated with a null parent because the view is hosted by the PopupWindow rather than by
        // the activity layout.
        sourceFilterView = getLayoutInflater().inflate(
                R.layout.word_plan_source_filter_view,
                null);

        // Width is 100 dp converted to pixels for the screen density; the height wraps the
        // entries.
        sourceFilterPopup = new PopupWindow(sourceFilterView,
                DensityUtils.dpToPx(this, 100f),
                ViewGroup.LayoutParams.WRAP_CONTENT);

        sourceHistoryView = sourceFilterView.findViewById(R.id.source_type_history);
        sourceScbView = sourceFilterView.findViewById(R.id.source_type_scb);
        sourceEcView = sourceFilterView.findViewById(R.id.source_type_ec);
        sourceCeView = sourceFilterView.findViewById(R.id.source_type_ce);

        sourceFilterButton.setOnClickListener(clickListener);

        // Each entry is tagged with its ListMode so the click listener can tell which source was
        // chosen and updateSourceFilter can find the entry with findViewWithTag.
        sourceHistoryView.setTag(ListMode.HISTORY);
        sourceScbView.setTag(ListMode.SCB);
        sourceEcView.setTag(ListMode.SC_EC);
        sourceCeView.setTag(ListMode.SC_CE);

        sourceHistoryView.setOnClickListener(clickListener);
        sourceScbView.setOnClickListener(clickListener);
        sourceEcView.setOnClickListener(clickListener);
        sourceCeView.setOnClickListener(clickListener);
    }

    private void initSortFilter() {
        planFilterView = findViewById(R.id.plan_filter_view);
        // Starts INVISIBLE; refreshPlan makes it VISIBLE or GONE depending on whether the manager
        // is searching.
        planFilterView.setVisibility(View.INVISIBLE);

        planFilterButton = findViewById(R.id.plan_filter_btn);
        planFilterText = (TextView) findViewById(R.id.plan_filter_text);

        planSearchButton = findViewById(R.id.plan_search_btn);

        sortFilterView = getLayoutInflater().inflate(
                R.layout.word_plan_filter_view,
                null);

        // Same construction as the source popup, but 120 dp wide.
        sortFilterPopup = new PopupWindow(sortFilterView,
                DensityUtils.dpToPx(this, 120f),
                ViewGroup.LayoutParams.WRAP_CONTENT);

        sortByKeyView = sortFilterView.findViewById(R.id.sort_by_key);
        sortByKeyDescView = sortFilterView.findViewById(R.id.sort_by_key_desc);
        sortByLevelView = sortFilterView.findViewById(R.id.sort_by_level);
        sortByLevelDescView = sortFilterView
                .findViewById(R.id.sort_by_level_desc);
        sortByFamiliarView = sortFilterView
                .findViewById(R.id.sort_by_familiar);
        sortByFamiliarDescView = sortFilterView
                .findViewById(R.id.sort_by_familiar_desc);

        // Tags map each sort entry to its SortOrder, used by the click listener and by
        // updateSortFilter's findViewWithTag lookup.
        sortByKeyView.setTag(SortOrder.SORT_BY_KEY);
        sortByKeyDescView.setTag(SortOrder.SORT_BY_KEY_DESC);
        sortByLevelView.setTag(SortOrder.SORT_BY_LEVEL);
        sortByLevelDescView.setTag(SortOrder.SORT_BY_LEVEL_DESC);
        sortByFamiliarView.setTag(SortOrder.SORT_BY_FAMILIAR);
        sortByFamiliarDescView.setTag(SortOrder.SORT_BY_FAMILIAR_DESC);

        planFilterButton.setOnClickListener(clickListener);
        planSearchButton.setOnClickListener(clickListener);

        sortByKeyView.setOnClickListener(clickListener);
        sortByKeyDescView.setOnClickListener(clickListener);
        sortByLevelView.setOnClickListener(clickListener);
        sortByLevelDescView.setOnClickListener(clickListener);
        sortByFamiliarView.setOnClickListener(clickListener);
        sortByFamiliarDescView.setOnClickListener(clickListener);
    }

    private void initSearchBar() {
        planSearchLayout = findViewById(R.id.plan_search_layout);
        searchText = (EditText) findViewById(R.id.search_text);
        cancelSearchButton = findViewById(R.id.cancel_search_btn);
        deleteSearchButton = findViewById(R.id.delete_search_btn);

        cancelSearchButton.setOnClickListener(clickListener);
        deleteSearchButton.setOnClickListener(clickListener);

        searchText.addTextChangedListener(new SearchTextWatcher(this));

        // The search bar stays hidden until refreshPlan sees the manager in searching mode.
        planSearchLayout.setVisibility(View.GONE);
    }

    private void initBottomBar() {

        planBottomLayout = findViewById(R.id.plan_bottom_layout);
        addWordLayout = findViewById(R.id.add_word_layout);
        addAllWordView = findViewById(R.id.add_all_word);
        addNextSomeWordView = findViewById(R.id.add_next_some_word);

        deleteWordLayout = findViewById(R.id.delete_word_layout);
        deleteWordsButton = findViewById(R.id.delete_words_btn);

        addAllWordView.setOnClickListener(clickListener);
        addNextSomeWordView.setOnClickListener(clickListener);

        deleteWordsButton.setOnClickListener(clickListener);
    }

    private void initListView() {
        emptyView = findViewById(R.id.empty_view);
        emptyTextView01 = (TextView) findViewById(R.id.empty_text_view_01);
        emptyTextView02 = (TextView) findViewById(R.id.empty_text_view_02);

        wordPlanList = (ListView) findViewById(R.id.word_plan_list);
        // The adapter shares clickListener with the rest of the screen, so clicks inside list rows
        // go through the same listener as the bars.
        planAdapter = new WordPlanAdapter(getApplicationContext(),
                clickListener);
        wordPlanList.setAdapter(planAdapter);
        wordPlanList.setOnScrollListener(new PlanScrollListener(this));
    }

    final void refreshPlan() {
        // Each update reads planState and must run after load or after a state change; the adapter
        // gets the data last, once the bars match it.
        updateTopBar();
        updateSourceFilter(); // 更新SourceFilter
        updateSortFilter();
        updateBottomBar();
        updateEmptyState();

        // Search mode swaps the filter bar for the search bar; the two are never visible together.
        if (planState.isSearching()) {
            planFilterView.setVisibility(View.GONE);
            planSearchLayout.setVisibility(View.VISIBLE);
        } else {
            planFilterView.setVisibility(View.VISIBLE);
            planSearchLayout.setVisibility(View.GONE);
        }

        planAdapter.setData(planState);
    }

    private void updateSourceFilter() {

        int addAllImgRes;
        int addAllTextColor;

        int filterTextRes;

        // HISTORY and SCB keep "add all" clickable with the unselect image and white text; SC_EC
        // and SC_CE make it unclickable with the selected image and font_909293 text. Any other
        // mode leaves it clickable and sets filterTextRes to 0.
        switch (planState.getListMode()) {
            case HISTORY:
                addAllWordView.setClickable(true);
                addAllImgRes = R.drawable.plan_add_all_unselect;
                addAllTextColor = R.color.base_white;
                filterTextRes = R.string.source_type_history;
                break;
            case SCB:
                addAllWordView.setClickable(true);
                addAllImgRes = R.drawable.plan_add_all_unselect;
                addAllTextColor = R.color.base_white;
                filterTextRes = R.string.source_type_scb;
                break;
            case SC_EC:
                addAllWordView.setClickable(false);
                addAllImgRes = R.drawable.plan_add_all_selected;
                addAllTextColor = R.color.font_909293;
                filterTextRes = R.string.source_type_ec;
                break;
            case SC_CE:
                addAllWordView.setClickable(false);
                addAllImgRes = R.drawable.plan_add_all_selected;
                addAllTextColor = R.color.font_909293;
                filterTextRes = R.string.source_type_ce;
                break;
            default:
                addAllWordView.setClickable(true);
                addAllImgRes = R.drawable.plan_add_all_selected;
                addAllTextColor = R.color.base_white;
                filterTextRes = 0;
                break;
        }

        ((ImageView) addAllWordView.findViewById(R.id.add_all_word_img))
                .setImageResource(addAllImgRes);
        ((TextView) addAllWordView.findViewById(R.id.add_all_word_text))
                .setTextColor(getResources().getColor(addAllTextColor));

        // A zero resource leaves the current label text unchanged rather than clearing it.
        if (filterTextRes != 0) {
            sourceFilterText.setText(filterTextRes);
        }

        // The EC and CE entries are always hidden, and the entry for the current mode is hidden as
        // well; for example in SCB mode only the history entry remains visible.
        sourceHistoryView.setVisibility(View.VISIBLE);
        sourceScbView.setVisibility(View.VISIBLE);
        sourceEcView.setVisibility(View.GONE);
        sourceCeView.setVisibility(View.GONE);
        sourceFilterView.findViewWithTag(planState.getListMode()).setVisibility(
                View.GONE);
    }

    private void updateSortFilter() {
        int filterTextRes = 0;

        // Orders not listed leave filterTextRes at 0, which leaves the label unchanged.
        switch (planState.getSortOrder()) {
            case SORT_BY_FAMILIAR_DESC:
                filterTextRes = R.string.plan_filter_familiar_desc;
                break;
            case SORT_BY_FAMILIAR:
                filterTextRes = R.string.plan_filter_familiar;
                break;
            case SORT_BY_KEY_DESC:
                filterTextRes = R.string.plan_filter_key_desc;
                break;
            case SORT_BY_KEY:
                filterTextRes = R.string.plan_filter_key;
                break;
            case SORT_BY_LEVEL_DESC:
                filterTextRes = R.string.plan_filter_level_desc;
                break;
            case SORT_BY_LEVEL:
                filterTextRes = R.string.plan_filter_level;
                break;
        }

        if (filterTextRes != 0) {
            planFilterText.setText(filterTextRes);
        }

        // The level entries are always hidden, and the current order is hidden too; for example
        // with SORT_BY_KEY the popup shows familiar, familiar descending and key descending.
        sortByFamiliarView.setVisibility(View.VISIBLE);
        sortByFamiliarDescView.setVisibility(View.VISIBLE);
        sortByKeyView.setVisibility(View.VISIBLE);
        sortByKeyDescView.setVisibility(View.VISIBLE);
        sortByLevelView.setVisibility(View.GONE);
        sortByLevelDescView.setVisibility(View.GONE);

        sortFilterView.findViewWithTag(planState.getSortOrder()).setVisibility(
                View.GONE);
    }

    /**
     * Sets the bottom layouts the same way updateTopBar does, so they match whichever of the two
     * methods runs.
     */
    private void updateBottomBar() {
        if (planState.isShowingMarked()) {
            deleteWordLayout.setVisibility(View.VISIBLE);
            addWordLayout.setVisibility(View.GONE);
        } else {
            deleteWordLayout.setVisibility(View.GONE);
            addWordLayout.setVisibility(View.VISIBLE);

            ((TextView) addNextSomeWordView
                    .findViewById(R.id.add_next_some_word_text))
                    .setText(String.format(
                            getString(R.string.add_next_some_word),
                            30));
        }
    }

    private void updateEmptyState() {
        // Both views are reset first, so when the early return below is taken the list is shown
        // and the empty view hidden.
        wordPlanList.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);

        // A search with no results still shows the empty list, not the empty-state message.
        if (planState.getCount() != 0 || planState.isSearching()) {
            return;
        }

        // With no marked words, the empty view shows the unselected texts.
        if (planState.isShowingMarked()) {
            wordPlanList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyTextView01
                    .setText(R.string.word_plan_empty_unselected);
            emptyTextView02.setText(
                    R.string.word_plan_empty_unselected_tip);
        } else {
            wordPlanList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            if (planState.getListMode() == ListMode.HISTORY) {
                emptyTextView01.setText(R.string.word_plan_empty_history);
                emptyTextView02.setText(R.string.word_plan_empty_other_source);
            } else if (planState.getListMode() == ListMode.SCB) {
                emptyTextView01.setText(R.string.word_plan_empty_scb);
                emptyTextView02.setText(R.string.word_plan_empty_other_source);
            } else {
                // In the SC_EC and SC_CE modes with no words, the list and the empty view are both
                // hidden.
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    final void dismissPopups() {
        // Both popups are checked for null so this is harmless before the init methods have built
        // them.
        if (sortFilterPopup != null && sortFilterPopup.isShowing()) {
            sortFilterPopup.dismiss();
        }
        if (sourceFilterPopup != null && sourceFilterPopup.isShowing()) {
            sourceFilterPopup.dismiss();
        }
    }

    /**
     * 退出Activity
     */
    final void exitActivity() {
        finish();
    }

    /**
     * 切换到搜索模式
     */
    final void enterSearchMode() {
        // The flag is set before refreshPlan so that refreshPlan shows the search bar instead of
        // the filter bar.
        planState.setSearching(true);
        // The cursor goes to position 0 and the field is made focusable in touch mode so
        // requestFocus can take focus from a touch-driven screen.
        searchText.setSelection(0);
        searchText.setFocusable(true);
        searchText.setFocusableInTouchMode(true);
        searchText.requestFocus();

        // 弹出键盘
        scheduleShowKeyboard();
        // 刷新页面
        refreshPlan();
    }

    /**
     * 退出搜索模式
     */
    final void exitSearchMode() {
        planState.setSearching(false);
        // Setting null clears the field, which notifies the SearchTextWatcher registered in
        // initSearchBar before refreshPlan redraws the screen.
        searchText.setText(null);
        refreshPlan();
    }

    private void scheduleShowKeyboard() {
        // The keyboard task runs 500 ms later, after refreshPlan has made the search bar visible
        // and the field has taken focus.
        searchText.postDelayed(new ShowKeyboardTask(this, searchText), 500);
    }

    /**
     * 显示或隐藏弹出窗口
     */
    void togglePopup(PopupWindow popup, View view) {
        // Shows the popup below the anchor view when it is closed and dismisses it when it is
        // open; a null popup is ignored.
        if (popup != null) {
            if (popup.isShowing()) {
                popup.dismiss();
            } else {
                popup.showAsDropDown(view);
            }
        }
    }

    /**
     * Logs one statistics event code per source mode; any other mode logs nothing.
     */
    void logSourceType(ListMode mode) {
        switch (mode) {
            case HISTORY:
                StatisticsManager.getInstance().logEvent("j4");
                break;
            case SCB:
                StatisticsManager.getInstance().logEvent("j5");
                break;
            case SC_EC:
                StatisticsManager.getInstance().logEvent("j6");
                break;
            case SC_CE:
                StatisticsManager.getInstance().logEvent("j7");
                break;
            default:break;
        }
    }

    /**
     * Logs one statistics event code per sort order; any other order logs nothing.
     */
    void logSortOrder(SortOrder order) {
        switch (order) {
            case SORT_BY_KEY:
                StatisticsManager.getInstance().logEvent("j8");
                break;
            case SORT_BY_KEY_DESC:
                StatisticsManager.getInstance().logEvent("j9");
                break;
            case SORT_BY_FAMILIAR:
                StatisticsManager.getInstance().logEvent("j12");
                break;
            case SORT_BY_FAMILIAR_DESC:
                StatisticsManager.getInstance().logEvent("j13");
                break;
            case SORT_BY_LEVEL:
                StatisticsManager.getInstance().logEvent("j10");
                break;
            case SORT_BY_LEVEL_DESC:
                StatisticsManager.getInstance().logEvent("j11");
                break;
            default:break;
        }
    }

}
