/*
 * Shows a title and one block of text, chosen by the "extra_help_type" string extra. It either
 * reads one of four asset text files and fills in its placeholders, or shows the notice message
 * stored in preferences. onCreate binds the views, hides the right button and dispatches on the
 * extra; the left button and the back key both close the screen.
 */
package cn.telleto.android.digitize.activity;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.util.AppPreferences;
import cn.telleto.android.digitize.util.StringTool;
import cn.telleto.android.digitize.util.VersionControl;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

/**
 * 关于和帮助
 */
public class HelpOrAboutActivity extends BaseActivity implements View.OnClickListener {
    View leftBtn;

    TextView helpText,titleView;

    TextView guideView;

    TextView otherView;

    /**
     * 加载assets/ txt 文件中的字符串
     *
     * @param title    要显示的 标题
     * @param fileName 文件名
     */
    private void loadAssetText(String title, String fileName) {
        // The result starts empty, so any failure to open or read the asset leaves the title shown
        // above an empty body; the exception is swallowed.
        String result = "";
        InputStream is = null;
        try {
            AssetManager am = getAssets();
            is = am.open(fileName);
            result = StringTool.readToString(is);
            // replace swaps every occurrence. Example: "@appname v@version, @year" becomes the app
            // name, then " v" and the version name, then ", " and the current calendar year as
            // digits.
            result = result.replace("@appname", getString(R.string.app_name));
            result = result.replace("@version", VersionControl.getVersionName());
            result = result.replace("@year", Calendar.getInstance().get(Calendar.YEAR) + "");
        } catch (Exception e) {
            e.toString();
        } finally {
            // The stream is closed whether or not reading succeeded; a failure to close is only
            // printed.
            if (is != null){
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        titleView.setText(title);
        helpText.setText(result);
    }

    /**
     * 显示系统消息
     *
     * @param title    标题
     */
    private void showSystemMessage(String title) {
        titleView.setText(title);
        // The body comes straight from the stored notice message; no asset is read.
        String result = AppPreferences.getInstance().getNoticeMessage();
        helpText.setText(result);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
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
        setContentView(R.layout.help_about);

        findViewById(R.id.scrollview).setBackgroundColor(getResources().
                getColor(R.color.default_background));
        helpText = (TextView) findViewById(R.id.help_lable);
        titleView = (TextView) findViewById(R.id.centerTitle);
        guideView = (TextView) findViewById(R.id.guide_to_famous_person);
        otherView = (TextView) findViewById(R.id.text_other);

        leftBtn = findViewById(R.id.left_btn);
        leftBtn.setOnClickListener(this);
        // INVISIBLE hides the right button but keeps its space, so the centered title does not
        // shift.
        findViewById(R.id.right_btn).setVisibility(View.INVISIBLE);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        String type = extras.getString("extra_help_type");

        // Type must match an asset path or "settings_system_msg" exactly; any other value, or a
        // null one, leaves the layout's default title and text.
        if (type != null && type.equals("txt/help.txt")) {
            loadAssetText(getString(R.string.setting_using_help), "txt/help.txt");
        } else if (type != null && type.equals("txt/about.txt")) {
            loadAssetText(getString(R.string.setting_about), "txt/about.txt");
        } else if (type != null && type.equals("txt/copyright.txt")) {
            loadAssetText(getString(R.string.setting_copyright), "txt/copyright.txt");
        } else if (type != null && type.equals("txt/tradehelp.txt")) {
            loadAssetText(getString(R.string.trade_help), "txt/tradehelp.txt");
        } else if (type != null && type.equals("settings_system_msg")) {
            showSystemMessage(getString(R.string.setting_system_msg));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen directly; no state needs to be restored first.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
