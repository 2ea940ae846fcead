/*
 * Shows a product detail page fetched over HTTP. On creation it sets up a title bar, a WebView
 * with JavaScript and a bridge object named delayload, and hidden unlock controls, then starts
 * HTTP task 19 through HttpAsyncTask. The task reports back through onResult or onError. Both
 * dismiss the shared loading dialog and clear requestTask. They then either show the WebView with
 * the returned HTML plus the bottom bar, or hide both behind a reload image. requestTask and
 * loadingDialog are the shared state: each new request cancels the previous task, and the back key
 * cancels a pending request before it would finish the activity.
 */
package cn.telleto.android.digitize.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.business.DataBusiness;
import cn.telleto.android.digitize.business.HttpAsyncTask;
import cn.telleto.android.digitize.business.HttpCallback;
import cn.telleto.android.digitize.business.HttpResult;
import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.util.DialogManager;
import cn.telleto.android.digitize.util.Logger;
import cn.telleto.android.digitize.util.NetworkUtil;
import cn.telleto.android.digitize.view.LoadingDialog;
import com.stats.agent.ActivityStatistics;

import java.util.Map;

public class ProductActivity extends Activity implements HttpCallback {

    private Button       backButton = null;
    private TextView     titleText  = null;
    private WebView      webView    = null;

	private View bottomView;
	private Button unlockButton;
	private TextView licenseUnlockText;
	private ImageView reloadView;

    private LoadingDialog loadingDialog = null;
    private HttpAsyncTask requestTask = null;
    /**
     * Filled from the price entry of a successful task 19 response; it stays null until one
     * arrives.
     */
    String price;

	private void initViews() {
	    findViewById(R.id.product_root).setBackgroundColor(getResources().getColor(R.color.default_background));
        backButton = (Button) findViewById(R.id.left_btn);
        titleText = (TextView) findViewById(R.id.centerTitle);

        webView = (WebView) findViewById(R.id.productWebView);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings webSettings = webView.getSettings();

        //Webview settings code begins

        webSettings.setAllowFileAccess(false);
	    // JavaScript is needed for the loaded page and for the delayload bridge registered below,
	    // while local file access stays off.
	    webSettings.setJavaScriptEnabled(true);
	    webSettings.setBuiltInZoomControls(false);
	    webSettings.setLightTouchEnabled(true);
	    // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
	    // to another app.
	    webView.setWebViewClient(new WebViewClient());

	    //This will permit to manipulate data between webview and native code
	    webView.addJavascriptInterface(new JsBridge(this), "delayload");

        //Webview settings code ends

        titleText.setText(R.string.product_detail);
        // One listener instance, given this activity, serves the back button, the unlock button,
        // the license text and the reload image.
        ProductClickListener listener = new ProductClickListener(this);

        bottomView = findViewById(R.id.bottom);
        unlockButton = (Button) findViewById(R.id.bug_unlock);
        licenseUnlockText = (TextView) findViewById(R.id.license_unlock);
        reloadView = (ImageView) findViewById(R.id.reload_view);

        backButton.setOnClickListener(listener);
	    unlockButton.setOnClickListener(listener);
        licenseUnlockText.setOnClickListener(listener);
        reloadView.setOnClickListener(listener);

        // Unlock controls start hidden and are shown only after a successful response in onResult.
        unlockButton.setVisibility(View.GONE);
        licenseUnlockText.setVisibility(View.GONE);
	}

    /**
     * When offline it shows a toast and returns before any loading dialog or task exists.
     * Otherwise it cancels any running task first, so requestTask only ever holds the newest
     * request.
     */
    final void requestProductInfo() {
        if (!NetworkUtil.isNetworkConnected()) {
            DialogManager.getInstance().showToastById(this, R.string.no_network, 1000);
            return;
        }

        showLoading(R.string.net_requesting);
        if (requestTask != null) {
            requestTask.cancelTask();
            requestTask = null;
        }

        requestTask = new HttpAsyncTask(19, this);
        requestTask.execute("");
    }

