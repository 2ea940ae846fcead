/*
 * Shows the category list for editing: the categories of the user passed as "UID", or every
 * category when no uid is given. The user can tick categories for deletion and open a rename
 * dialog for any row. onCreate wires the views, reads the "UID" and "USERNAME" extras and calls
 * loadCategories, which fills the adapter and sets the delete button. Header buttons and the row
 * controls (renameCategroy, categoryDelte) are all dispatched through onClick by view id, and row
 * controls carry their list position in their tag. Ticked rows are kept in selectedItems, from
 * which updateDeleteButton derives the delete button's state, and confirmation in both dialogs is
 * handed to separate listener classes built with this activity.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.analytics.agent.ActivityStatistics;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.cache.StudyDao;
import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.memo.CategoryEditAdapter;
import cn.telleto.android.digitize.memo.CategoryEditViewHolder;
import cn.telleto.android.digitize.memo.CategoryInfo;
import cn.telleto.android.digitize.util.StringTool;

import java.util.HashMap;
import java.util.List;

public class EditCatergloryActivity extends Activity implements View.OnClickListener {
    private TextView titleText;
    private Button leftButton;
    private Button deleteButton;
    private ListView categoryListView;
    private CategoryEditAdapter categoryAdapter;

    /**
     * Stays null until the first checkbox toggle and maps a list position (Integer) to its
     * CategoryInfo; updateDeleteButton treats null and empty alike as "nothing selected".
     */
    HashMap selectedItems = null;
    /**
     * Both fields are overwritten in onCreate by getStringExtra, so they can become null when an
     * extra is absent; loadCategories only checks them through StringTool.isEmpty.
     */
    private String uid = "";
    private String username = "";

    /**
     * Needs titleText, categoryAdapter and deleteButton set up by onCreate first. The title shows
     * the username only when both uid and username are non-empty, otherwise the memo string. An
     * empty uid lists all categories; otherwise only that user's categories are listed.
     * selectedItems is left untouched, so the delete button keeps reflecting any earlier ticks.
     */
    final void loadCategories() {
        if (StringTool.isEmpty(uid) || StringTool.isEmpty(username))
            titleText.setText(R.string.memo);
        else
            titleText.setText(username);
        final List categories = StringTool.isEmpty(uid) ? StudyDao
                .listAllCategories() : StudyDao.listCategories(uid, false, false);
        categoryAdapter.setCategories(categories);
        updateDeleteButton();
    }

    /**
     * Looks up the category at the clicked position and returns silently if there is none or no
     * row holder was found. The holder and the category are handed to CategoryRenameListener
     * together with the edit field and the dialog.
     */
    private void showRenameDialog(int position, CategoryEditViewHolder holder) {
        final CategoryInfo category = (CategoryInfo) categoryAdapter.getItem(position);
        if (category == null || holder == null)
            return;
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        final View viewLayout = View.inflate(this, R.layout.dialog_edittext, null);
        final EditText editText = (EditText) viewLayout.findViewById(R.id.dialog_content_edittext);
        final TextView titleView = (TextView) viewLayout.findViewById(R.id.dialog_title_text);
        titleView.setText(R.string.memo_category_rename_tip);
        // The text is selected whole when the field gains focus, and the cursor is placed after
        // the current name, e.g. after index 5 for a five-letter name.
        editText.setSelectAllOnFocus(true);
        editText.setText(category.getName());
        editText.setSelection(category.getName().length());
        final Button button = (Button) viewLayout.findViewById(R.id.sureBtn);
        final View.OnClickListener listener = new CategoryRenameListener(this, editText, category, holder, dialog);
        button.setOnClickListener(listener);
        final Button cancelButton = (Button) viewLayout.findViewById(R.id.cancelBtn);
        final CategoryDismissListener cancelListener = new CategoryDismissListener(this, dialog);
        cancelButton.setOnClickListener(cancelListener);
        dialog.show();
        dialog.setContentView(viewLayout);
    }

    /**
     * Only asks for confirmation; the dialog itself is passed to both listeners so either one can
     * close it.
     */
    private void showDeleteDialog() {
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        final View viewLayout = View.inflate(this, R.layout.dialog_text, null);
        final TextView textView = (TextView) viewLayout.findViewById(R.id.dialog_content_text);
        textView.setText(R.string.confirm_delete_category);
        final Button button = (Button) viewLayout.findViewById(R.id.sureBtn);
        final View.OnClickListener deleteListener = new CategoryDeleteListener(this, dialog);
        button.setOnClickListener(deleteListener);
        final Button cancelButton = (Button) viewLayout.findViewById(R.id.cancelBtn);
        final View.OnClickListener cancelListener = new CategoryCancelListener(this, dialog);
        cancelButton.setOnClickListener(cancelListener);
        dialog.show();
        dialog.setContentView(viewLayout);
    }

    /**
     * For example, ticking one row makes the map size 1, which makes the button clickable with the
     * _p image; unticking it returns the size to 0 and the button reverts to unclickable with the
     * _n image.
     */
    private void updateDeleteButton() {
        if (selectedItems == null || selectedItems.size() <= 0) {
            deleteButton.setClickable(false);
            deleteButton.setBackgroundResource(R.drawable.image_delcate_n);
        } else {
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
        // The rename button's tag must hold its Integer list position, and its parent view's tag
        // must hold the row's CategoryEditViewHolder; otherwise the casts fail.
        case R.id.renameCategroy:
            final Button button = (Button) v;
            int pos = (Integer) button.getTag();
            showRenameDialog(pos, (CategoryEditViewHolder) ((View) button.getParent()).getTag());
            break;
        case R.id.left_btn:
            finish();
            break;
        // The category's selected flag is flipped and the map mirrors it by position. Ticking row
        // 2 puts (2, category); ticking it again removes key 2.
        case R.id.categoryDelte:
            final CheckBox check = (CheckBox) v;
            pos = (Integer) check.getTag();
            final CategoryInfo category = (CategoryInfo) categoryAdapter.getItem(pos);
            category.setSelected(!category.isSelected());

            if (selectedItems == null)
                selectedItems = new HashMap();
            if (category.isSelected())
                selectedItems.put(pos, category);
            else
                selectedItems.remove(pos);
            updateDeleteButton();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_caterglory_layout);
        titleText = (TextView) findViewById(R.id.centerTitle);
        leftButton = (Button) findViewById(R.id.left_btn);
        leftButton.setOnClickListener(this);
        deleteButton = (Button) findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(this);
        // The button starts unclickable; loadCategories later sets both its state and its image
        // through updateDeleteButton.
        deleteButton.setClickable(false);
        categoryListView = (ListView) findViewById(R.id.categoryEditListView);
        categoryAdapter = new CategoryEditAdapter(this, this);
        categoryListView.setAdapter(categoryAdapter);

        // The extras are read only after the adapter is attached, so the first load already has a
        // list view to fill.
        Intent intent = getIntent();
        uid = intent.getStringExtra("UID");
        username = intent.getStringExtra("USERNAME");
        loadCategories();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen and consumes the key, the same as the left header button.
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
