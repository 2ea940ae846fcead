/*
 * Drives the home screen by wiring the search field, the voice and camera buttons and a notice
 * banner to one click handler, and hosts a HomeFragment placed in R.id.home_fragment. Voice search
 * leaves through startVoiceInput to the system speech recognizer with request code 0. It comes
 * back through onActivityResult to handleVoiceResult, which lets the user pick one of the
 * recognized phrases. The notice banner is rebuilt from preferences on each resume and stays
 * hidden for a day after the user closes it, because refreshNotice and the close click read and
 * write the same last-close time.
 */
package cn.telleto.android.digitize.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.fragment.HomeFragment;
import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.stats.StatisticsManager;
import cn.telleto.android.digitize.util.AppPreferences;
import cn.telleto.android.digitize.util.DialogManager;
import cn.telleto.android.digitize.util.Logger;
import cn.telleto.android.digitize.util.StringTool;
import cn.telleto.android.digitize.view.ScrollAlwaysTextView;

import java.util.ArrayList;

public class HomeActivity extends BaseActivity implements View.OnClickListener {

    private ImageView noticeCloseButton, cameraButton, voiceButton;
    private ScrollAlwaysTextView noticeText;
    private TextView searchText;
    /**
     * Container of the notice banner; refreshNotice switches it between VISIBLE and INVISIBLE, so
     * its layout space stays reserved while hidden.
     */
    View noticeView;

    private HomeFragment homeFragment = null;

    /**
     * Assigned in onCreate from AppPreferences.getInstance(); showNoticeDialog and the notice
     * close click use it, so neither may run before onCreate.
     */
    AppPreferences settings = null;

    private void handleVoiceResult(Intent data) {
        // Candidate phrases from the recognizer; an empty list ends with a short toast instead of
        // a chooser.
        ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        if (matches.isEmpty()) {
            DialogManager.getInstance().showToastById(this, R.string.home_novoice_data, 1000);
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.home_voice);
        // setItems needs an array, so the list is copied in order, and the same array goes to
        // SpeechChoiceListener so that a tapped index maps back to its phrase.
        String[] words = new String[matches.size()];
        for (int i = 0; i < words.length; i++) {
            words[i] = matches.get(i);
        }
        dialog.setItems(words, new SpeechChoiceListener(this, words));
        dialog.create().show();
        return;
    }

    private void initViews() {
        View defaultLayout = findViewById(R.id.home_default_layout);
        defaultLayout.setBackgroundColor(getResources().getColor(R.color.default_background));
        searchText = (TextView) findViewById(R.id.searchText);
        voiceButton = (ImageView) findViewById(R.id.homeVoiceBtn);
        cameraButton = (ImageView) findViewById(R.id.homeCameraBtn);
        // The camera button is forced visible here whatever its layout says.
        cameraButton.setVisibility(View.VISIBLE);
        noticeCloseButton = (ImageView) findViewById(R.id.homeNoticeColseBtn);
        noticeText = (ScrollAlwaysTextView) findViewById(R.id.homeNoticeTV);
        noticeView = findViewById(R.id.homeNoticeView);
        searchText.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        noticeCloseButton.setOnClickListener(this);
        noticeText.setOnClickListener(this);
    }

    private void showNoticeDialog() {
        // Both values come from the stored notice; the link line is made visible only when a
        // non-empty link is stored.
        String content = settings.getNoticeMessage();
        String link = settings.getNoticeUrl();
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        View tipsView = View.inflate(this, R.layout.dialog_large_text, null);
        TextView textView = (TextView) tipsView.findViewById(R.id.dialog_content_text);
        TextView linkText = (TextView) tipsView.findViewById(R.id.dialog_link_text);
        textView.setText(content);

        if (!StringTool.isEmpty(link)) {
            linkText.setVisibility(View.VISIBLE);
            // Label and link are rendered as coloured HTML, while the click itself is handled by
            // NoticeLinkClickListener, which also receives the dialog.
            linkText.setText(Html.fromHtml("<font color='#1c1c1c'>"
                    + getResources().getString(R.string.home_notice_link) + "</font><font color='#236dee'><a href=''>"
                    + link + "</a></font>"));
            linkText.setOnClickListener(new NoticeLinkClickListener(this, link, dialog));
            linkText.setVisibility(View.VISIBLE);
        }

        Button okBtn = (Button) tipsView.findViewById(R.id.sureBtn);
        okBtn.setOnClickListener(new NoticeConfirmListener(this, dialog));
        Button cancelBtn = (Button) tipsView.findViewById(R.id.cancelBtn);
        // Only the confirm button is offered, and with setCancelable(false) the back key and taps
        // outside do not close the dialog.
        cancelBtn.setVisibility(View.GONE);
        dialog.setCancelable(false);
        dialog.setContentView(tipsView);
        dialog.show();
    }

