/*
 * Shows the page for one pronunciation entry. onCreate reads the extra_pron_type and
 * extra_pron_key extras and binds a DictWebView wrapper to the layout's WebView. Each onResume
 * hands it the inherited soundPlayer and starts HTTP task 32769 with the single argument type_key.
 * onResult loads the returned string into the DictWebView. Errors and non-ok results show the
 * study_pron_load_tip toast instead.
 */
package cn.telleto.android.digitize.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import cn.telleto.android.digitize.business.DataBusiness;
import cn.telleto.android.digitize.business.HttpAsyncTask;
import cn.telleto.android.digitize.business.HttpCallback;
import cn.telleto.android.digitize.business.HttpResult;
import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.util.DialogManager;
import cn.telleto.android.webview.DictWebView;

/**
 * 发音训练详细页
 */
public class PronTrainDetailActivity extends BaseActivity implements View.OnClickListener, HttpCallback {
    private Button backButton = null;
    private TextView titleText = null;
    private DictWebView dictWebView = null;
    private WebView nativeWebView = null;
    
    private HttpAsyncTask requestTask = null;
    private String type = null;
    private String key = null;
    
    private void initViews() {
        initTitleBar();
        initWebView();
    }

    private void initTitleBar() {
        backButton = (Button) findViewById(R.id.left_btn);
        titleText = (TextView) findViewById(R.id.centerTitle);
        backButton.setText(R.string.back);
        titleText.setText(R.string.study_pron_text);

        backButton.setOnClickListener(this);
    }

    private void initWebView() {
        nativeWebView = (WebView) findViewById(R.id.webview);
        dictWebView = new DictWebView(this);
        // DictWebView is not itself a view; it is bound to the native WebView found in the layout.
        dictWebView.bindWebView(nativeWebView);
    }

    @Override
    public void onError(int taskId) {
        switch(taskId) {
        case 32769:
            DialogManager.getInstance().showToastById(this, R.string.study_pron_load_tip, 1000);
            break;
        default:
            break;
        }
    }

    @Override
    public void onResult(int taskId, HttpResult httpResult) {
        switch(taskId) {
        case 32769:
            // Only an ok message loads content, which is then expected to be a String; anything
            // else shows the same tip as onError.
            if(httpResult.message == DataBusiness.okStatus) {
                String content = (String)httpResult.content;
                dictWebView.loadContent(content);
            } else {
                DialogManager.getInstance().showToastById(this, R.string.study_pron_load_tip, 1000);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
        case R.id.left_btn:
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_pron_train_detail);
        
        // A missing extra stays null, and the concatenation in onResume then puts the literal text
        // null into the argument, e.g. null_abc.
        type = getIntent().getStringExtra("extra_pron_type");
        key = getIntent().getStringExtra("extra_pron_key");
        
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        dictWebView.setSoundPlayer(soundPlayer);
        
        // A new request starts on every resume, so coming back from another screen reloads the
        // content; type a and key b give the argument a_b. The previous task reference is replaced
        // without being cancelled.
        requestTask = new HttpAsyncTask(32769, new Object[]{type+"_"+key}, this);
        requestTask.execute("");
    }
}
