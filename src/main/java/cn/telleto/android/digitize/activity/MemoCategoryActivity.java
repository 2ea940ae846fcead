/*
 * Shows the user's memo categories in a list, or an empty-state hint, and lets the user add, edit
 * and sync them. onResume reloads the account from UserDao into username, uid and token.
 * refreshCategories then reads categories from StudyDao, by uid when logged in or all stored
 * categories otherwise. Sync sends action 26 with uid and token through an HttpAsyncTask, and
 * onResult refreshes the list on success. Without a uid, the sync button opens LoginActivity with
 * request code 27 instead, and a successful login reloads the account, refreshes and syncs, in
 * that order.
 */
package cn.telleto.android.digitize.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.business.DataBusiness;
import cn.telleto.android.digitize.business.HttpAsyncTask;
import cn.telleto.android.digitize.business.HttpCallback;
import cn.telleto.android.digitize.business.HttpResult;
import cn.telleto.android.digitize.cache.StudyDao;
import cn.telleto.android.digitize.cache.UserDao;
import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.memo.CategoryListAdapter;
import cn.telleto.android.digitize.account.AccountInfo;
import cn.telleto.android.digitize.stats.StatisticsManager;
import cn.telleto.android.digitize.util.DialogManager;
import cn.telleto.android.digitize.util.NetworkUtil;
import cn.telleto.android.digitize.util.StringTool;
import cn.telleto.android.digitize.view.LoadingDialog;
import com.analytics.agent.ActivityStatistics;

import java.util.List;

public class MemoCategoryActivity extends Activity implements View.OnClickListener, HttpCallback{

    private TextView titleText;

    private Button syncButton, editButton;
    private View contentView, emptyView;
    private TextView emptyTitleText, emptyHintText;
    private Button addButton;
    private ListView categoryList;
    /**
     * Holds the list shown on screen; its categories also decide whether editing is allowed.
     */
    CategoryListAdapter categoryAdapter;

    private LoadingDialog loadingDialog;
    /**
     * After loadAccount, token and uid are never null; an empty uid means not logged in and
     * selects the all-categories branch of refreshCategories and the login path of the sync
     * button.
     */
    private String token = "";
    String uid = "";
    /**
     * Null when there is no account; used only for the title and passed on to the edit screen.
     */
    private String username = null;

    /**
     * Holds the running sync; syncCategories cancels any previous one before starting anew, and
     * the back key checks its action.
     */
    private HttpAsyncTask serverTask = null;

    private void initViews() {
        titleText = (TextView) findViewById(R.id.centerTitle);
        // The plain back button is hidden, and the left slot holds the sync button instead.
        findViewById(R.id.left_btn).setVisibility(View.GONE);
        syncButton = (Button) findViewById(R.id.left_rectangle_btn);
        editButton = (Button) findViewById(R.id.right_btn);
        syncButton.setVisibility(View.VISIBLE);
        editButton.setVisibility(View.VISIBLE);
        syncButton.setText(R.string.memo_sync);
        editButton.setText(R.string.memo_edit);
        syncButton.setOnClickListener(this);
        editButton.setOnClickListener(this);

        titleText = (TextView) findViewById(R.id.centerTitle);
        contentView = findViewById(R.id.categoryContentView);
        categoryList = (ListView) findViewById(R.id.categoryListView);
        emptyView = findViewById(R.id.noCategoryView);
        emptyTitleText = (TextView) findViewById(R.id.noCategoryTV01);
        emptyHintText = (TextView) findViewById(R.id.noCategoryTV02);
        addButton = (Button) findViewById(R.id.addScbBtn01);

        // bind event
        categoryList.setOnItemClickListener(new CategoryItemClickListener(this));
        // set data to list
        categoryAdapter = new CategoryListAdapter(this, this);
        categoryList.setAdapter(categoryAdapter);
        // Tapping the hint text behaves like the sync button through onClick.
        emptyHintText.setOnClickListener(this);
        addButton.setOnClickListener(this);
    }

