/*
 * Lists recommendation items. onCreate first shows the cached recommend.xml if a path resolves,
 * then quietly asks the server for a newer list with the stored version via HTTP task 11. With no
 * cache, it resets the version to 0 and loads with a loading dialog. onResult and onError dismiss
 * the dialog and clear requestTask. They show a failure toast only if showErrorOnFail was set by
 * the load that started the request. Tapping an item opens a RecommendDialog. The static instance
 * field points at the live activity from onCreate to onDestroy.
 */
package cn.telleto.android.digitize.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.business.DataBusiness;
import cn.telleto.android.digitize.business.HttpAsyncTask;
import cn.telleto.android.digitize.business.HttpCallback;
import cn.telleto.android.digitize.business.HttpResult;
import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.parser.RecommendParser;
import cn.telleto.android.digitize.recommend.RecommendAdapter;
import cn.telleto.android.digitize.recommend.RecommendDialog;
import cn.telleto.android.digitize.recommend.RecommendItem;
import cn.telleto.android.digitize.stats.StatisticsManager;
import cn.telleto.android.digitize.util.AppPreferences;
import cn.telleto.android.digitize.util.DialogManager;
import cn.telleto.android.digitize.util.FileUtils;
import cn.telleto.android.digitize.util.NetworkUtil;
import cn.telleto.android.digitize.util.StringTool;
import cn.telleto.android.digitize.util.URLFactory;
import cn.telleto.android.digitize.view.LoadingDialog;
import com.stats.agent.ActivityStatistics;

import java.util.List;

/**
 * 推荐中心
 */
public class RecommendActivity extends Activity implements AdapterView.OnItemClickListener, HttpCallback{
    private Button    backButton = null;
    private TextView  titleText  = null;
    private ListView  listView   = null;
    private RecommendAdapter adapter    = null;
    private LoadingDialog    loadingDialog = null;
    private HttpAsyncTask    requestTask = null;
    public RecommendDialog itemDialog;
    /**
     * True only for a load started with showLoading true, which is the no-cache path; refreshes
     * over a cached list fail silently. It is reset to false after every task 11 result or error.
     */
    private boolean showErrorOnFail = false;
    /**
     * onDestroy clears it only if it still points at this instance, so a newer activity's
     * reference survives an older one being destroyed.
     */
    public static  RecommendActivity instance;

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismissDialog();
            loadingDialog = null;
        }
    }

    /**
     * showLoading also sets the error flag. When it is false, being offline, a failed request and
     * a non-ok result all pass without a toast.
     */
    private void loadRecommendList(boolean showLoading) {
        showErrorOnFail = showLoading;
        if (!NetworkUtil.isNetworkConnected()) {
            if (showLoading) {
                DialogManager.getInstance().showToastById(this, R.string.no_network, 1000);
            }
            return;
        }

        if (showLoading) {
            showLoading(R.string.recommend_loading_tip);
        }

        // Cancels any previous request so only one task 11 is tracked at a time.
        if (requestTask != null) {
            requestTask.cancelTask();
            requestTask = null;
        }
        requestTask = new HttpAsyncTask(11, this);
        // The URL carries the stored recommend version, which is 0 after the cache-miss path
        // below.
        requestTask.execute(URLFactory.recommendUrl(AppPreferences.getInstance().getRecommendVer()));
    }

    private void loadFromCacheOrNetwork() {
        String xmlPath = FileUtils.resolveFilePath("recommend.xml", 5);
        // A null path from resolveFilePath is taken to mean there is no cached file.
        if(xmlPath != null) {
            String xml = FileUtils.readFileToString(xmlPath);
            List<RecommendItem> list = RecommendParser.parse(xml);
            // If parsing yields an empty list, the list view gets no adapter yet, but the quiet
            // refresh below still runs.
            if (!StringTool.isEmptyList(list)) {
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(this);
                adapter.setItems(list);
            }
            loadRecommendList(false);
        } else {
            // With no cache file, the stored version is reset to 0 before the request, so the URL
            // does not carry a version whose file is missing.
            AppPreferences.getInstance().setRecommendVer("0");
            loadRecommendList(true);
        }
    }

    private void showLoading(int stringId) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, R.style.MyDialog, getString(stringId));
        }

        loadingDialog.showDialog();
    }

    @Override
    public void onError(int taskId) {
        dismissLoading();
        requestTask = null;
        if (taskId == 11) {
            if (showErrorOnFail) {
                DialogManager.getInstance().showToastById(this, R.string.recommend_load_failed_tip, 1000);
            }
            showErrorOnFail = false;
        }
    }

    @Override
    public void onResult(int taskId, HttpResult result) {
        dismissLoading();
        requestTask = null;
        if (taskId == 11) {
            // Content is expected to be a List of RecommendItem and replaces whatever the cache
            // showed. The adapter and click listener are attached here too because the cache path
            // may have skipped them.
            if (result.message == DataBusiness.okStatus) {
                List<RecommendItem> list = (List<RecommendItem>) result.content;
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(this);
                adapter.setItems(list);
            } else {
                if (showErrorOnFail) {
                    DialogManager.getInstance().showToastById(this, R.string.recommend_load_failed_tip, 1000);
                }
            }
            showErrorOnFail = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.recommend);
        listView = (ListView) findViewById(R.id.recommend_list);
        backButton = (Button) findViewById(R.id.left_btn);
        findViewById(R.id.right_btn).setVisibility(View.INVISIBLE);
        titleText = (TextView) findViewById(R.id.centerTitle);
        adapter = new RecommendAdapter(this);
        backButton.setOnClickListener(new RecommendBackListener(this));
        backButton.setText(R.string.back);
        backButton.setVisibility(View.VISIBLE);
        titleText.setText(R.string.setting_app_recommend);
        titleText.setVisibility(View.VISIBLE);
        // instance is set before loading starts, so it is already in place when callbacks arrive.
        instance=this;
        loadFromCacheOrNetwork();

        StatisticsManager.getInstance().logEvent("i");
    }

    @Override
    protected void onDestroy() {
        // Cancels any pending request before the activity goes away.
        if (requestTask != null) {
            requestTask.cancelTask();
            requestTask = null;
        }
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A new dialog is built for each tap and kept in the public itemDialog field, replacing
        // the earlier one.
        RecommendItem item=(RecommendItem)adapter.getItem(position);
        itemDialog=new RecommendDialog(this);
        itemDialog .bindItem(item);
        itemDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                // This calls dismiss directly and leaves loadingDialog set, unlike dismissLoading,
                // so a later showLoading reuses this dialog and its text.
                loadingDialog.dismiss();
                if (requestTask != null) {
                    requestTask.cancelTask();
                    requestTask = null;
                }
            } else {
                finish();
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

	@Override
    protected void onPause() {
        super.onPause();
        ActivityStatistics.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityStatistics.onResume(this);
        // Registers this activity as the application's current activity on every resume.
        DigitizeApplication.getInstance().setCurrentActivity(this);
    }
}
