/*
 * Validates a bank card number when the user leaves its input field. onFocusChange keeps the field
 * and the bank-type view, and it skips the check when the field gains focus or holds empty or hint
 * text. Otherwise it opens a progress dialog and starts run() on a new thread, with this object as
 * the Runnable. run() sends a card query to the POSP service and, on a "00" response, parses the
 * bank code and name from the JSON result. It then posts the view updates through the handler.
 * run() reads the text and handler fields that onFocusChange sets just before starting the thread,
 * so the two must keep that order.
 */
package com.miradex.mpos.action.repay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.miradex.mpos.action.common.InputFocusAction;
import com.miradex.mpos.activity.R;
import com.miradex.mpos.comm.posp.impl.PospCommImpl;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.handler.common.MessageHandler;
import com.miradex.mpos.util.StrUtil;
import com.miradex.mpos.util.UIUtil;

import java.util.Properties;

public class CreditValidAction extends InputFocusAction implements Runnable {

    /**
     * The host screen; bank views are looked up in it by id each time they are needed.
     */
    private Activity activity;

    //银行类型代码
    private TextView bankTypeComp;

    /**
     * The field from the latest onFocusChange; run() reads the card number from it on the worker
     * thread.
     */
    private EditText text;

    /**
     * A new handler is made for each validation and is tied to that validation's progress dialog.
     * run() uses it to stop the dialog, show messages and post view changes.
     */
    private Handler handler;

    /**
     * Passes the field, hint text and input type to InputFocusAction, with 19 fixed for this card
     * field.
     */
    public CreditValidAction(Activity activity, EditText text, String tip, int inputType) {
        super(text, tip, inputType, 19);
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The superclass handling runs first on both focus gain and focus loss.
        super.onFocusChange(v, hasFocus);
        this.text = (EditText) v;

        bankTypeComp = (TextView) activity.findViewById(R.id.bank_type_code);

        // Returning while focused means the lookup only starts once the user leaves the field.
        if (text.hasFocus()) {
            return;
        }

        String cardno = text.getText().toString();
        // Text beginning with the "请输入" prefix is the placeholder hint, not a card number, so no
        // request is sent.
        if (StrUtil.isEmpty(cardno) || cardno.startsWith("请输入")) {
            return;
        }

        ProgressDialog progress = UIUtil.createProgressDialog(activity, "正在验证银行卡号,请稍候...");
        handler = new MessageHandler(progress, activity);
        // run() is started on a worker thread, so the lookup does not run inside the focus
        // callback or block the UI; it changes the views through the handler.
        new Thread(this).start();
    }

    /**
     * Sets the bank name and picks the icon from the first four characters of bankno; a null or
     * empty bankno clears the icon. The prefixes are distinct, so at most one test matches, and an
     * unlisted prefix leaves the previous icon in place. For example, "0308..." selects
     * bank_type_308.
     */
    private void setBankIcon(String bankno, String bankName) {
        TextView bankTypeName = (TextView) activity.findViewById(R.id.bank_type_name);
        bankTypeName.setText(bankName);
        ImageView bankTypeImg = (ImageView) activity.findViewById(R.id.bank_type_img);
        if (StrUtil.isEmpty(bankno)) {
            //图片置空
            bankTypeImg.setBackground(null);
        } else {
            if (bankno.startsWith("0001")) {
                bankTypeImg.setBackgroundResource(R.drawable.bank_type_001);
            }
            if (bankno.startsWith("0102")) {
                bankTypeImg.setBackgroundResource(R.drawable.bank_type_102);
            }
            if (bankno.startsWith("0103")) {
                bankTypeImg.setBackgroundResource(R.drawable.bank_type_103);
            }
            if (bankno.startsWith("0104")) {
                bankTypeImg.setBackgroundResource(R.drawable.bank_type_104);
            }
            if (bankno.startsWith("0105")) {
                bankTypeImg.setBackgroundResource(R.drawable.bank_type_105);
            }
            if (bankno.startsWith("0301")) {
                bankTypeImg.setBackgroundResource(R.drawable.bank_type_301);
            }
            if (bankno.startsWith("0302")) {
                bankTypeImg.setBackgroundResource(R.drawable.bank_type_302);
            }
            if (bankno.startsWith("0303")) {
                bankTypeImg.setBackgroundResource(R.drawable.bank_type_303);
            }
            if (bankno.startsWith("0304")) {
                bankTypeImg.setBackgroundResource(R.drawable.bank_type_304);
            }
            if (bankno.startsWith("0305")) {
                bankTypeImg.setBackgroundResource(R.drawable.bank_type_305);
            }
            if (bankno.startsWith("0306")) {
                bankTypeImg.setBackgroundResource(R.drawable.bank_type_306);
            }
            if (bankno.startsWith("0307")) {
                bankTypeImg.setBackgroundResource(R.drawable.bank_type_307);
            }
            if (bankno.startsWith("0308")) {
                bankTypeImg.setBackgroundResource(R.drawable.bank_type_308);
            }
            if (bankno.startsWith("0309")) {
                bankTypeImg.setBackgroundResource(R.drawable.bank_type_309);
            }
            if (bankno.startsWith("0310")) {
                bankTypeImg.setBackgroundResource(R.drawable.bank_type_310);
            }
            if (bankno.startsWith("0402")) {
                bankTypeImg.setBackgroundResource(R.drawable.bank_type_402);
            }
            if (bankno.startsWith("0403")) {
                bankTypeImg.setBackgroundResource(R.drawable.bank_type_403);
            }
        }
    }

    @Override
    public void run() {
        // Runs on the worker thread; text was assigned by onFocusChange before this thread
        // started.
        String cardno = text.getText().toString();

        Properties params = new Properties();
        //银行卡验证
        params.put("queryType", "3022");
        //必填,卡号
        params.put("arg1", cardno);

        Properties result;

        try {
            // This blocking network exchange is why run() executes off the UI thread.
            result = new PospCommImpl(handler).receiveBySend("param", params, true);

            String respCode = result.getProperty("respCode");
            String message = result.getProperty("message");

            // The dialog is stopped before the response code is checked, so it closes on both the
            // success and the error path.
            UIUtil.stopProgressDialog(handler);

            // Any code other than "00" first clears the name and icon on the handler's thread. It
            // then throws with the server message, so the catch below shows it.
            if (!"00".equals(respCode)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setBankIcon(null, null);
                    }
                });
                throw new Exception(message);
            }

            String resultStr = result.getProperty("result");
            // An empty result is reported the same way as an invalid card number.
            if (StrUtil.isEmpty(resultStr)) {
                throw new Exception("卡号有误");
            }

            JSONObject resultJson = JSONObject.parseObject(resultStr);
            final String bankno = resultJson.getString("bankCode");
            final String bankName = resultJson.getString("bankName");

            // Drops the first character and keeps the next three: "0308..." gives "308", the same
            // number as the drawable chosen in setBankIcon.
            final String bankType = bankno.substring(1, 4);
            // View changes are posted because this code runs off the UI thread; the Runnable reads
            // the final locals captured above.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    bankTypeComp.setText(bankType);
                    //设置图标
                    setBankIcon(bankno, bankName);
                }
            });

        } catch (Exception e) {
            // Request errors, a non-"00" code, an empty result and JSON parse failures all end
            // here with the dialog stopped and a message shown.
            LogUtil.error("银行卡号验证失败", e);
            UIUtil.stopProgressDialog(handler);
            UIUtil.showMessage(handler, "银行卡号验证失败," + e.getMessage());
        }
    }

}
