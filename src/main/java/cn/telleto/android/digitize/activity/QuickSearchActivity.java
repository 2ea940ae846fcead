/*
 * Serves as a search entry screen with three entry points. The search text starts a word search
 * through the inherited startWordDetailBySearch, the camera button opens CameraOCRActivity, and
 * the voice button launches the platform speech recognizer. Recognition results return to
 * onActivityResult under request code 0 and are offered in a list dialog handled by
 * VoiceResultClickListener. onCreate initializes the application before wiring the views. A new
 * intent delivered to this activity opens BottomTabActivity and finishes this one.
 */
package cn.telleto.android.digitize.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.stats.StatisticsManager;
import cn.telleto.android.digitize.util.DialogManager;

import java.util.ArrayList;

public class QuickSearchActivity extends BaseActivity implements View.OnClickListener {
    private ImageView cameraButton;
    private ImageView  voiceButton;
    private TextView  searchText;

    /**
     * Copies the result list into an array because AlertDialog.Builder.setItems takes an array,
     * and the same array is passed to the listener along with this activity. An empty list shows a
     * no-data toast instead.
     */
    private void handleVoiceResult(Intent data) {
        ArrayList<String> list = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        if (!list.isEmpty()){
            AlertDialog.Builder builder = new AlertDialog.Builder(QuickSearchActivity.this);
            builder.setTitle(R.string.home_voice);
            String[] result = new String [list.size()];
            for (int i=0; i<result.length; i++){
                result[i] = list.get(i);
            }
            builder.setItems(result, new VoiceResultClickListener(this, result));
            AlertDialog dialog = builder.create();
            dialog.show();
        }else {
            DialogManager.getInstance().showToastById(QuickSearchActivity.this, R.string.home_novoice_data, 1000);
        }
    }

    final void search(String searchKey) {
        startWordDetailBySearch(searchKey, true);
    }

    private void initViews() {
        cameraButton = (ImageView) findViewById(R.id.homeCameraBtn);
        voiceButton = (ImageView) findViewById(R.id.homeVoiceBtn);
        searchText = (TextView) findViewById(R.id.searchText);

        cameraButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        searchText.setOnClickListener(this);
    }

    private void startVoiceRecognition(){
        try{
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.home_start_voice));
            // Request code 0 is the value onActivityResult matches to route the results to
            // handleVoiceResult.
            startActivityForResult(intent, 0);
        }catch (ActivityNotFoundException e){
            try {
                AlertDialog dialog = new AlertDialog.Builder(QuickSearchActivity.this).create();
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed recognition is ignored, while the super call runs in every case.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case 0:
                handleVoiceResult(data);
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
        case R.id.searchText:
            // Tapping the search text starts a search with a null key.
            search(null);
            break;
        case R.id.homeCameraBtn:
            // Each button logs its own event before acting.
            StatisticsManager.getInstance().logEvent("a1");
            Intent cameraIntent = new Intent(this, CameraOCRActivity.class);
            startActivity(cameraIntent);
            break;
        case R.id.homeVoiceBtn:
            StatisticsManager.getInstance().logEvent("a2");
            startVoiceRecognition();
            break;
        default:
            break;
        }
    }

	@Override
	protected void onCreate(Bundle savedInstaceState) {
		super.onCreate(savedInstaceState);
        // Volume keys adjust the media stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.quick_search);
	    // Application setup runs on every creation of this activity, before the views are wired.
	    DigitizeApplication.getInstance().initialize();

		initViews();
	}

	@Override
	protected void onNewIntent(Intent intent) {
	    Intent startIntent = new Intent();
	    startIntent.putExtra("forHome", true);
	    // CLEAR_TOP brings an existing BottomTabActivity in the task to the front and drops the
	    // activities above it; forHome is passed as true.
	    startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startIntent.setClass(this, BottomTabActivity.class); 
	    startActivity(startIntent);
	    finish();
		super.onNewIntent(intent);
	}

	@Override
    protected void onResume() {
        super.onResume();
        // Event b is logged on every resume, not only on first creation.
        StatisticsManager.getInstance().logEvent("b");
        DigitizeApplication.getInstance().setCurrentActivity(this);
    }
}
