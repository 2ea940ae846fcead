/*
 * Shows the user's word plans as a list, with a familiarity filter, a sort order, a search bar and
 * a way to create a new plan. onResume makes sure default categories exist, loads the shared
 * WordListModel for the user and calls updateContent, which picks the empty view or the list and
 * refreshes every filter label from the model. Every button, popup option and list item reports to
 * one PlanClickListener, which calls back into the package-visible methods here, such as
 * togglePopup, enterSearchMode, updateContent and showCreateDialog. Popup options carry their
 * FamiliarFilter or SortOrder value as a view tag, so the update methods can find the current
 * choice with findViewWithTag and hide it.
 */
package cn.telleto.android.digitize.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.telleto.android.digitize.cache.StudyDao;
import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.load.FamiliarFilter;
import cn.telleto.android.digitize.load.SortOrder;
import cn.telleto.android.digitize.load.WordListModel;
import cn.telleto.android.digitize.model.adapter.PlanListAdapter;
import cn.telleto.android.digitize.stats.StatisticsManager;
import cn.telleto.android.digitize.util.DensityUtils;
import cn.telleto.android.digitize.util.Logger;

/**
 * 词库准备界面
 */
public class WordReadyPlanActivity extends BaseActivity {
    private TextView titleText = null;
    private Button leftButton = null, rightButton = null;

    private View noPlanView = null, newPlanView = null, planView = null;

    /**
     * Created in onCreate before init(), because init() hands this same instance to every view,
     * including the list adapter.
     */
    private PlanClickListener planClickListener = null;

    private TextView newPlanText = null;
    private ListView planListView = null;

    /**
     * Package-visible like the other non-private fields below; PlanClickListener and the other
     * helpers built with this activity are in the same package.
     */
    PlanListAdapter planListAdapter = null;
    /**
     * Created after init(), so nothing called from init() may use it; onResume reloads it each
     * time the screen returns.
     */
    WordListModel wordListModel = null;

    //会员筛选
    View planRememberFilterBtn = null;
    private TextView planRememberFilterText = null;

    /**
     * Shows the three familiarity choices; its width is fixed at 100 dp and its height wraps the
     * content.
     */
    PopupWindow memberFilterPopup = null;
    private View memberFilterView = null, selectAllLayout = null, selectMemberYesLayout = null, selectMemberNoLayout = null;
    private TextView selectAllText = null, selectMemberYesText = null, selectMemberNoText = null;

    //排序、搜索
    private View planFilterView = null, planSearchBtn = null, planSearchLayout = null, cancelSearchBtn = null;
    View planFilterBtn = null, deleteSearchBtn = null;
    private View sortByKeyView = null, sortByKeyDescView = null, sortByLevelView = null, sortByLevelDescView = null, sortByFamiliarView = null, sortByFamiliarDescView = null;
    private TextView planFilterText = null;

    /**
     * Shows the sort choices; its width is fixed at 120 dp.
     */
    PopupWindow filterPopup = null;
    private View filterView = null;

