/*
 * Drives the settings screen: it binds each setting row, keeps the notification toggle in step
 * with a stored preference and a background service, and runs network requests for update checks
 * and activation. The single updateTask field acts as a guard, so a new update check or activation
 * starts only when no task is stored. The update check reports back here through onResult or
 * onError, which clear that field, and the back key clears it too while loading is shown. An
 * update result is checked with compareVersion and, when newer, shown by showUpdateDialog. Cache
 * clearing goes from a list dialog through clearCache to a DialogManager confirmation.
 */
package cn.telleto.android.digitize.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;
import android.widget.TextView;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.business.HttpAsyncTask;
import cn.telleto.android.digitize.business.HttpCallback;
import cn.telleto.android.digitize.business.HttpResult;
import cn.telleto.android.digitize.cache.UserDao;
import cn.telleto.android.digitize.stats.StatisticsManager;
import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.parser.DictHomeParser;
import cn.telleto.android.digitize.setting.CacheClearAdapter;
import cn.telleto.android.digitize.setting.ViewSettingItemComplex;
import cn.telleto.android.digitize.setting.ViewSettingItemSimple;
import cn.telleto.android.digitize.util.AppPreferences;
import cn.telleto.android.digitize.util.DialogManager;
import cn.telleto.android.digitize.util.Logger;
import cn.telleto.android.digitize.util.NetworkUtil;
import cn.telleto.android.digitize.util.ServiceChecker;
import cn.telleto.android.digitize.util.StringTool;
import cn.telleto.android.digitize.util.URLFactory;
import cn.telleto.android.digitize.util.VersionControl;

import java.util.List;

/**
 * Implements HttpCallback so that an HttpAsyncTask created with this activity as its callback
 * reports back by request id; the update check uses id 10.
 */
public class SettingActivity extends BaseActivity implements HttpCallback {

    private ViewSettingItemSimple systemMsgItem;
    private ViewSettingItemSimple aboutItem;
    /**
     * 升级检查与激活请求任务
     */
    HttpAsyncTask updateTask;
    /**
     * 账户信息
     */
    private ViewSettingItemSimple accountItem;
    /**
     * 分享应用
     */
    private ViewSettingItemSimple shareItem;
    /**
     * 分享管理
     */
    private ViewSettingItemSimple shareManageItem;
    /**
     * 通知设置
     */
    private ViewSettingItemComplex notificationItem;
    /**
     * 通知复习
     */
    private ViewSettingItemSimple notifyStudyItem;
    /**
     * 下载离线词典
     */
    private ViewSettingItemSimple offlineDownloadItem;
    /**
     * 清除缓存
     */
    private ViewSettingItemSimple clearCacheItem;
    /**
     * 激活软件
     */
    private ViewSettingItemSimple activateItem;
    /**
     * 软件更新
     */
    private ViewSettingItemSimple softwareUpdateItem;
    /**
     * 应用推荐
     */
    private ViewSettingItemSimple appRecommendItem;
    /**
     * 应用介绍
     */
    private ViewSettingItemSimple appIntroItem;
    /**
     * 用户反馈
     */
    private ViewSettingItemSimple feedbackItem;
    /**
     * 使用帮助
     */
    private ViewSettingItemSimple usingHelpItem;
    /**
     * 版权信息
     */
    private ViewSettingItemSimple copyrightItem;

    public int selectedIndex = 0;

