/*
 * Collects free-text feedback and optional contact details, sends them through one HttpAsyncTask
 * to the URL built by URLFactory, and reports the outcome with toasts. sendTask doubles as the
 * in-flight guard: submitFeedback refuses to start while it is non-null, and onResult, onError and
 * cancellation by the back key reset it to null. A LoadingDialog is shown while sending and
 * dismissed in both callbacks, and a successful send closes the activity. While the dialog is
 * showing, the back key cancels the request instead of leaving the screen.
 */
package cn.telleto.android.digitize.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.analytics.agent.ActivityStatistics;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.business.HttpAsyncTask;
import cn.telleto.android.digitize.business.HttpCallback;
import cn.telleto.android.digitize.business.HttpResult;
import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.util.DialogManager;
import cn.telleto.android.digitize.util.Logger;
import cn.telleto.android.digitize.util.NetworkUtil;
import cn.telleto.android.digitize.util.URLFactory;
import cn.telleto.android.digitize.view.LoadingDialog;

public class FeedbackActivity extends Activity implements View.OnClickListener, HttpCallback {

    EditText contentEdit;
    EditText contactEdit;
    Button submitButton;
    Button cancelButton;
    View leftButton;
    /**
     * Non-null exactly while a request is outstanding, which blocks a second submit.
     */
    HttpAsyncTask sendTask;
    private LoadingDialog progressDialog;

    /**
     * The checks run in order: already sending (silent return), no network, then empty content;
     * the last two show a toast. The contact field may be empty. The task is created with request
     * code 9 and this activity as callback.
     */
    private void submitFeedback() {
        if (sendTask != null)
            return;
        if (!NetworkUtil.isNetworkConnected()) {
            DialogManager.getInstance().showToastById(this, R.string.no_network,
                    1000);
            return;
        }
        String content = contentEdit.getText().toString();
        // Only an exactly empty string is rejected, so content of only spaces, e.g. "  ", is still
        // sent.
        if (content == null || "".equalsIgnoreCase(content)) {
            DialogManager.getInstance().showToastById(this, R.string.feedback_content_isnull,
                    1000);
            return;
        }
        String email = contactEdit.getText().toString();
        if (sendTask == null) {
            showProgress(R.string.feedback_sending);
            sendTask = new HttpAsyncTask(9, this);
            sendTask.execute(URLFactory.feedbackUrl(content, email));
        }
    }

    /**
     * The field is cleared only when the dialog was showing. A dialog that is not showing is kept
     * and reused, along with the message it was created with.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismissDialog();
            progressDialog = null;
        }
    }

    /**
     * The message is applied only when a new dialog is created; a reused dialog keeps its earlier
     * text.
     */
    private void showProgress(int idMessage) {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this, R.style.MyDialog, getString(idMessage));
        }
        progressDialog.showDialog();
    }

    /**
     * requestCode is ignored. Clearing sendTask lets the user submit again after the failure
     * toast.
     */
    @Override
    public void onError(int requestCode) {
        sendTask = null;
        dismissProgress();
        DialogManager.getInstance().showToastById(this, R.string.feedback_send_fail,
                1000);
    }

    @Override
    public void onResult(int requestCode, HttpResult result) {
        // The task is cleared before the result is inspected, so a failed send can be retried
        // immediately.
        sendTask = null;
        dismissProgress();
        try {
            // The result is expected to be a Boolean. A wrong type fails the cast, and a null
            // value fails when unboxed at the if; both land in the catch, which shows the failure
            // toast and logs the exception.
            Boolean sent = (Boolean) result.content;
            if (sent) {
                DialogManager.getInstance().showToastById(this, R.string.feedback_send_success,
                        1000);
                finish();
            } else {
                DialogManager.getInstance().showToastById(this, R.string.feedback_send_fail,
                        1000);
            }
        } catch (Exception e) {
            DialogManager.getInstance().showToastById(this, R.string.feedback_send_fail,
                    1000);
            Logger.error("FeedbackActivity", e);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.left_btn:
            finish();
            break;
        case R.id.feedback_cancel:
            finish();
            break;
        case R.id.feedback_submit:
            submitFeedback();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);

        View root = findViewById(R.id.feedback_content_zone);
        // The content area's background is set in code from the default_background colour
        // resource.
        root.setBackgroundColor(getResources().getColor(R.color.default_background));

        leftButton = findViewById(R.id.left_btn);
        leftButton.setOnClickListener(this);

        TextView titleText = (TextView) findViewById(R.id.centerTitle);
        titleText.setText(R.string.feedback_title);

        View rightBtn = findViewById(R.id.right_btn);
        // The header's right button is hidden but still takes up its space.
        rightBtn.setVisibility(View.INVISIBLE);

        contentEdit = (EditText) findViewById(R.id.feedback_edittext_feedback);
        contactEdit = (EditText) findViewById(R.id.feedback_edittext_contact);

        submitButton = (Button) findViewById(R.id.feedback_submit);
        submitButton.setOnClickListener(this);

        cancelButton = (Button) findViewById(R.id.feedback_cancel);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back during a send closes the progress dialog and cancels the request, staying on
            // this screen; without a send in progress it closes the activity.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                if (sendTask != null) {
                    sendTask.cancelTask();
                    sendTask = null;
                }
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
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
        // Registers this screen with the application as the current activity on every resume.
        DigitizeApplication.getInstance().setCurrentActivity(this);
    }

}
