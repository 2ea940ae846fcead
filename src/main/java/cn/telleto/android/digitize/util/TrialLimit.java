/*
 * Enforces free-trial limits. It decides whether the current server time falls inside a stored
 * validity window, counts daily word lookups and per-key daily uses in preferences, and shows the
 * dialogs that tell a user a limit was hit. Lookups are stored in AppPreferences as date, dash,
 * count, and per-key uses go to SoundPreferences as date, colon, count, where each date is
 * yyyyMMdd. The static dialogShowing flag lets only one limit dialog open at a time: both dialog
 * builders set it, and their button and cancel listeners clear it.
 */
package cn.telleto.android.digitize.util;

import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.stats.StatisticsManager;
import cn.telleto.android.digitize.config.FeatureFlags;

public class TrialLimit {

    /**
     * True from the moment a limit dialog is built until a button or cancel listener resets it;
     * while it is true, further dialog requests are ignored.
     */
    static boolean dialogShowing = false;
    /**
     * 获取提醒弹窗的文字
     * @param isHasBuy 是否已购买
     * @param isValidateTime 是否在有效时间内
     * @return
     */
    public static String buildDeadlineMessage(Activity context, boolean isHasBuy,
                                              boolean isValidateTime) {

        AppPreferences preferences =
                AppPreferences.getInstance();
        // signIn is the daily lookup allowance inside the validity window, and unSignIn is the
        // allowance outside it.
        int signIn = preferences.getValidateSearchWordTime();
        int unSignIn = preferences.getInvalidateSearchWordTime();

        StringBuffer str = new StringBuffer();
        // The in-window allowance is used only when it is positive; with isValidateTime true but
        // signIn 0, the message falls back to unSignIn.
        if (isValidateTime && signIn > 0) {
            str.append("<font color='#222222'>").append(context.getString(R.string.home_deadline_str0)).append("</font>");
            str.append("<font color='#ff0000'>").append(signIn).append("</font>");
            str.append("<font color='#222222'>").append(context.getString(R.string.home_deadline_str1)).append("</font>");

        } else {
            str.append("<font color='#222222'>").append(context.getString(R.string.home_deadline_str0)).append("</font>");
            str.append("<font color='#ff0000'>").append(unSignIn).append("</font>");
            str.append("<font color='#222222'>").append(context.getString(R.string.home_deadline_str1)).append("</font>");
        }

        // The second line depends only on purchase state: string 3 when bought, string 2
        // otherwise, followed by string 4 in both cases.
        str.append("<br>");
        str.append("<font color='#222222'>");
        if (isHasBuy) {
            str.append(context.getString(R.string.home_deadline_str3));
        } else {
            str.append(context.getString(R.string.home_deadline_str2));
        }

        str.append(context.getString(R.string.home_deadline_str4)).append("</font>");
        return str.toString();
    }

