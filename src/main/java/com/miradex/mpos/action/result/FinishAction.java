/*
 * Click listener that closes the activity it was given, whichever view it is attached to.
 */
package com.miradex.mpos.action.result;

import android.app.Activity;
import android.view.View;

public class FinishAction implements View.OnClickListener {

    private Activity activity;

    public FinishAction(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
