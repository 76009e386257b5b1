/*
 * Makes an EditText behave as a password field with a placeholder. The tip is written in as real
 * text. On focus it is cleared and the field switches to password input. When focus leaves an
 * empty field, the tip comes back as plain text. Gaining focus also posts a delayed scroll to the
 * bottom of the ScrollView.
 */
package com.miradex.mpos.action.login;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

import com.miradex.mpos.util.Util;

/**
 * 密码输入框得到焦点时的处理方法
 *
 */
public class LoginPwdFocusAction implements View.OnFocusChangeListener
{
    /**
     * 密码输入框组件
     */
    private EditText textObj;

    /**
     * ScrollView对象，用来在键盘出现时自动把页面滚动到最底端
     */
    private ScrollView scroll;

    /**
     * 设置输入框密码属性
     */
    private int inputType;

    /**
     * 输入框的默认文字提示
     */
    private String tip;

    /**
     * 针对视图层的操作，必须使用Handler或者是直接调用Activity
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler();

    /**
     * 构造函数
     * @param scroll
     * @param textObj
     * @param tip
     */
    public LoginPwdFocusAction(ScrollView scroll, EditText textObj, String tip)
    {
        super();

        // The tip is stored as actual text, not as a hint. That is why onFocusChange compares the
        // field content with it to tell the placeholder from typed input.
        textObj.setText(tip);

        this.inputType        = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        this.scroll           = scroll;
        this.textObj          = textObj;
        this.tip              = tip;
    }

    /* (non-Javadoc)
     * @see android.view.View.OnFocusChangeListener#onFocusChange(android.view.View, boolean)
     */
    public void onFocusChange(View v, boolean hasFocus)
    {
        // The field is cleared only when it still holds exactly the tip, so text the user typed is
        // kept on refocus.
        if (tip.equals(textObj.getText().toString()) && hasFocus)
        {
            textObj.setText("");
            textObj.setInputType(inputType);
            if (scroll != null)
            {
                // Runs after 100 ms through the handler. It scrolls only when the first child's
                // measured height is greater than scrollY plus the visible height, meaning content
                // lies below view. fullScroll moves focus to the bottom-most view, so focus is
                // requested back for the password field.
                handler.postDelayed(new Runnable()
                {
                    public void run()
                    {
                        View childView = scroll.getChildAt(0);
                        if (childView.getMeasuredHeight() > scroll.getScrollY() + scroll.getHeight())                       
                        {
                            scroll.fullScroll(View.FOCUS_DOWN);
                            textObj.requestFocus();
                        }
                    }
                }, 100L);
            }
        }
        if (!hasFocus)
        {
            if(Util.isEmpty(textObj.getText()))
            {
                textObj.setText(tip);
                textObj.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        }
    }
}