    /**
     * 显示提醒弹框
     * @param activity
     * @param isPay
     * @param type 1词库下载 2播放录音 3查词期限 4拍照
     */
    public static void showExpiredDialog(final Activity activity, boolean isPay, int type) {
        // While another limit dialog is open, the call returns at once, so repeated triggers do
        // not stack dialogs.
        if (!dialogShowing) {
            dialogShowing = true;
            final Dialog dialog = new Dialog(activity, R.style.MyDialog);
            View view = View.inflate(activity, R.layout.dialog_image, null);
            TextView textContent = (TextView) view.findViewById(R.id.dialog_content_text);
            // The type picks the message: 1 also reveals the dialog image, 3 renders the HTML
            // deadline message, 6 formats the daily allowance, and any other value leaves the
            // layout's default text.
            switch (type) {
                case 1:
                    view.findViewById(R.id.dialog_content_image)
                            .setVisibility(View.VISIBLE);
                    textContent.setText(R.string.ciku_down_nobuy);
                    break;
                case 2:
                    textContent.setText(R.string.play_sound_nobuy);
                    break;
                case 3:
                    textContent.setText(Html.fromHtml(buildDeadlineMessage(activity
                            , isPay, TrialLimit.isWithinValidPeriod())));
                    break;
                case 4:
                    textContent.setText(R.string.use_camera_nobuy);
                    break;
                case 5:
                    textContent.setText(R.string.word_plan_nobuy);
                    break;

                case 6:
                    AppPreferences preference = AppPreferences
                            .getInstance();
                    int noSearchTime = preference.getInvalidateSearchWordTime();
                    // Uses the in-window allowance while isWithinValidPeriod is true, otherwise
                    // the out-of-window one.
                    int searchTime = (TrialLimit.isWithinValidPeriod()) ? preference.getValidateSearchWordTime() : noSearchTime;
                    textContent.setText(String.format(activity.getString(R.string.word_review_nobuy), searchTime));
                    break;

                default:
                    break;
            }

            Button sureBtn = (Button) view.findViewById(R.id.sureBtn);
            sureBtn.setText(R.string.trade_license_btn);
            sureBtn.setOnClickListener(new ProductNavListener(dialog, activity));

            TextView cancelBtn = (TextView) view.findViewById(R.id.cancelBtn);
            // Paid users see only the purchase button; unpaid users also get a login button.
            if (isPay) {
                cancelBtn.setVisibility(View.GONE);
            } else {
                cancelBtn.setText(R.string.dialog_login_now);
                cancelBtn
                        .setOnClickListener(new LoginNavListener(dialog, activity));
            }

            // Cancelling with back or an outside touch bypasses the button listeners, so this
            // listener must reset dialogShowing, or no later dialog would open.
            dialog.setOnCancelListener(new ResetTrialFlagListener());

            dialog.show();
            dialog.setContentView(view);
        }
    }

    /**
     * 检测当前时间是否在有效期内
     * @return true表示在有效期内，false表示不在有效期内
     */
    public static boolean isWithinValidPeriod() {
        // Returns true when either bound is unset (zero), treating a missing window as valid.
        boolean isDeadline = true;
        AppPreferences preferences = AppPreferences.getInstance();
        long currDate = TimeUtil.getServerTimeMillis();

        long startline = preferences.getStartLine();
        long deadline = preferences.getDeadLine();

        if (startline == 0 || deadline == 0) {
            //如果起始时间或者结束时间为空
            isDeadline = true;
        } else {
            // These yyyyMMdd values are only logged; the decision below compares raw millisecond
            // times.
            int startDate = Integer.parseInt(TimeUtil.formatDate(startline, "yyyyMMdd"));
            int currDate2 = Integer.parseInt(TimeUtil.formatDate(currDate, "yyyyMMdd"));
            int deadDate = Integer.parseInt(TimeUtil.formatDate(deadline, "yyyyMMdd"));

            Logger.log("isDeadline", "startDate = " + startDate);
            Logger.log("isDeadline", "curDate = " + currDate2);
            Logger.log("isDeadline", "deadDate = " + deadDate);

            // Both bounds are inclusive: a current time equal to startline or deadline counts as
            // inside the window.
            if (startline > currDate || currDate > deadline) {
                //在有效日期外
                isDeadline = false;
            }
        }
        return isDeadline;
    }

    /**
     * 判断今天是否可以查词
     * @param isHasBuy 是否已购买
     * @param dateStrKey 查词次数的存储key
     * @return true表示可以查询
     */
    public static boolean canQueryToday(boolean isHasBuy, String dateStrKey) {
        // Paid users, or a disabled feature flag, return true at once, so only unpaid users are
        // counted.
        if (FeatureFlags.featureDisabled || isHasBuy) {
            //功能开关处于关闭状态，或者已经购买，不受查询次数限制
            return true;
        }
        SoundPreferences preferences = SoundPreferences.getInstance();
        if (preferences != null) {
            // The stored value has the form yyyyMMdd:count and is written by incrementDailyCount
            // under the same key.
            String oldDate = preferences.getString(dateStrKey);
            if (StringTool.isEmpty(oldDate)) {
                //还未记录过数据
                return true;
            } else {
                int pos = oldDate.indexOf(":");
                // A value with no colon, or one that starts with a colon, is cleared and treated
                // as no uses yet.
                if (pos <= 0) {
                    //无效数据
                    preferences.putString(dateStrKey, "");
                    return true;
                }
                String oldDateStr = oldDate.substring(0, pos);
                if (TimeUtil.formatNow("yyyyMMdd").equals(oldDateStr)) {
                    //是同一天，判断次数
                    AppPreferences preference = AppPreferences.getInstance();
                    // The per-day cap comes from getPlaySoundTime; with a cap of 5, a stored count
                    // of 4 for today returns true and a count of 5 returns false.
                    int searchTimeLimit = preference.getPlaySoundTime();
                    String oldSearchTime = oldDate.substring(pos + 1);
                    if (Integer.parseInt(oldSearchTime) < searchTimeLimit) {
                        //未超过次数限制
                        return true;
                    } else {
                        //已经超过限制
                        return false;
                    }
                } else {  //不是当天
                    // An entry from an earlier day is cleared so the count restarts;
                    // incrementDailyCount keeps the stored date, so this reset is what rolls the
                    // counter over to a new day.
                    preferences.putString(dateStrKey, "");
                    return true;
                }
            }
        }
        // Reached only when SoundPreferences.getInstance returns null, in which case the query is
        // allowed.
        return true;
    }