	/**
	 * An existing dialog is reused, so stringId only takes effect when a new dialog is built.
	 * dismissLoading nulls the field, which lets the next call create a fresh dialog with its own
	 * text.
	 */
	private void showLoading(int stringId) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, R.style.MyDialog, getString(stringId));
        }

        loadingDialog.showDialog();
    }

    /**
     * Acts only while the dialog is showing; a dialog that exists but is hidden keeps its
     * reference.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismissDialog();
            loadingDialog = null;
        }
    }

    @Override
    public void onError(int taskId) {
        requestTask = null;
        dismissLoading();
		// Only task 19 switches to the reload state; for other ids the task and dialog are still
		// cleared.
		if (taskId == 19) {
			reloadView.setVisibility(View.VISIBLE);
	        webView.setVisibility(View.GONE);
	        bottomView.setVisibility(View.GONE);
			DialogManager.getInstance().showToastById(this, R.string.net_requesting_error, 1000);
		}
    }

    @Override
    public void onResult(int taskId, HttpResult httpResult) {
        dismissLoading();

		if (taskId == 19) {
			// message is matched case-insensitively against okStatus and failStatus; a message
			// matching neither leaves every view as it was.
			if (DataBusiness.okStatus.equalsIgnoreCase(httpResult.message)) {
				@SuppressWarnings("unchecked")
				Map<String, String> dataMap = (Map<String, String>)httpResult.content;
				String content = dataMap.get("content");
				price = dataMap.get("price");
				Logger.debug("TAG", "content = " + content);
				Logger.debug("TAG", "price = " + price);

				reloadView.setVisibility(View.GONE);

				webView.setVisibility(View.VISIBLE);
				bottomView.setVisibility(View.VISIBLE);

				// A null base URL and null history URL load the HTML as plain UTF-8 data.
				webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);

				unlockButton.setVisibility(View.VISIBLE);
				licenseUnlockText.setVisibility(View.VISIBLE);
			} else if (DataBusiness.failStatus.equalsIgnoreCase(httpResult.message)) {
				// On failure, content is an Integer code. Code 1 shows a modal dialog whose
				// sureBtn gets a DismissAndFinishListener built with this dialog. Any other code
				// shows the reload state, the same as onError.
				if (((Integer)httpResult.content) == 1) {
	                final Dialog dialog = new Dialog(ProductActivity.this, R.style.MyDialog);
                    View view = View.inflate(ProductActivity.this, R.layout.dialog_trade_error, null);
                    dialog.setContentView(view);
                    // Not cancelable, so the back key cannot close it and the button is the only
                    // way out.
                    dialog.setCancelable(false);
                    TextView   titleView = (TextView) view.findViewById(R.id.dialog_title_text);
                    TextView   tipText = (TextView) view.findViewById(R.id.trade_result);

                    titleView.setText(R.string.category_item_tip04);
                    tipText.setText(getString(R.string.trade_license_active_fail2));

                    view.findViewById(R.id.sureBtn).setOnClickListener(new DismissAndFinishListener(ProductActivity.this, dialog));
                    dialog.show();
				} else {
					reloadView.setVisibility(View.VISIBLE);
			        webView.setVisibility(View.GONE);
			        bottomView.setVisibility(View.GONE);
					DialogManager.getInstance().showToastById(this, R.string.net_requesting_error, 1000);
				}
			}
			
		}

        // Cleared after the result is handled, whereas onError clears it first.
        requestTask = null;
    }

	@Override
	protected void onCreate(Bundle savedInstaceState) {
		super.onCreate(savedInstaceState);
		setContentView(R.layout.product);

		initViews();

        // initViews must come first because the request callbacks touch the views it finds.
        requestProductInfo();
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        // While the loading dialog is up, back cancels the request and keeps the activity open.
        // Only a back press with no dialog showing finishes it. In both cases the key event is
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                dismissLoading();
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
