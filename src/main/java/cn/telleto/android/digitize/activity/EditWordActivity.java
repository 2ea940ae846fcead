/*
 * Lists the memo words of one category, passed as serialized CategoryData under "CF", so the user
 * can tick words and then delete them or move them to another category. onCreate builds the move
 * targets from either the "UID" user's categories or all categories, drops the entry whose group
 * id equals the current category's position, and then calls loadWords. Checkbox clicks arrive in
 * onClick, flip each MemoItem's pinned flag and are mirrored in selectedItems by list position.
 * updateButtons derives both action buttons from that map and from the target list. Both dialogs
 * hand confirmation to listener classes built with this activity, and onPause forwards
 * wordsChanged to the application as its refresh flag.
 */
package cn.telleto.android.digitize.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.analytics.agent.ActivityStatistics;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.cache.StudyDao;
import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.memo.CategoryData;
import cn.telleto.android.digitize.memo.CategoryInfo;
import cn.telleto.android.digitize.memo.GloryListAdapter;
import cn.telleto.android.digitize.memo.MemoItem;
import cn.telleto.android.digitize.memo.WordEditAdapter;

import java.util.HashMap;
import java.util.List;

public class EditWordActivity extends Activity implements View.OnClickListener {
    private TextView titleText;
    private Button leftButton;
    private Button deleteButton;
    private Button recategoryButton;
    private ListView wordListView;
    private WordEditAdapter wordAdapter;
    /**
     * Null until the first toggle; it maps a list position (Integer) to the ticked MemoItem.
     */
    HashMap selectedItems = null;
    /**
     * Null when the launching Intent has no "CF" extra; loadWords then gives the adapter a null
     * list and leaves the title unchanged.
     */
    CategoryData categoryData = null;
    List targetCategories = null;
    /**
     * Starts false and is forwarded to the application on every onPause.
     */
    boolean wordsChanged = false;

    /**
     * Loads the category's words using its remote id, title, position, word count and checked
     * flag. Then it refreshes the buttons, so the selection state stays consistent after a reload.
     */
    final void loadWords() {
        List items = null;
        if (categoryData != null) {
            titleText.setText(categoryData.getDescription());
            items = StudyDao.loadMemosInCategory(categoryData.getRemoteId(), categoryData.getTitle(),
                    categoryData.getPosition(), categoryData.getWordCount(), categoryData.isChecked(), false);
        }
        wordAdapter.setItems(items);
        updateButtons();
    }

    /**
     * Does nothing without a target list or a current category. The list dialog shows
     * targetCategories through a GloryListAdapter. Item clicks and the confirm button receive that
     * same adapter instance, so the listener that performs the move sees what was picked in the
     * list.
     */
    private void showMoveDialog() {
        if (targetCategories == null || targetCategories.size() < 0 || categoryData == null)
            return;

        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        final View viewLayout = View.inflate(this, R.layout.dialog_list, null);
        final TextView titleView = (TextView) viewLayout.findViewById(R.id.dialog_title_text);
        titleView.setText(getString(R.string.move_word));
        final ListView list = (ListView) viewLayout.findViewById(R.id.dialog_list);
        final GloryListAdapter listAdapter = new GloryListAdapter(this);
        list.setAdapter(listAdapter);
        listAdapter.setItems(targetCategories);
        list.setOnItemClickListener(new TargetCategoryClickListener(this, listAdapter));
        final Button button = (Button) viewLayout.findViewById(R.id.sureBtn);
        final View.OnClickListener moveListener = new WordMoveListener(this, dialog, listAdapter);
        button.setOnClickListener(moveListener);
        final Button cancelButton = (Button) viewLayout.findViewById(R.id.cancelBtn);
        final View.OnClickListener cancelListener = new WordCancelListener(this, dialog);
        cancelButton.setOnClickListener(cancelListener);
        dialog.show();
        dialog.setContentView(viewLayout);
    }