    /**
     * 记录一次查询
     */
    public static void recordQueryToday() {
        AppPreferences prefrence = AppPreferences.getInstance();
        // The lookup counter uses a dash, as in yyyyMMdd-count, and is kept apart from the
        // colon-based per-key counters.
        String oldSearchStr = prefrence.getSearchWordTime();
        String curSearchStr = TimeUtil.formatNow("yyyyMMdd");

        // An empty record, a missing dash, a record from another day or a non-numeric count all
        // restart the record as today's date with count 1.
        if (StringTool.isEmpty(oldSearchStr)) {
            //如果无缓存
            prefrence.setSearchWordTime(curSearchStr + "-" + 1);
        } else {
            //有缓存，判断是否是同一天
            int pos = oldSearchStr.indexOf("-");
            if (pos <= 0) {
                //无效数据
                prefrence.setSearchWordTime(curSearchStr + "-" + 1);
            } else if (!curSearchStr.equals(oldSearchStr.substring(0, pos))) {
                //超期缓存
                prefrence.setSearchWordTime(curSearchStr + "-" + 1);
            } else {
                String number = oldSearchStr.substring(pos + 1);
                if (!StringTool.isNumeric(number)) {
                    prefrence.setSearchWordTime(curSearchStr + "-" + 1);
                } else {
                    // On the same day with a valid count, the count is incremented, so a stored
                    // count of 4 becomes 5.
                    int count = Integer.parseInt(number) + 1;
                    prefrence.setSearchWordTime(curSearchStr + "-" + count);
                }
            }
        }
    }

    /**
     * Shows the quick-search limit dialog under the same dialogShowing guard. Types 2 and 4 show
     * the sound message, and type 3 puts the deadline message before the word message; each
     * message is chosen by purchase state, and any other type shows empty text. The main button
     * returns to QuickSearchActivity.
     */
    public static void showQuickSearchLimitDialog(final Activity activity,
                                                  boolean isHasBuy, int type) {
        if (!dialogShowing) {
            dialogShowing = true;
            final Dialog dialog = new Dialog(activity, R.style.MyDialog);
            View view = View.inflate(activity, R.layout.dialog_large_text, null);
            TextView textContent = (TextView) view.findViewById(R.id.dialog_content_text);

            String tip = "";
            if (type == 2) {
                tip = isHasBuy? activity.getString(R.string.quick_search_sound_nobuy2):
                        activity.getString(R.string.quick_search_sound_nobuy1);

            } else if (type == 3) {
                String signStr = buildDeadlineMessage(activity,
                        isHasBuy, isWithinValidPeriod());
                tip = isHasBuy ? signStr + activity.getString(R.string.quick_search_word_nobuy2)
                        : signStr + activity.getString(R.string.quick_search_word_nobuy1);

            } else if (type == 4) {
                tip = isHasBuy? activity.getString(R.string.quick_search_sound_nobuy2):
                        activity.getString(R.string.quick_search_sound_nobuy1);
            }

            textContent.setText(Html.fromHtml(tip));

            Button sureBtn = (Button) view.findViewById(R.id.sureBtn);
            sureBtn.setBackgroundResource(R.drawable.btn_rectangle_orange);
            sureBtn.setText(R.string.start_app);
            sureBtn.setOnClickListener(new QuickSearchNavListener(activity, dialog));

            TextView cancelBtn = (TextView) view.findViewById(R.id.cancelBtn);
            if (isHasBuy) {
                cancelBtn.setVisibility(View.GONE);
            } else {
                // For unpaid users, the g9 event is logged once when the dialog is built and again
                // when the login button is pressed.
                StatisticsManager.getInstance().logEvent("g9");
                cancelBtn.setText(R.string.login_now);
                cancelBtn.setOnClickListener(new LoginDialogListener(dialog, activity));
            }

            // Without this reset, dismissing by back or an outside touch would leave dialogShowing
            // true and block every later limit dialog.
            dialog.setOnCancelListener(new ResetTrialFlagCancelListener());

            dialog.show();
            dialog.setContentView(view);
        }
    }

