/*
 * Callbacks for a card-reading flow: error reporting, a dialog supplier, IC message exchange, and
 * completion hooks for IC and Mcr cards.
 */
package com.brivanor.usb;

import android.app.Dialog;

import com.brivanor.bean.TransCompleteBean;

public interface CardInfoCallBackFunctionListener {
    
    void onError(String title);
    
    Dialog onInitDialog();

    String onIcSendMsg(TransCompleteBean obj);

    void onIcCardComplete();

    String onMcrCardComplete();
}