    private void showDeleteDialog() {
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        final View viewLayout = View.inflate(this, R.layout.dialog_text, null);
        final TextView textView = (TextView) viewLayout.findViewById(R.id.dialog_content_text);
        textView.setText(R.string.word_delete_confirmation);
        final Button button = (Button) viewLayout.findViewById(R.id.sureBtn);
        final View.OnClickListener deleteListener = new WordDeleteListener(this, dialog);
        button.setOnClickListener(deleteListener);
        final Button cancelButton = (Button) viewLayout.findViewById(R.id.cancelBtn);
        final View.OnClickListener cancelListener = new WordCancelListener(this, dialog);
        cancelButton.setOnClickListener(cancelListener);
        dialog.show();
        dialog.setContentView(viewLayout);
    }

    /**
     * There are three outcomes. With no ticks, both buttons are disabled. With ticks and at least
     * one target category, both are enabled. With ticks but no targets (e.g. the only category is
     * the current one and was removed in onCreate), only delete is enabled.
     */
    public void updateButtons() {
        if (selectedItems == null || selectedItems.size() <= 0) {
            deleteButton.setClickable(false);
            deleteButton.setBackgroundResource(R.drawable.image_delcate_n);
            recategoryButton.setClickable(false);
            recategoryButton.setBackgroundResource(R.drawable.image_recate_n);
        } else {
            if (targetCategories != null && targetCategories.size() > 0) {
                recategoryButton.setClickable(true);
                recategoryButton.setBackgroundResource(R.drawable.image_recate_p);
            } else {
                recategoryButton.setClickable(false);
                recategoryButton.setBackgroundResource(R.drawable.image_recate_n);
            }
            deleteButton.setClickable(true);
            deleteButton.setBackgroundResource(R.drawable.image_delcate_p);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_delete:
            showDeleteDialog();
            break;
        case R.id.btn_recaterlory:
            showMoveDialog();
            break;
        case R.id.left_btn:
            finish();
            break;
        // The item's pinned flag serves as its selection mark. Ticking row 0 puts (0, item) and
        // enables the buttons; unticking removes key 0.
        case R.id.wordDelte:
            final CheckBox check = (CheckBox) v;
            int pos = (Integer) check.getTag();
            final MemoItem item = (MemoItem) wordAdapter.getItem(pos);
            item.setPinned(!item.getPinned());

            if (selectedItems == null)
                selectedItems = new HashMap();
            if (item.getPinned())
                selectedItems.put(pos, item);
            else
                selectedItems.remove(pos);
            updateButtons();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_word_layout);
        titleText = (TextView) findViewById(R.id.centerTitle);
        leftButton = (Button) findViewById(R.id.left_btn);
        leftButton.setOnClickListener(this);
        deleteButton = (Button) findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(this);
        recategoryButton = (Button) findViewById(R.id.btn_recaterlory);
        recategoryButton.setOnClickListener(this);
        wordListView = (ListView) findViewById(R.id.wordEditListView);
        wordAdapter = new WordEditAdapter(this, this);
        wordListView.setAdapter(wordAdapter);

        Intent intent = getIntent();
        categoryData = (CategoryData) intent.getSerializableExtra("CF");

        String uid = intent.getStringExtra("UID");
        // A non-null, non-empty uid restricts the targets to that user's categories; otherwise
        // every category is offered.
        if (uid != null && uid.length() > 0)
            targetCategories = StudyDao.listCategories(uid, false, false);
        else
            targetCategories = StudyDao.listAllCategories();

        // the current category is not offered as a move target
        if (targetCategories != null && targetCategories.size() > 0 && categoryData != null) {
            // The current category's position is compared against each target's group id. break
            // stops after the first match, so the loop never runs on over indices shifted by
            // remove.
            int id = categoryData.getPosition();
            for (int i = 0; i < targetCategories.size(); i++) {
                if (id == ((CategoryInfo) targetCategories.get(i)).getGroupId()) {
                    targetCategories.remove(i);
                    break;
                }
            }
        }

        // Runs after the targets are final, so updateButtons inside loadWords sees the reduced
        // list.
        loadWords();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityStatistics.onPause(this);
        // Set on every pause, so a false value is also written when nothing changed.
        DigitizeApplication.getInstance().setNeedRefresh(wordsChanged);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityStatistics.onResume(this);
        // Registers this screen with the application as the current activity on every resume.
        DigitizeApplication.getInstance().setCurrentActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