    final void searchFor(String word) {
        StatisticsManager.getInstance().logEvent("a21");
        // Every search from this screen passes through here so the event is logged before the word
        // detail screen starts.
        startWordDetailBySearch(word, false);
    }

    private void startVoiceInput() {
        try {
            // The free-form model accepts arbitrary spoken phrases; request code 0 is what
            // onActivityResult matches to route the result to handleVoiceResult.
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.home_start_voice));
            startActivityForResult(intent, 0);
        } catch (ActivityNotFoundException e) {
            try {
                AlertDialog dialog = new AlertDialog.Builder(HomeActivity.this).create();
                dialog.setTitle(getString(R.string.tip));
                dialog.setMessage(getString(R.string.home_voice_msg));
                dialog.setButton(getString(R.string.yes), new InstallVoiceListener(this));
                dialog.setButton2(getString(R.string.no), new DismissListener(this));
                dialog.show();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    private void refreshNotice() {
        String noticeMessage = AppPreferences.getInstance().getNoticeMessage();
        // The banner shows only when a message exists and more than 24*3600*1000 = 86,400,000 ms
        // have passed since the last close; for example, closed at time T, it stays hidden on
        // every resume before T + 86,400,000.
        if (!StringTool.isEmpty(noticeMessage)
                && (AppPreferences.getInstance().getLastCloseNoticeTime() + 24*3600*1000 < System.currentTimeMillis())) {
            noticeText.setText(noticeMessage);
            noticeView.setVisibility(View.VISIBLE);
        } else {
            noticeView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results, such as a cancelled recognizer, are ignored, but super is still called
        // for every result.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    handleVoiceResult(data);
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searchText:
                searchFor(null);
                break;
            case R.id.homeVoiceBtn:
                StatisticsManager.getInstance().logEvent("a2");
                startVoiceInput();
                break;
            case R.id.homeCameraBtn:
                StatisticsManager.getInstance().logEvent("a1");
                Intent cameraIntent = new Intent(this, CameraOCRActivity.class);
                startActivity(cameraIntent);
                break;
            case R.id.homeNoticeColseBtn:
                StatisticsManager.getInstance().logEvent("a19");
                // Hiding now and storing the close time keeps the banner hidden through
                // refreshNotice on later resumes for the next day.
                noticeView.setVisibility(View.INVISIBLE);
                settings.setLastCloseNoticeTime(System.currentTimeMillis());
                break;
            case R.id.homeNoticeTV:
                StatisticsManager.getInstance().logEvent("a8");
                showNoticeDialog();
                break;
            default:
                break;
        }
    }

    /*************************************** LifeCycle ***************************************/

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.home);
        settings = AppPreferences.getInstance();
        initViews();

        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on first creation, and homeFragment is set only on that path.
        if (savedInstanceState == null) {
            homeFragment = HomeFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.home_fragment, homeFragment).commit();
        }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
        // Back never leaves directly; it opens the quit dialog and consumes the event.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            DialogManager.getInstance().showQuitDialog(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	@Override
	protected void onPause() {
		Logger.debug("TAG", "home onPause");
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
        StatisticsManager.getInstance().logEvent("a");
        DigitizeApplication.getInstance().setCurrentActivity(this);
        // Re-evaluated on every resume so the banner reflects a notice or close time changed while
        // this screen was hidden.
        refreshNotice();
    }
}
