/*
 * Toggles a help text between hidden and shown on each click and swaps the image background to
 * match. It keeps no state of its own and reads the text's current visibility each time.
 */
package com.miradex.mpos.action.help;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.miradex.mpos.activity.R;

/**
 * 注册和登录界面详细帮助说明Action
 *
 */
public class ShowHelpAction implements View.OnClickListener
{
    private ImageView img;
    private TextView text;
    
    public ShowHelpAction(ImageView img,TextView text)
    {
        this.img = img;
        this.text = text;
    }
    
    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View v)
    {
        // Only GONE counts as hidden, so a text that is INVISIBLE is treated as shown and gets set
        // to GONE.
        if(text.getVisibility() == View.GONE)
        {
            text.setVisibility(View.VISIBLE);
            img.setBackgroundResource(R.drawable.help_extend);
        }
        else
        {
            text.setVisibility(View.GONE);
            img.setBackgroundResource(R.drawable.help_shrink);
        }
    }
}
