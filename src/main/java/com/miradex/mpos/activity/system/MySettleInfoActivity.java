/*
 * Lets the merchant edit the settlement account: holder name, card number, bank region and bank.
 * onCreate wires the title, back and next buttons, then posts run() through a MessageHandler 100
 * ms later to fill the fields from the latest merchant record. The first fill, and each time the
 * card-number field loses focus, start showBankIcon. showBankIcon asks the server for the card's
 * bank on a worker thread and posts the answer to setBankIcon. Province, city and bank are picked
 * in activities started by InitCommonSelectAction, and onActivityResult copies the returned value
 * into the matching view.
 */
package com.miradex.mpos.activity.system;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.miradex.mpos.action.common.InitCommonSelectAction;
import com.miradex.mpos.action.main.RebackAction;
import com.miradex.mpos.action.system.InitMySettleFileAction;
import com.miradex.mpos.activity.R;
import com.miradex.mpos.activity.register.RegisterSettleActivity;
import com.miradex.mpos.bean.MerchBean;
import com.miradex.mpos.comm.posp.PospComm;
import com.miradex.mpos.comm.posp.impl.PospCommImpl;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.dao.impl.MerchDao;
import com.miradex.mpos.handler.common.MessageHandler;
import com.miradex.mpos.util.BankUtil;
import com.miradex.mpos.util.StrUtil;
import com.miradex.mpos.util.UIUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class MySettleInfoActivity extends Activity implements Runnable,
        View.OnFocusChangeListener {

    private MerchDao merchDao;

    /**
     * province, city and bank are assigned in run() together with the click listeners that start
     * the pickers, so they are set before onActivityResult can receive a picker result.
     */
    private TextView province;

    private TextView city;

    private TextView bank;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_settle_info);
        // 设置抬头
        TextView textview = (TextView) findViewById(R.id.title_text);
        textview.setText("结算帐户变更");
        // 设置返回事件
        LinearLayout layout = (LinearLayout) findViewById(R.id.title_reback);
        layout.setOnClickListener(new RebackAction(this));
        Button settleNext = (Button) findViewById(R.id.settle_next);
        settleNext.setOnClickListener(new InitMySettleFileAction(this));
        merchDao = new MerchDao(this);
        Handler handler = new MessageHandler(this);
        // The delay lets onCreate finish before the fields are filled. run() starts the network
        // card lookup on a worker thread through showBankIcon.
        handler.postDelayed(this, 100L);
    }

    @Override
    public void run() {
        try {
            // A failure at any step stops the remaining fields and is only printed. For example, a
            // bank number shorter than 7 characters throws in showAddress, so the bank view gets
            // neither its text nor its listener.
            MerchBean merch = merchDao.getLastMerch();
            // 账户户名
            EditText accountNameObj = (EditText) findViewById(R.id.register_account_name);
            accountNameObj.setText(merch.getAccountName());
            // 结算账户
            EditText accountnoObj = (EditText) findViewById(R.id.register_accountno);
            accountnoObj.setOnFocusChangeListener(this);
            accountnoObj.setText(merch.getAccountno());
            showBankIcon(merch.getAccountno());
            // 开户地区
            province = (TextView) findViewById(R.id.register_province);
            province.setOnClickListener(new InitCommonSelectAction(this, RegisterSettleActivity.TYPE_PROVINCE));
            city = (TextView) findViewById(R.id.register_city);
            city.setOnClickListener(new InitCommonSelectAction(this, RegisterSettleActivity.TYPE_CITY));
            showAddress(merch.getBankno(), province, city);
            // 开户银行
            bank = (TextView) findViewById(R.id.register_bank);
            bank.setText(merch.getBankName());
            bank.setOnClickListener(new InitCommonSelectAction(this, RegisterSettleActivity.TYPE_BANK));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        // A result is accepted when it carries a value extra, whatever its resultCode. The request
        // code chooses which of the three views receives it, and other request codes are ignored.
        if (intent != null && intent.hasExtra("value")) {
            if (requestCode == RegisterSettleActivity.TYPE_PROVINCE) {
                this.province.setText(intent.getStringExtra("value"));
            } else if (requestCode == RegisterSettleActivity.TYPE_CITY) {
                this.city.setText(intent.getStringExtra("value"));
            } else if (requestCode == RegisterSettleActivity.TYPE_BANK) {
                this.bank.setText(intent.getStringExtra("value"));
            }
        }
    }

    /**
     * 显示开户行地区
     *
     * @param bankno
     * @param provinceObj
     * @param cityObj
     */
    private void showAddress(String bankno, TextView provinceObj,
                             TextView cityObj) {
        // Characters 3 to 6 of the bank number form the area code, e.g. "12345678" gives "4567";
        // fewer than 7 characters throws StringIndexOutOfBoundsException to run().
        String areacode = bankno.substring(3, 7);
        Set<String> provinceset = BankUtil.AREA.keySet();
        boolean flag = false;
        Iterator<String> provinceIterator = provinceset.iterator();
        // BankUtil.AREA maps each province name to a map from city name to code. containsValue
        // skips provinces without the code, and flag ends the outer loop once a city matches. With
        // no match, both views keep their text. If several cities share the code, the first one in
        // the map's iteration order wins.
        while (!flag && provinceIterator.hasNext()) {
            String provinceName = provinceIterator.next();
            Map<String, String> citymap = BankUtil.AREA.get(provinceName);
            if (citymap.containsValue(areacode)) {
                Set<String> cityset = citymap.keySet();
                Iterator<String> cityIterator = cityset.iterator();
                while (cityIterator.hasNext()) {
                    String cityName = cityIterator.next();
                    String cityCode = citymap.get(cityName);
                    if (cityCode.equals(areacode)) {
                        provinceObj.setText(provinceName);
                        cityObj.setText(cityName);
                        flag = true;
                        break;
                    }
                }
            }
        }
    }

    /**
     * 查询结算卡信息
     *
     * @param cardno
     */
    private void showBankIcon(String cardno) {
        // The card number is sent as arg1 of a query of type 3022 through receiveBySend.
        final Properties params = new Properties();
        params.put("queryType", "3022");
        params.put("arg1", cardno);
        final TextView bankTypeComp = (TextView) this
                .findViewById(R.id.bank_type_code);
        ProgressDialog dialog = UIUtil.createProgressDialog(this,
                "正在验证结算卡号,请稍候...");
        // The dialog is given to this handler, and the worker later stops it through the handler.
        final Handler handler = new MessageHandler(dialog, this);
        // The lookup runs on a worker thread; the views change through the handler.
        new Thread() {
            @Override
            public void run() {
                try {
                    PospComm conn = new PospCommImpl(handler);
                    Properties result = conn.receiveBySend("param", params, true);
                    String respCode = result.getProperty("respCode");
                    String message = result.getProperty("message");
                    UIUtil.stopProgressDialog(handler);
                    // Any respCode other than "00", including a missing one, first clears the bank
                    // name and icon, then throws so that the catch block shows the server message.
                    if (!"00".equals(respCode)) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                setBankIcon(null, null);
                            }
                        });
                        throw new Exception(message);
                    }
                    String jsonBankInfo = result.getProperty("result");
                    JSONObject object = JSONObject.parseObject(jsonBankInfo);

                    // 获取银行信息
                    final String bankno = object.getString("bankCode");
                    // An empty bank code fails without clearing the icon, so the previous bank
                    // display stays.
                    if (StrUtil.isEmpty(bankno)) {
                        throw new Exception("找不到该卡号所属的银行");
                    }
                    final String bankName = object.getString("bankName");
                    // Characters 1 to 3 of the bank code become the type code, e.g. "01021234"
                    // gives "102". A code shorter than 4 characters throws and is reported in the
                    // same way as a server failure.
                    final String bankType = bankno.substring(1, 4);
                    // View changes are posted to the handler because this code runs on the worker
                    // thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            bankTypeComp.setText(bankType);
                            setBankIcon(bankno, bankName);
                        }
                    });
                } catch (Exception e) {
                    LogUtil.error("结算卡号验证失败", e);
                    // The dialog is stopped again here because an exception may occur before the
                    // stop above.
                    UIUtil.stopProgressDialog(handler);
                    UIUtil.showMessage(handler, "结算卡号验证失败,"
                            + e.getMessage());
                }
            }
        }.start();
    }

    /**
     * 设置银行图标
     *
     * @param bankno
     */
    private void setBankIcon(String bankno, String bankName) {
        // The name view is always set, to null when called after a failed lookup, while an empty
        // bank number clears the icon. The checks are separate ifs, but all the prefixes differ in
        // their four characters, so at most one matches. A number with no listed prefix leaves the
        // previous icon in place.
        TextView bankTypeName = (TextView) this
                .findViewById(R.id.bank_type_name);
        bankTypeName.setText(bankName);
        ImageView bankTypeImg = (ImageView) this.findViewById(R.id.bank_type_img);
        if (StrUtil.isEmpty(bankno)) {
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
    public void onFocusChange(View v, boolean hasFocus) {
        EditText text = (EditText) v;
        TextView label = (TextView) findViewById(R.id.bank_type_code);
        // Only losing focus triggers a lookup, so each time the user leaves the field a new
        // request and progress dialog start, even if the number is unchanged; gaining focus does
        // nothing.
        if (!text.hasFocus()) {
            showBankIcon(text.getText().toString());
        }
    }

}