    /**
     * Counts one use under dateStrKey for unpaid users; a paid user or an empty key changes
     * nothing.
     */
    public static void incrementDailyCount(boolean isHasBuy, String dateStrKey) {
        if (!isHasBuy && !StringTool.isEmpty(dateStrKey)) {
            //没有购买
            SoundPreferences preferences = SoundPreferences.getInstance();
            String oldDate = preferences.getString(dateStrKey);
            String curDateStr = TimeUtil.formatNow("yyyyMMdd");
            String newDate = "";
            if (StringTool.isEmpty(oldDate)) {
                //未缓存
                newDate = curDateStr + ":" + 1;
            } else {
                int pos = oldDate.indexOf(":");
                if (pos <= 0) {
                    //无效数据
                    newDate = curDateStr + ":" + 1;
                } else {
                    // Only the count part is incremented and the stored date prefix is kept, so
                    // D:2 becomes D:3 whether or not D is today.
                    int playTime = Integer.parseInt(oldDate.substring(pos + 1));
                    playTime = playTime + 1;
                    newDate = oldDate.substring(0, pos + 1) + playTime;
                }
            }
            preferences.putString(dateStrKey, newDate);
        }
    }

    /**
     * 判断今天的查词次数是否已达上限
     * @return true表示已达到上限
     */
    public static boolean hasQueriesLeft() {
        AppPreferences prefrences = AppPreferences.getInstance();
        boolean isWithinValidPeriod = TrialLimit.isWithinValidPeriod();
        String searchTimeStr = prefrences.getSearchWordTime();

        // Defaults to 1 when there is no valid record for today, so a fresh day is counted as one
        // lookup already.
        int curSearchTime = 1;
        if (!StringTool.isEmpty(searchTimeStr)) {
            int pos = searchTimeStr.indexOf("-");
            if (pos > 0) {
                String date = searchTimeStr.substring(0, pos);
                String currentDate = TimeUtil.formatNow("yyyyMMdd");
                if (currentDate.equals(date)) {
                    //同一天
                    String number = searchTimeStr.substring(pos + 1);
                    if (StringTool.isNumeric(number)) {
                        curSearchTime = Integer.parseInt(number);
                    }
                }
            }
        }
        Logger.log("TAG", "今天已经查词次数为" + curSearchTime);
        boolean isLimit = false;
        if (isWithinValidPeriod) {
            int signSearchTime = prefrences.getValidateSearchWordTime();
            Logger.log("TAG", "有效期内查词次数为" + signSearchTime);
            // The comparison is strict: with an allowance of 3, a count of 2 returns false and a
            // count of 3 returns true.
            if (curSearchTime < signSearchTime) {
                //未超出次数限制
                isLimit = false;
            } else {
                isLimit = true;
            }
        } else {
            int unSignSearchTime = prefrences.getInvalidateSearchWordTime();
            Logger.log("TAG", "有效期外查词次数为" + unSignSearchTime);
            if (curSearchTime < unSignSearchTime) {
                //未超出次数限制
                isLimit = false;
            } else {
                isLimit = true;
            }
        }
        return isLimit;
    }

}
