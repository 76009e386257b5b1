/*
 * Gives a settings row press feedback by recoloring its layout as touch events arrive.
 */
package com.miradex.mpos.action.main;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.miradex.mpos.activity.R;

/**
 * 系统设置项按下时切换背景色的触摸监听类
 *
 */
public class SystemItemAction implements View.OnTouchListener
{
    /**
     * 系统设置项布局
     */
    private LinearLayout layout;
    
    /**
     * 构造函数
     * @param layout
     */
    public SystemItemAction(LinearLayout layout)
    {
        this.layout = layout;
    }
    

    /* (non-Javadoc)
     * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
     */
    public boolean onTouch(View v, MotionEvent event)
    {
       // Only ACTION_DOWN shows the pressed color. Every other action, including MOVE, UP and
       // CANCEL, restores the released color.
       if(event.getAction() == MotionEvent.ACTION_DOWN)
       {
           
           layout.setBackgroundColor(layout.getResources().getColor(R.color.system_item_pressed));
       }
       else
       {
           layout.setBackgroundColor(layout.getResources().getColor(R.color.system_item_released));
       }
        // Returning false leaves the event unconsumed, so the view's own click handling still
        // runs.
        return false;
    }
}