    private void loadAccount() {
        AccountInfo account = UserDao.getUserInfo();
        if (account != null) {
            username = account.userName;
            uid = account.uid;
            // Missing uid and auth become empty strings, so later checks use StringTool.isEmpty
            // and the sync request never carries null.
            if (uid == null) {
                uid = "";
            }
            token = account.auth;
            if (token == null) {
                token = "";
            }
        } else {
            // Without an account all three are reset, clearing any values left from a previous
            // login.
            username = null;
            uid = "";
            token = "";
        }
    }

    private void showLoading(int resId) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, R.style.MyDialog, getString(resId));
        }
        loadingDialog.showDialog();
    }

    final void refreshCategories() {
        // The title shows the user name when known, otherwise the generic memo title.
        if (!StringTool.isEmpty(username)) {
            titleText.setText(username);
        } else {
            titleText.setText(R.string.memo);
        }
        if (!StringTool.isEmpty(uid)) {
            // Logged in: categories for this uid with both flags false; an empty or null result
            // switches to the empty view with the logged-in tip strings.
            List categories = StudyDao.listCategories(uid, false, false);
            if (!StringTool.isEmptyList(categories)) {
                categoryAdapter.setCategories(categories);
                categoryList.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            } else {
                emptyTitleText.setText(R.string.no_category_tip02);
                // The hint is built as HTML from string resources: grey text, an underlined blue
                // middle part, then grey text again.
                String text = "<font color='#999999'>" + getString(R.string.no_category_tip03)
                        + "</font><font color='#60b1f0'><u>" + getString(R.string.no_category_tip07)
                        + "</u></font><font color='#999999'>" + getString(R.string.no_category_tip06) + "</font>";
                emptyHintText.setText(Html.fromHtml(text));
                // Clearing the adapter matters because the edit button reads its categories.
                categoryAdapter.setCategories(null);
                categoryList.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            // Not logged in: every stored category is listed, and the empty view uses the other
            // set of tips.
            List categories = StudyDao.listAllCategories();
            if (!StringTool.isEmptyList(categories)) {
                categoryAdapter.setCategories(categories);
                categoryList.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            } else {
                emptyTitleText.setText(R.string.no_category_tip01);
                String text = "<font color='#999999'>" + getString(R.string.no_category_tip03)
                        + "</font><font color='#60b1f0'><u>" + getString(R.string.no_category_tip04)
                        + "</u></font><font color='#999999'>" + getString(R.string.no_category_tip05) + "</font>";
                emptyHintText.setText(Html.fromHtml(text));
                categoryAdapter.setCategories(null);
                categoryList.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void syncCategories() {
        if (!NetworkUtil.isNetworkConnected()) {
            DialogManager.getInstance().showToastById(this, R.string.no_network, 1000);
        } else {
            if (serverTask != null) {
                // previous sync task still not finish, try to cancel it.
                serverTask.cancelTask();
                serverTask = null;
            }
            showLoading(R.string.syncing);
            // Parameters are {uid, token}; 26 is the action that the callbacks and the back key
            // test.
            serverTask = new HttpAsyncTask(26, new Object[] { uid, token }, this);
            serverTask.execute("");
        }
    }

    private void showAddCategoryDialog() {
        StatisticsManager.getInstance().logEvent("d3");
        Dialog dialog = new Dialog(this, R.style.MyDialog);
        View view = View.inflate(this, R.layout.dialog_edittext, null);
        EditText input = (EditText) view.findViewById(R.id.dialog_content_edittext);
        TextView title = (TextView) view.findViewById(R.id.dialog_title_text);
        // Select-all on focus lets typing replace any text already in the field.
        input.setSelectAllOnFocus(true);
        input.setHint(R.string.create_word);
        title.setText(R.string.memo_category_add);
        Button okBtn = (Button) view.findViewById(R.id.sureBtn);
        // The confirm listener receives the input and the dialog, while the cancel listener gets
        // only the dialog.
        okBtn.setOnClickListener(new AddCategoryConfirmListener(this, input, dialog));
        Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new CancelCategoryDialogListener(this, dialog));
        dialog.setContentView(view);
        dialog.show();
    }

    private void dismissLoading() {
        // Only a showing dialog is dismissed and discarded, so the next showLoading builds a fresh
        // one.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismissDialog();
            loadingDialog = null;
        }
    }

    /*************************************** HttpCallback ***************************************/

    @Override
    public void onError(int action) {
        serverTask = null;
        dismissLoading();
        // The loading dialog is closed for any action, but only action 26 shows the sync-failure
        // toast.
        if (action == 26) {
            DialogManager.getInstance().showToastById(this, R.string.sync_fail, 1000);
        }
    }

    @Override
    public void onResult(int action, HttpResult httpResult) {
        serverTask = null;
        dismissLoading();
        if (action == 26) {
            // The server text is always shown; String.valueOf turns a null content into the text
            // "null".
            DialogManager.getInstance().showToast(this, String.valueOf(httpResult.content), 1000);
            // Only a success status reloads the list from StudyDao.
            if (DataBusiness.okStatus.equals(httpResult.message)) {
                refreshCategories();
            }
        }
    }

    /*************************************** LifeCycle ***************************************/

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 27 is the login started by the sync button; any other request or result goes to
        // super.
        if (requestCode == 27 && resultCode == RESULT_OK) {
            // not login before, but success now
            loadAccount();
            refreshCategories();
            // The account must load first so that refreshCategories and syncCategories use the new
            // uid and token.
            syncCategories();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

        case R.id.addScbBtn01:// 添加分类
            showAddCategoryDialog();
            break;

        case R.id.addScbBtn02:// 添加分类
            showAddCategoryDialog();
            break;

        case R.id.left_rectangle_btn: // 同步
	        StatisticsManager.getInstance().logEvent("d1");
            // A logged-in user syncs directly; otherwise login comes first and onActivityResult
            // continues with the sync.
            if (!StringTool.isEmpty(uid)) {
                syncCategories();
            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("tipBindPhone", false);
                startActivityForResult(intent, 27);
            }
            break;

        case R.id.right_btn: // 编辑
	        StatisticsManager.getInstance().logEvent("d2");
            List categories = categoryAdapter.getCategories();
            // Editing needs at least two categories; for example, with exactly one, size() <= 1
            // holds and a toast is shown instead.
            if (categories == null || categories.size() <= 1) {
                DialogManager.getInstance().showToastById(this, R.string.no_category, 1000);
            } else {
                // do edit
                Intent intent = new Intent(this, EditCatergloryActivity.class);
                intent.putExtra("UID", uid);
                intent.putExtra("USERNAME", username);
                startActivity(intent);
            }
            break;

        case R.id.noCategoryTV02:
            // Follows the same path as the sync button, including its statistics event and login
            // check.
            syncButton.performClick();
            break;

        default:
            break;
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.memo_category);
        // Account and list are loaded in onResume rather than here, so they refresh on every
        // return to this screen.
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While a sync runs the loading dialog stays; otherwise back dismisses it,
            // and with no dialog showing the quit dialog is shown.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                if (serverTask != null && serverTask.action == 26) {
                    DialogManager.getInstance().showToastById(this, R.string.sync_tip, 1000);
                } else {
                    dismissLoading();
                }
            } else {
                DialogManager.getInstance().showQuitDialog(this);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	@Override
	protected void onPause() {
		super.onPause();
        ActivityStatistics.onActivityPause(this);
    }

	@Override
	protected void onResume() {
		super.onResume();
        ActivityStatistics.onActivityResume(this);
	    StatisticsManager.getInstance().logEvent("d");
		DigitizeApplication.getInstance().setCurrentActivity(this);

        // Reloaded on every resume so the list reflects data changed while another screen was in
        // front.
        loadAccount();
        refreshCategories();
    }
}
