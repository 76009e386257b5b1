/*
 * Restyles the three tab indicators whenever the TabHost switches tabs. The current tab gets the
 * highlight text color and its alternate icon, and the other two get gray text and their normal
 * icon. The current index comes from the TabHost, not from the tabId argument.
 */
package com.miradex.mpos.action.main;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.miradex.mpos.activity.R;

/**
 * 选项卡切换监听类
 *
 */
public class TabSelectListener implements TabHost.OnTabChangeListener
{
    /**
     * Tab对象
     */
    private TabHost tabHost;

    /**
     * 构造函数
     * @param tabHost
     */
    public TabSelectListener(TabHost tabHost)
    {
        this.tabHost = tabHost;
    }

    /**
     * Expects each indicator view to contain a widget_title TextView and a widget_image ImageView.
     */
    private void setBackground(View view, int color, int resId)
    {
        TextView title = (TextView) view.findViewById(R.id.widget_title);
        title.setTextColor(color);

        ImageView image = (ImageView) view.findViewById(R.id.widget_image);
        image.setImageResource(resId);
    }

    /* (non-Javadoc)
     * @see android.widget.TabHost.OnTabChangeListener#onTabChanged(java.lang.String)
     */
    public void onTabChanged(String tabId)
    {
        TabWidget tabWidget = tabHost.getTabWidget();

        int selectedColor   = Color.parseColor("#3598d4");
        int unSelectedColor = Color.parseColor("#ffffff");
        int GrayColor = Color.parseColor("#a2a2a2");

        // Only indexes 0 to 2 are handled, and any other index leaves the tabs unchanged. Each
        // branch assumes the TabWidget has three children.
        int index = tabHost.getCurrentTab();

        if (index == 0)
        {
            // The selected tab uses its doubled-digit icon. For example, at index 1 the middle tab
            // shows nav_icon_22 while the others show nav_icon_1 and nav_icon_3.
            setBackground(tabWidget.getChildAt(0), selectedColor, R.drawable.nav_icon_11);
            setBackground(tabWidget.getChildAt(1), GrayColor, R.drawable.nav_icon_2);
            setBackground(tabWidget.getChildAt(2), GrayColor, R.drawable.nav_icon_3);
        }

        else if (index == 1)
        {
            setBackground(tabWidget.getChildAt(0), GrayColor, R.drawable.nav_icon_1);
            setBackground(tabWidget.getChildAt(1), selectedColor, R.drawable.nav_icon_22);
            setBackground(tabWidget.getChildAt(2), GrayColor, R.drawable.nav_icon_3);
        }

        else if (index == 2)
        {
            setBackground(tabWidget.getChildAt(0), GrayColor, R.drawable.nav_icon_1);
            setBackground(tabWidget.getChildAt(1), GrayColor, R.drawable.nav_icon_2);
            setBackground(tabWidget.getChildAt(2), selectedColor, R.drawable.nav_icon_33);
        }
    }
}