    EditText searchText = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_ready_plan);
        planClickListener = new PlanClickListener(this);

        init();

        wordListModel = new WordListModel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticsManager.getInstance().logEvent("ja");

        // Runs before load() so that the model reads the default categories for this user.
        StudyDao.ensureDefaultCategories(this.userId);

        wordListModel.load(this.userId);

        updateContent();
    }

    @Override
    protected void onPause() {
        // All three content views are hidden here; on resume, updateContent shows the empty view
        // or the list again, and only updateMemberFilter can show newPlanView.
        newPlanView.setVisibility(View.GONE);
        noPlanView.setVisibility(View.GONE);
        planView.setVisibility(View.GONE);

        super.onPause();
    }

    /**
     * 更新界面显示内容
     */
    final void updateContent() {
        // An empty model shows only the "no plan" view and leaves the filter labels and the
        // adapter as they were.
        if (wordListModel != null && wordListModel.getAllCount() == 0) {
            noPlanView.setVisibility(View.VISIBLE);
            planView.setVisibility(View.GONE);
        } else {
            if (wordListModel.getAllCount() == 0) {
                noPlanView.setVisibility(View.VISIBLE);
                planView.setVisibility(View.GONE);
            } else {
                noPlanView.setVisibility(View.GONE);
                planView.setVisibility(View.VISIBLE);

                updateMemberFilter();
                updateSortFilter();

                // The search bar and the filter bar share one row, and the model's searching flag
                // picks which one is shown, so the row stays right after a resume.
                if (wordListModel.isSearching()) {
                    planFilterView.setVisibility(View.GONE);
                    planSearchLayout.setVisibility(View.VISIBLE);
                } else {
                    planFilterView.setVisibility(View.VISIBLE);
                    planSearchLayout.setVisibility(View.GONE);
                }

                // Passes the model to the adapter only after the labels are refreshed, which keeps
                // labels and rows built from the same model state.
                planListAdapter.setModel(wordListModel);
            }
        }
    }

    private void init() {
        // The sub-inits below only look up views and wire listeners, so their order matters only
        // where they share fields, e.g. planView is set in initNoPlanView.
        findViewById(R.id.word_ready_plan_layout).setBackgroundColor(getResources().getColor(R.color.default_background));

        //初始化顶部bar
        initTopBar();

        //初始化会员进度筛选
        initMemberFilter();

        //初始化排序、搜索框
        initSortFilter();

        //初始化搜索框
        initSearchBar();

        //设置列表
        initListView();

        //加载新建词库view
        initNoPlanView();

        //加载空列表view
        initNewRemReadyView();
    }

    /**
     * 初始化无任务计划的界面
     */
    private void initNoPlanView() {
        planView = findViewById(R.id.word_ready_plan_view);
        noPlanView = findViewById(R.id.no_word_ready_plan_view);
    }

    /**
     * 初始化顶部bar
     */
    private void initTopBar() {
        titleText = (TextView) findViewById(R.id.centerTitle);

        leftButton = (Button) findViewById(R.id.left_btn);
        rightButton = (Button) findViewById(R.id.right_btn);

        titleText.setText(R.string.word_plan_title);

        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.word_plan_create);

        leftButton.setOnClickListener(planClickListener);
        rightButton.setOnClickListener(planClickListener);
    }

    /**
     * 初始化会员进度筛选
     */
    private void initMemberFilter() {
        //会员进度筛选
        planRememberFilterBtn = findViewById(R.id.plan_remember_filter_btn);
        planRememberFilterText = (TextView) findViewById(R.id.plan_remember_filter_text);

        //弹出筛选框
        memberFilterView = getLayoutInflater().inflate(R.layout.word_plan_memeber_filter_view, null);
        // The popup content is inflated with no parent, so the layout's root size attributes are
        // replaced by the sizes given here.
        memberFilterPopup = new PopupWindow(memberFilterView, DensityUtils.dpToPx(this, 100.0F), ViewGroup.LayoutParams.WRAP_CONTENT);

        selectAllLayout = memberFilterView.findViewById(R.id.select_all_layout);
        selectMemberYesLayout = memberFilterView.findViewById(R.id.select_memeber_yes_layout);
        selectMemberNoLayout = memberFilterView.findViewById(R.id.select_memeber_no_layout);

        selectAllText = (TextView) memberFilterView.findViewById(R.id.select_all_text);
        selectMemberYesText = (TextView) memberFilterView.findViewById(R.id.select_memeber_yes_text);
        selectMemberNoText = (TextView) memberFilterView.findViewById(R.id.select_memeber_no_text);

        // These tags are the lookup keys for findViewWithTag in updateMemberFilter, and presumably
        // how the listener knows which filter was chosen, so each tag must stay a distinct
        // FamiliarFilter value.
        selectAllLayout.setTag(FamiliarFilter.ALL);
        selectMemberYesLayout.setTag(FamiliarFilter.YES);
        selectMemberNoLayout.setTag(FamiliarFilter.NO);

        planRememberFilterBtn.setOnClickListener(planClickListener);

        selectAllLayout.setOnClickListener(planClickListener);
        selectMemberYesLayout.setOnClickListener(planClickListener);
        selectMemberNoLayout.setOnClickListener(planClickListener);
    }

    /**
     * 初始化排序筛选及搜索按钮
     */
    private void initSortFilter() {
        //进入搜索按钮
        planSearchBtn = findViewById(R.id.plan_search_btn);

        //筛选状态view
        planFilterView = findViewById(R.id.plan_filter_view);
        planFilterBtn = findViewById(R.id.plan_filter_btn);
        planFilterText = (TextView) findViewById(R.id.plan_filter_text);

        //弹出筛选框
        filterView = getLayoutInflater().inflate(R.layout.word_plan_filter_view, null);
        filterPopup = new PopupWindow(filterView, DensityUtils.dpToPx(this, 120.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        sortByKeyView = filterView.findViewById(R.id.sort_by_key);
        sortByKeyDescView = filterView.findViewById(R.id.sort_by_key_desc);
        sortByLevelView = filterView.findViewById(R.id.sort_by_level);
        sortByLevelDescView = filterView.findViewById(R.id.sort_by_level_desc);
        sortByFamiliarView = filterView.findViewById(R.id.sort_by_familiar);
        sortByFamiliarDescView = filterView.findViewById(R.id.sort_by_familiar_desc);

        // Tags map each option to its SortOrder; updateSortFilter looks the current order up by
        // this tag, so each value must be tagged on exactly one view.
        sortByKeyView.setTag(SortOrder.SORT_BY_KEY);
        sortByKeyDescView.setTag(SortOrder.SORT_BY_KEY_DESC);
        sortByLevelView.setTag(SortOrder.SORT_BY_LEVEL);
        sortByLevelDescView.setTag(SortOrder.SORT_BY_LEVEL_DESC);
        sortByFamiliarView.setTag(SortOrder.SORT_BY_FAMILIAR);
        sortByFamiliarDescView.setTag(SortOrder.SORT_BY_FAMILIAR_DESC);

        planFilterBtn.setOnClickListener(planClickListener);
        planSearchBtn.setOnClickListener(planClickListener);

        sortByKeyView.setOnClickListener(planClickListener);
        sortByKeyDescView.setOnClickListener(planClickListener);
        sortByLevelView.setOnClickListener(planClickListener);
        sortByLevelDescView.setOnClickListener(planClickListener);
        sortByFamiliarView.setOnClickListener(planClickListener);
        sortByFamiliarDescView.setOnClickListener(planClickListener);
    }

    /**
     * 初始化搜索词搜索框
     */
    private void initSearchBar() {
        //搜索框
        planSearchLayout = findViewById(R.id.plan_search_layout);
        searchText = (EditText) findViewById(R.id.search_text);

        cancelSearchBtn = findViewById(R.id.cancel_search_btn);
        deleteSearchBtn = findViewById(R.id.delete_search_btn);

        cancelSearchBtn.setOnClickListener(planClickListener);
        deleteSearchBtn.setOnClickListener(planClickListener);

        // The watcher is given the activity rather than the EditText, so it can act on the model
        // and list when the query changes.
        searchText.addTextChangedListener(new SearchTextWatcher(this));
        planSearchLayout.setVisibility(View.GONE);
    }

    /**
     * 生词本词库列表
     */
    private void initListView() {
        planListView = (ListView) findViewById(R.id.word_ready_plan_list);

        planListAdapter = new PlanListAdapter(getApplicationContext(), planClickListener);

        planListView.setAdapter(planListAdapter);
        planListView.setOnScrollListener(new PlanScrollListener(this));
    }

    /**
     * “新单词”筛选时，如果Item数为0，提示新建
     */
    private void initNewRemReadyView() {
        newPlanView = findViewById(R.id.new_plan_view);
        newPlanText = (TextView) findViewById(R.id.new_plan_text);

        newPlanText.setOnClickListener(planClickListener);

        // Builds one HTML string: the first text in a grey font, then the second text underlined
        // in a blue font, so the tappable part looks like a link.
        String head = "<font color='#999999'>";
        String tail = getString(R.string.no_word_plan6);
        String middle = getString(R.string.no_word_plan5);

        String color = "<font color='#60b1f0'><u>";

        String endColor = "</u></font>";

        String text = head + middle + "</font>" + color + tail + endColor;

        newPlanText.setText(Html.fromHtml(text));
    }

    /**
     * 更新会员筛选标签
     */
    private void updateMemberFilter() {
        //当前为“新单词”选项时，Item数为0显示新建view
        if (wordListModel.getFilter() == FamiliarFilter.NO && wordListModel != null &&
                wordListModel.getYesCount() != 0 && wordListModel.getNoCount() == 0) {
            newPlanView.setVisibility(View.VISIBLE);
            planListView.setVisibility(View.GONE);
        } else {
            newPlanView.setVisibility(View.GONE);
            planListView.setVisibility(View.VISIBLE);
        }

        int textId = 0;
        switch (wordListModel.getFilter()) {
            case ALL:
                textId = R.string.rememver_all_text;
                break;
            case NO:
                textId = R.string.rememver_no_text;
                break;
            case YES:
                textId = R.string.rememver_yes_text;
                break;
        }

        if (textId != 0) {
            // The label for the current filter is its format string filled with the count under
            // that filter; e.g. filter YES with 12 matching words fills rememver_yes_text with 12.
            String text = String.format(getString(textId), Integer.valueOf(wordListModel.getFilterCount()));
            planRememberFilterText.setText(text);
        }

        // Each popup option shows its own count from countFor, whatever filter is active, so the
        // user sees all three totals before switching.
        String text = String.format(getString(R.string.rememver_all_text), Integer.valueOf(wordListModel.countFor(FamiliarFilter.ALL)));
        selectAllText.setText(text);

        text = String.format(getString(R.string.rememver_yes_text), Integer.valueOf(wordListModel.countFor(FamiliarFilter.YES)));
        selectMemberYesText.setText(text);

        text = String.format(getString(R.string.rememver_no_text), Integer.valueOf(wordListModel.countFor(FamiliarFilter.NO)));
        selectMemberNoText.setText(text);

        // All three are made visible first, and then the current filter's option is hidden, so the
        // popup always lists exactly the two other choices.
        selectAllLayout.setVisibility(View.VISIBLE);
        selectMemberNoLayout.setVisibility(View.VISIBLE);
        selectMemberYesLayout.setVisibility(View.VISIBLE);
        memberFilterView.findViewWithTag(wordListModel.getFilter()).setVisibility(View.GONE);
    }

    /**
     * 更新排序筛选标签
     */
    private void updateSortFilter() {
        // textId stays 0 when the order has no case here, and then the old label is kept.
        int textId = 0;

        switch (wordListModel.getSortOrder()) {
            case SORT_BY_KEY:
                textId = R.string.plan_filter_key;
                break;
            case SORT_BY_KEY_DESC:
                textId = R.string.plan_filter_key_desc;
                break;
            case SORT_BY_LEVEL:
                textId = R.string.plan_filter_level;
                break;
            case SORT_BY_LEVEL_DESC:
                textId = R.string.plan_filter_level_desc;
                break;
            case SORT_BY_FAMILIAR:
                textId = R.string.plan_filter_familiar;
                break;
            case SORT_BY_FAMILIAR_DESC:
                textId = R.string.plan_filter_familiar_desc;
                break;
        }

        if (textId != 0) {
            planFilterText.setText(textId);
        }

        sortByFamiliarView.setVisibility(View.VISIBLE);
        sortByFamiliarDescView.setVisibility(View.VISIBLE);
        sortByKeyView.setVisibility(View.VISIBLE);
        sortByKeyDescView.setVisibility(View.VISIBLE);
        // The level options are always hidden, so the popup offers only key and familiarity
        // orders.
        sortByLevelView.setVisibility(View.GONE);
        sortByLevelDescView.setVisibility(View.GONE);

        //找到该项不显示
        Object tag = wordListModel.getSortOrder();
        // findViewWithTag also matches hidden views, so this works even when the current order is
        // a level order; e.g. SORT_BY_KEY leaves key desc, familiar and familiar desc visible,
        // while SORT_BY_LEVEL leaves all four key and familiarity options.
        View targetView = filterView.findViewWithTag(tag);
        targetView.setVisibility(View.GONE);
    }

    /**
     * 弹出或关闭popupwindow
     */
    void togglePopup(PopupWindow popup, View view) {
        // A null popup is ignored; otherwise each call flips the popup between shown and
        // dismissed, anchored below the given view.
        if (popup != null) {
            if (popup.isShowing()) {
                popup.dismiss();
            } else {
                popup.showAsDropDown(view);
            }
        }
    }

    /**
     * 进入搜索状态
     */
    final void enterSearchMode() {
        wordListModel.setSearching(true);
        searchText.setSelection(0);
        // focusableInTouchMode must be set as well, or requestFocus has no effect while the device
        // is in touch mode.
        searchText.setFocusable(true);
        searchText.setFocusableInTouchMode(true);
        searchText.requestFocus();
        // The keyboard task is posted to the view's queue, so it runs after this method returns
        // and after the visibility changes below.
        scheduleShowKeyboard();
        planSearchLayout.setVisibility(View.VISIBLE);
        planFilterView.setVisibility(View.GONE);
    }

    /**
     * 退出搜索状态
     */
    final void exitSearchMode() {
        wordListModel.setSearching(false);
        // Clearing the text fires the SearchTextWatcher once more, after the model has already
        // left search mode.
        searchText.setText(null);
        planSearchLayout.setVisibility(View.GONE);
        planFilterView.setVisibility(View.VISIBLE);
    }

    /**
     * 关闭popupwindow
     */
    final void dismissPopups() {
        //隐藏词库筛选会员进度
        if (filterPopup != null && filterPopup.isShowing()) {
            filterPopup.dismiss();
        }

        //隐藏会员筛选
        if (memberFilterPopup != null && memberFilterPopup.isShowing()) {
            memberFilterPopup.dismiss();
        }
    }

    /**
     * 获取焦点键盘弹出
     */
    private void scheduleShowKeyboard() {
        // ShowKeyboardTask runs 500 ms later on the UI thread through the EditText's handler.
        searchText.postDelayed(new ShowKeyboardTask(this, searchText), 500);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any finger-down anywhere in the window closes open popups first; the event is still
        // dispatched normally, so the tapped view also gets its touch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            dismissPopups();
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes the sound popup from the base activity, then leaves search mode,
            // and only when neither applies does the superclass handle it.
            if (soundPlayer.isShowing()) {
                soundPlayer.dismiss();
                handled = true;
            } else if (wordListModel != null && wordListModel.isSearching()) {
                handled = true;
                exitSearchMode();
            }
        }

        if (!handled) {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    public void showCreateDialog() {
        // Three paths: with no pending study task, or with a pending task but no review flag, the
        // plan screen opens at once; only a pending task with reviews asks for confirmation first.
        if (wordListModel.hasPending()) {
            //当前有学习任务，则弹出提示是否新建新的任务
            if (wordListModel.isReviewFlag()) {
                //当前有学习任务，并且有复习的，提示是否真的要新建
                final Dialog dialog = new Dialog(this, R.style.MyDialog);
                View view = View.inflate(this, R.layout.dialog_text, null);
                ((TextView) view.findViewById(R.id.dialog_content_text)).setText(R.string.word_plan_create_new_tip);
                Button sureBtn = (Button) view.findViewById(R.id.sureBtn);
                sureBtn.setText(R.string.yes);
                // Both buttons get the dialog so that they can close it; what each one does next
                // is up to these listener classes.
                sureBtn.setOnClickListener(new ConfirmCreateListener(this, dialog));
                Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
                cancelBtn.setText(R.string.no);
                cancelBtn.setOnClickListener(new CancelCreateListener(this, dialog));

                // The dialog is shown first and its content view is set afterwards; keep this
                // order in mind when changing it.
                dialog.show();
                dialog.setContentView(view);
            } else {
                //没有复习任务，直接创建新的学习任务
                startWordPlan(false);
            }
        } else {
            //没有学习任务，直接进入学习准备界面
            startWordPlan(false);
        }
    }

    /**
     * With resetPlan true the model's progress is cleared before it is released; the event logged
     * tells the two cases apart.
     */
    void startWordPlan(boolean resetPlan) {
        if (wordListModel != null) {
            if (resetPlan) {
                wordListModel.resetProgress();
            }

            // The model is released before the next screen opens, and this activity stays on the
            // back stack, so onResume reloads the model when the user returns.
            wordListModel.release();
        }

        if (resetPlan) {
            StatisticsManager.getInstance().logEvent("j20");
        } else {
            StatisticsManager.getInstance().logEvent("j19");
        }

        Intent intent = new Intent();
        intent.setClass(this, WordPlanActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        Logger.debug("TAG", "onDestroy");

        if (wordListModel != null) {
            wordListModel.release();
        }
        // Popups are dismissed before the window goes away; dismissPopups skips any that are null
        // or not showing.
        dismissPopups();

        super.onDestroy();
    }

    /**
     * Each filter value maps to one statistics event; a value with no case here logs nothing.
     */
    void logFamiliarFilter(FamiliarFilter filter) {
        switch (filter) {
            case ALL:
                StatisticsManager.getInstance().logEvent("j1");
                break;
            case NO:
                StatisticsManager.getInstance().logEvent("j3");
                break;
            case YES:
                StatisticsManager.getInstance().logEvent("j2");
                break;
        }
    }

    /**
     * 统计排序方式
     */
    void logSortOrder(SortOrder order) {
        // Each of the six sort orders maps to its own event; any other value logs nothing.
        switch (order) {
            case SORT_BY_FAMILIAR:
                StatisticsManager.getInstance().logEvent("j12");
                break;
            case SORT_BY_FAMILIAR_DESC:
                StatisticsManager.getInstance().logEvent("j13");
                break;
            case SORT_BY_KEY:
                StatisticsManager.getInstance().logEvent("j8");
                break;
            case SORT_BY_KEY_DESC:
                StatisticsManager.getInstance().logEvent("j9");
                break;
            case SORT_BY_LEVEL:
                StatisticsManager.getInstance().logEvent("j10");
                break;
            case SORT_BY_LEVEL_DESC:
                StatisticsManager.getInstance().logEvent("j11");
                break;
        }
    }
}
