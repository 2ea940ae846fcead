/*
 * Switches the phone-registration password field between masked and plain text as the linked
 * checkbox changes, and keeps the cursor after the typed characters.
 */
package cn.telleto.android.digitize.activity;

import android.text.InputType;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

/**
 * 手机注册密码框default与visible状态的转换监听
 */
class PhonePasswordToggleListener implements OnCheckedChangeListener
{
    final LoginActivity activity;
    
    PhonePasswordToggleListener(LoginActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        if (isChecked)
        {
            // The checked state picks the visible-password variation; both states share
            // TYPE_CLASS_TEXT, so only whether characters show changes.
            this.activity.phonePasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
        else
        {
            this.activity.phonePasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Because changing the input type can move the cursor, it is placed back at the end; an
        // empty field is skipped.
        String password = this.activity.phonePasswordEditText.getText().toString();
        if (password.length() > 0)
        {
            this.activity.phonePasswordEditText.setSelection(password.length());
        }
    }
    
}
