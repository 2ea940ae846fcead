/*
 * Switches the email-registration password field between masked and plain text as the linked
 * checkbox changes, and keeps the cursor at the end of the text.
 */
package cn.telleto.android.digitize.activity;

import android.text.InputType;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

/**
 * 邮箱注册密码框default与visible状态的转换监听
 *
 */
class EmailPasswordToggleListener implements OnCheckedChangeListener
{
    final LoginActivity activity;
    
    EmailPasswordToggleListener(LoginActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        if (isChecked)
        {
            // Both input types include TYPE_CLASS_TEXT, so only the variation flag decides whether
            // the characters are shown.
            this.activity.emailPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
        else
        {
            this.activity.emailPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Changing the input type can move the cursor, so it is put back after the last character;
        // empty text is skipped because there is nothing to place.
        String password = this.activity.emailPasswordEditText.getText().toString();
        if (password.length() > 0)
        {
            this.activity.emailPasswordEditText.setSelection(password.length());
        }
    }
    
}
