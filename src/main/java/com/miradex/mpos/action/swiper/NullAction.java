/*
 * Tells the user a feature is not open yet. On a view click it creates and shows an AlertDialog,
 * replaces the window content with the dialog_tip layout, and fills the title and a message built
 * from funcName. The layout's OK button dismisses that dialog. The DialogInterface callback
 * dismisses a dialog only when the positive button is pressed; the dialog built here does not
 * register this object as its listener.
 */
package com.miradex.mpos.action.swiper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.miradex.mpos.activity.R;

public class NullAction implements View.OnClickListener, DialogInterface.OnClickListener {

    private Activity activity;

    private String funcName;

    public NullAction(Activity activity, String funcName) {
        this.activity = activity;
        this.funcName = funcName;
    }

    @Override
    public void onClick(View v) {
        // The dialog is shown before its window content is replaced, and the title, message and
        // button are then looked up inside that window.
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.show();
        Window win = dialog.getWindow();
        win.setContentView(R.layout.dialog_tip);

        TextView title = (TextView) win.findViewById(R.id.dialog_title);
        title.setText("温馨提醒");

        TextView context = (TextView) win.findViewById(R.id.dialog_context);
        // funcName is placed before the fixed "not yet open" text; the trailing spaces become part
        // of the message.
        context.setText(funcName + "功能暂未开放,敬请期待!                                ");

        Button btn = (Button) win.findViewById(R.id.dialog_btn_ok);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            dialog.dismiss();
        }
    }

}