    /**
     * One listener instance is attached to every simple row in initViews, so it receives all of
     * their clicks.
     */
    private View.OnClickListener clickListener = new ViewClickHandler(this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 0 opens the account manager. The bindPhone
        // extra is always forwarded and falls back to false when the result Intent is null, so the
        // null check avoids a NullPointerException.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case 0:
                Intent intent = new Intent(this, AccountManagerActivity.class);
                intent.putExtra("bindPhone", data != null && data.getBooleanExtra("bindPhone", false));
                startActivity(intent);
                break;
            default:
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because initViews finds every row by id and
        // calls setters on the result without null checks.
        this.setContentView(R.layout.setting);
        StatisticsManager.getInstance().logEvent("h");

        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed in both branches. While loading shows, it hides the loading,
        // cancels the running task and nulls the field so a later check or activation can start
        // again; otherwise it asks whether to quit instead of finishing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isLoadingShowing()) {
                dismissLoading();
                if (updateTask != null) {
                    updateTask.cancelTask();
                    updateTask = null;
                }
            } else {
                DialogManager.getInstance().showQuitDialog(this);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onError(int reqestId) {
        // Clearing updateTask first reopens the guard in checkUpdate and openAccountOrActivate.
        // Only request id 10 shows the error toast; any other id just hides the loading.
        updateTask = null;
        dismissLoading();
        if (reqestId == 10) {
            DialogManager.getInstance().showToastById(this, R.string.check_update_error,
                    1000);
        }
    }

    @Override
    public void onResult(int requestCode, HttpResult result) {
        updateTask = null;
        dismissLoading();
        if (requestCode == 10) {
            // For request 10, the parsed content is expected to be a DictHomeParser; a null
            // content gets the same error toast as a failed request.
            DictHomeParser dictHome = (DictHomeParser) result.content;
            if (dictHome == null) {
                // 服务器返回空内容
                DialogManager.getInstance().showToastById(this, R.string.check_update_error,
                        1000);
            } else if (dictHome.getUpToDate() != null && dictHome.getUpToDate().length() > 0) {
                // A non-empty up-to-date message means the server reports no newer version. The
                // stored new-version flag is cleared, the row's new marker is hidden, and the
                // server's own text is shown.
                AppPreferences.getInstance().setNewVersion(false);
                softwareUpdateItem.setNewVisible(false);
                DialogManager.getInstance().showToast(this, dictHome.getUpToDate(),
                        1000);
            } else {
                // Only a strictly newer version records the time and opens the dialog. An equal or
                // older version, or a null new version, ends with no message. Example: new "2.10"
                // against current "2.9" compares 10 with 9 numerically, which is greater than 0,
                // so the dialog opens.
                String newVersionCode = dictHome.getNewVersion();
                String currentVersion = VersionControl.getVersionName();
                if (newVersionCode != null && compareVersion(newVersionCode, currentVersion) > 0) {
                    AppPreferences.getInstance().setLastUpdateTime(System.currentTimeMillis());
                    String url = "http://dl.vocab.example/phone/files/kj_ecyx.apk";
                    // The built-in download address is kept unless the server sends a non-empty
                    // one.
                    if (dictHome.getUrl() != null && dictHome.getUrl().length() > 0) {
                        url = dictHome.getUrl();
                    }
                    showUpdateDialog(newVersionCode, url, dictHome.getDescriptions());
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this screen as the application's current activity each time it returns to the
        // foreground.
        DigitizeApplication.getInstance().setCurrentActivity(this);
    }

    private void clearCache(int type) {
        // Maps the cache type to its confirmation text: 0 is sound, 1 is pictures, 2 is history
        // and 3 is all. Any other type leaves messageId at 0, which is still passed on to the
        // dialog.
        int messageId = 0;
        switch (type) {
        case 0:
            messageId = R.string.clear_cache_sound;
            break;
        case 1:
            messageId = R.string.clear_cache_picture;
            break;
        case 2:
            messageId = R.string.clear_cache_history;
            break;
        case 3:
            messageId = R.string.clear_cache_all;
            break;
        default:
            break;
        }
        DialogManager.getInstance().showClearCacheDialog(this, type, messageId);
    }

    private void initViews() {
        TextView headText = (TextView) findViewById(R.id.centerTitle);
        headText.setText(R.string.setting_title);
        // The header's side buttons are hidden with INVISIBLE, so they keep their space and the
        // centred title does not shift.
        findViewById(R.id.left_btn).setVisibility(View.INVISIBLE);
        findViewById(R.id.right_btn).setVisibility(View.INVISIBLE);

        View settingContentZone = findViewById(R.id.setting_content_zone);
        settingContentZone
                .setBackgroundColor(getResources().getColor(R.color.default_background));

        accountItem = (ViewSettingItemSimple) findViewById(R.id.setting_account);
        shareItem = (ViewSettingItemSimple) findViewById(R.id.setting_share);
        shareManageItem = (ViewSettingItemSimple) findViewById(R.id.setting_share_manage);

        notificationItem = (ViewSettingItemComplex) findViewById(R.id.setting_notification);
        notifyStudyItem = (ViewSettingItemSimple) findViewById(R.id.setting_notify_study);
        offlineDownloadItem = (ViewSettingItemSimple) findViewById(R.id.setting_offline_file_download);
        clearCacheItem = (ViewSettingItemSimple) findViewById(R.id.setting_clear_cache);

        activateItem = (ViewSettingItemSimple) findViewById(R.id.setting_active_software);
        softwareUpdateItem = (ViewSettingItemSimple) findViewById(R.id.setting_software_update);
        appRecommendItem = (ViewSettingItemSimple) findViewById(R.id.setting_app_recommend);
        appIntroItem = (ViewSettingItemSimple) findViewById(R.id.setting_app_intro);
        feedbackItem = (ViewSettingItemSimple) findViewById(R.id.setting_user_feedback);
        usingHelpItem = (ViewSettingItemSimple) findViewById(R.id.setting_using_help);
        copyrightItem = (ViewSettingItemSimple) findViewById(R.id.setting_copyright);
        systemMsgItem = (ViewSettingItemSimple) findViewById(R.id.setting_system_msg);
        aboutItem = (ViewSettingItemSimple) findViewById(R.id.setting_about);

        accountItem.setOnClickListener(clickListener);
        shareItem.setOnClickListener(clickListener);
        shareManageItem.setOnClickListener(clickListener);
        notifyStudyItem.setOnClickListener(clickListener);
        offlineDownloadItem.setOnClickListener(clickListener);
        clearCacheItem.setOnClickListener(clickListener);
        activateItem.setOnClickListener(clickListener);
        softwareUpdateItem.setOnClickListener(clickListener);
        appRecommendItem.setOnClickListener(clickListener);
        appIntroItem.setOnClickListener(clickListener);
        feedbackItem.setOnClickListener(clickListener);
        usingHelpItem.setOnClickListener(clickListener);
        copyrightItem.setOnClickListener(clickListener);
        systemMsgItem.setOnClickListener(clickListener);
        aboutItem.setOnClickListener(clickListener);

        // Turning the toggle on or off writes the preference and starts or stops
        // NotificationService, so the stored flag and the service always change together.
        notificationItem.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    AppPreferences.getInstance().setShowQuickSearch(true);
                    startService(new Intent(SettingActivity.this, NotificationService.class));
                } else {
                    AppPreferences.getInstance().setShowQuickSearch(false);
                    stopService(new Intent(SettingActivity.this, NotificationService.class));
                }
            }
        });

        AppPreferences appPreferences = AppPreferences.getInstance();
        // The change listener is already attached here. If setChecked raises a change event, it
        // only reapplies the stored value to the preference and the service.
        notificationItem.setChecked(appPreferences.isShowQuickSearch());

        // The new marker follows the stored flag, which onResult clears when the server reports
        // the app is up to date.
        softwareUpdateItem.setNewVisible(appPreferences.isNewVersion());
    }

