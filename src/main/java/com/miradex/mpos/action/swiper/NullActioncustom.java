/*
 * Shows the same tip dialog as NullAction, but the message depends on which constructor was used.
 * Without isNew, funcName is followed by a fixed "coming soon" text. With any non-null isNew,
 * funcName alone is the whole message. The layout's OK button dismisses the dialog.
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

public class NullActioncustom implements View.OnClickListener, DialogInterface.OnClickListener {

    private Activity activity;

    private String funcName;
    /**
     * Only tested against null; its text is never displayed.
     */
    private String isNew;


    public NullActioncustom(Activity activity, String funcName) {
        this.activity = activity;
        this.funcName = funcName;
    }

    /**
     * Any non-null isNew, even an empty string, makes funcName the complete message.
     */
    public NullActioncustom(Activity activity, String funcName, String isNew) {
        this.activity = activity;
        this.funcName = funcName;
        this.isNew = isNew;
    }


    @Override
    public void onClick(View v) {
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        // Shown first so the window exists before its content is replaced with the custom layout.
        dialog.show();
        Window win = dialog.getWindow();
        win.setContentView(R.layout.dialog_tip);

        TextView title = (TextView) win.findViewById(R.id.dialog_title);
        title.setText("温馨提醒");

        TextView context = (TextView) win.findViewById(R.id.dialog_context);
        // Picks the message by whether the three-argument constructor supplied isNew.
        if (isNew == null) {
            context.setText(funcName + "即将上线!                                ");
        } else {
            context.setText(funcName);
        }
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