    /**
     * Package-private and final, so other code in this package can open the dialog but no subclass
     * can replace it.
     */
    final void showCacheClearDialog() {
        final Dialog cacheClearDialog = new Dialog(this, R.style.MyDialog);
        View dialogView = View.inflate(this, R.layout.dialog_list, null);
        TextView titleText = (TextView) dialogView.findViewById(R.id.dialog_title_text);
        titleText.setText(R.string.clear_cache);
        ListView dialogList = (ListView) dialogView.findViewById(R.id.dialog_list);
        final CacheClearAdapter adapter = new CacheClearAdapter(this);
        dialogList.setAdapter(adapter);
        dialogList.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the tapped row in the adapter, then remaps list positions to cache types.
                // Position 0 maps to type 3 (all), 1 to 0, 2 to 1 and 3 to 2, so tapping the top
                // row calls clearCache(3).
                adapter.setCurrentIndex(position);
                switch (position) {
                case 0:
                    clearCache(3);
                    break;
                case 1:
                    clearCache(0);
                    break;
                case 2:
                    clearCache(1);
                    break;
                case 3:
                    clearCache(2);
                    break;
                default:
                    break;
                }
            }
        });

        Button sureBtn = (Button) dialogView.findViewById(R.id.sureBtn);
        // Both buttons only close the list. Any clearing is left to the confirmation dialog that
        // clearCache opens for the tapped row.
        sureBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                cacheClearDialog.cancel();
            }
        });
        Button cancelBtn = (Button) dialogView.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cacheClearDialog.cancel();
            }
        });
        cacheClearDialog.show();
        cacheClearDialog.setContentView(dialogView);
    }

    final void checkUpdate() {
        // Does nothing while any task is stored, including a running activation. It checks the
        // network first and then whether the named service is running, in which case it shows the
        // dictionary-download toast instead of checking.
        if (updateTask == null) {
            if (!NetworkUtil.isNetworkConnected()) {
                DialogManager.getInstance().showToastById(this, R.string.no_network,
                        1000);
            } else if (ServiceChecker.isServiceRunning(this, "cn.telleto.android.digitize.service")) {
                DialogManager.getInstance().showToastById(this, R.string.is_dict_downLoading,
                        1000);
            } else {
                showLoadingRes(R.string.update_checking);
                // Id 10 routes the answer to the update branch of onResult or onError. The current
                // time is passed as the task's parameter.
                updateTask = new HttpAsyncTask(10,
                        new Object[] { System.currentTimeMillis() }, SettingActivity.this);
                updateTask.execute(new String[] { URLFactory.updateUrl() });
            }
        }
    }

    final void openRecommendPage() {
        Intent intent = new Intent(this, RecommendActivity.class);
        startActivity(intent);
    }

    final void openAccountOrActivate() {
        // Opens the account manager when the inherited accountInfo shows isBuy equal to 1 or the
        // stored order id is non-empty. A null order id also takes this branch, because
        // "".equalsIgnoreCase(null) is false.
        String orderString = UserDao.getOrderId();
        if ((accountInfo != null && accountInfo.isBuy == 1)
                || !"".equalsIgnoreCase(orderString)) {
            Intent intent = new Intent();
            intent.setClass(this, AccountManagerActivity.class);
            startActivity(intent);
        } else {
            if (updateTask == null) {
                if (!NetworkUtil.isNetworkConnected()) {
                    DialogManager.getInstance().showToastById(this, R.string.no_network,
                            1000);
                } else {
                    showLoadingRes(R.string.setting_active_software);
                    // Activation uses id 20 with an ActivateTaskListener as its callback rather
                    // than this activity, so its answer does not pass through this class's
                    // onResult.
                    updateTask = new HttpAsyncTask(20,
                            new ActivateTaskListener(this));
                    updateTask.execute(new String[] { URLFactory.currentBuyRoleUrl() });
                }
            }
        }
    }

    /**
     * 按"."分段比较版本名，数字段按数值比较（1.10新于1.9）；newVersion较新时大于0
     */
    private static int compareVersion(String newVersion, String currentVersion) {
        String[] newParts = newVersion.split("\\.");
        String[] currentParts = currentVersion.split("\\.");
        // Loops to the longer of the two versions and pads the missing segments with "0", so
        // "1.2.0" against "1.2" reaches i=2 comparing "0" with "0" and returns 0. A segment that
        // is not numeric on either side is compared as text; for example "2b" against "2" is
        // positive because the longer string has the same prefix.
        for (int i = 0; i < newParts.length || i < currentParts.length; i++) {
            String n = i < newParts.length ? newParts[i] : "0";
            String c = i < currentParts.length ? currentParts[i] : "0";
            int result = StringTool.isNumeric(n) && StringTool.isNumeric(c)
                    ? Long.compare(Long.parseLong(n), Long.parseLong(c)) : n.compareTo(c);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    /**
     * Builds an HTML message with the new version, a numbered list of descriptions, a link and two
     * tips. It converts the text to half-width before Html.fromHtml renders it. Any exception,
     * including a non-String description element failing its cast, is logged and no dialog
     * appears.
     */
    private void showUpdateDialog(String version, final String url, List descriptions) {
        try {
            StringBuffer buffer = new StringBuffer();
            buffer.append(this.getString(R.string.update_find_new_version)).append(version)
                    .append("<br>");
            if (descriptions != null && descriptions.size() > 0) {
                buffer.append(this.getString(R.string.update_content)).append("<br>");
                for (int i = 0; i < descriptions.size(); i++) {
                    // Java adds i + 1 before joining the ":" text, so the list is numbered from 1.
                    // For example, descriptions ["Fix", "New"] produce "1:Fix<br>2:New<br>".
                    buffer.append(i + 1 + ":").append((String) descriptions.get(i))
                            .append("<br>");
                }
            }
            String tip01 = this.getString(R.string.update_tip01);
            String tip02 = this.getString(R.string.update_tip02);
            String notice = "<a href='http://m.vocab.example'>http://m.vocab.example</a>";
            buffer.append("<br>").append(tip01).append(notice).append("<br>").append(tip02);

            final String noticeContent = StringTool.toHalfWidth(buffer.toString());

            final Dialog updateDialog = new Dialog(this, R.style.MyDialog);
            View dialogView = View.inflate(this, R.layout.update_dialog, null);
            TextView contentText = (TextView) dialogView
                    .findViewById(R.id.update_dialog_content_text);
            contentText.setGravity(Gravity.LEFT);
            contentText.setText(Html.fromHtml(noticeContent));
            // LinkMovementMethod makes the anchor in the text clickable; without it, the rendered
            // link would only be styled text.
            contentText.setMovementMethod(LinkMovementMethod.getInstance());

            Button sureBtn = (Button) dialogView.findViewById(R.id.update_dialog_sure);
            sureBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // launch web page
                    Intent updateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    SettingActivity.this.startActivity(updateIntent);
                    updateDialog.cancel();
                }
            });
            Button cancelBtn = (Button) dialogView.findViewById(R.id.update_dialog_cancel);
            cancelBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    updateDialog.cancel();
                }
            });

            updateDialog.show();
            // The content view is set on the dialog after show() has been called on it.
            updateDialog.setContentView(dialogView);

        } catch (Exception e) {
            Logger.error("SettingActivity", e);
        }
    }
}
