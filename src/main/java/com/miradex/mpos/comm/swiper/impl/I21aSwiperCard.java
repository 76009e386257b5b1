/*
 * Runs one card payment on an audio or Bluetooth card reader from swipe to send. swiper() hands
 * this object to an I21aHandler, which connects the reader and receives the reader callbacks.
 * onDecodeCompleted copies the track data, the card sequence number and the chip data into the
 * shared params properties. Amounts above 10000 first pass a remote card check in checkCardno,
 * which may open a validation screen instead. After that the handler asks for a PIN, and onClick
 * encrypts it into field52 and starts a PospThread that sends params. close() releases the reader
 * and runs after decoding finishes or when the reader reports an error.
 */
package com.miradex.mpos.comm.swiper.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elvotro.android.ftf.Util;
import com.elvotro.cswiper4.CSwiper;
import com.elvotro.cswiper4.CSwiperStateChangedListener;
import com.elvotro.cswiper4.DecodeResult;
import com.elvotro.protol.android.TransactionDateTime;
import com.elvotro.protol.android.TransactionInfo;
import com.elvotro.protol.android.TransationCurrencyCode;
import com.elvotro.protol.android.TransationTime;
import com.elvotro.protol.android.TransationType;
import com.miradex.mpos.activity.CardInfoValidActivity;
import com.miradex.mpos.activity.CardValidActivity;
import com.miradex.mpos.activity.R;
import com.miradex.mpos.bean.TermBean;
import com.miradex.mpos.bean.UserBean;
import com.miradex.mpos.comm.posp.PospComm;
import com.miradex.mpos.comm.posp.PospThread;
import com.miradex.mpos.comm.posp.impl.PospCommImpl;
import com.miradex.mpos.comm.swiper.abs.AbsSwiperCard;
import com.miradex.mpos.comm.util.ByteUtil;
import com.miradex.mpos.comm.util.DesUtil;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.dao.impl.TermDao;
import com.miradex.mpos.dao.impl.UserDao;
import com.miradex.mpos.handler.pos.I21aHandler;
import com.miradex.mpos.ic.KeyIC;
import com.miradex.mpos.util.Tools;
import com.miradex.mpos.util.UIUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class I21aSwiperCard extends AbsSwiperCard implements CSwiperStateChangedListener,
        DialogInterface.OnClickListener {
    /**
     * Reader instance supplied through setCswiper; close() sets it to null, so calling close again
     * does nothing.
     */
    private CSwiper cswiper;
    private TermBean term;
    private TermDao termDao;
    private EditText pwdObj;
    /**
     * Request properties shared with PospThread. This class reads amount, bizType and userName
     * from them and adds track2, track3, field23, field55 and field52 before the send.
     */
    private Properties params;
    /**
     * "2" when only track 2 was read and "1" when track 3 was read too; it is passed on to the
     * validation screens.
     */
    private String payType;
    private String cardno;
    private String traceno;
    private UserDao userDao;
    /**
     * Both formatters are applied to the same Date in buildTransactionInfo, giving six-digit date
     * and time strings.
     */
    private SimpleDateFormat sdf1 = new SimpleDateFormat("yyMMdd");
    private SimpleDateFormat sdf2 = new SimpleDateFormat("HHmmss");
    /**
     * Self reference set in swiper() so that the anonymous handler code can reach this instance.
     */
    private I21aSwiperCard i21aSwiperCard;

    public I21aSwiperCard(Activity activity, Handler handler, TermBean term,
                          Properties params, String transType) {
        super(activity, handler, transType);
        this.term = term;
        this.params = params;
        this.termDao = new TermDao(activity);
        this.userDao = new UserDao(activity);
    }

    @Override
    public void swiper() throws Exception {
        // The handler must be an I21aHandler or the cast below throws. This object is registered
        // before the message is sent, so the handler already has it when the message is processed.
        i21aSwiperCard = this;
        UIUtil.showProgressText(handler, "连接读卡器[" + term.getSerialno()
                + "]...");
        Message msg = new Message();
        msg.what = I21aHandler.SWIPER_I21A;
        // 设置结果对象，然后在消息处理中获取
        ((I21aHandler) handler).setI21aSwiperCard(i21aSwiperCard);
        // 调用消息处理
        handler.sendMessage(msg);
    }

    @Override
    public byte[] getPlainMasterKey(String cipherMasterKey) throws Exception {
        return null;
    }

    @Override
    public void updateWorkingKey(byte[] plainTmk, String cipherWorkingKey) throws Exception {

    }

    @Override
    protected void showMessageOnScreen(String message, int x, boolean bNewLine) {

    }

    /**
     * Compares the serial number reported by the device with the stored terminal and throws with
     * both values if they differ. When no TPK is stored yet, it signs in through initTermKey and
     * reloads the terminal, so later PIN encryption sees the new key.
     */
    public void validateSerialno(String serialno) throws Exception {
        if (!term.getSerialno().equals(serialno))
            throw new Exception("机身号[" + term.getSerialno() + "/" + serialno + "]不匹配");

        UIUtil.showProgressText(handler, "设备信息验证成功");

        LogUtil.info("获取设备成功");

        if (term.getTpk() == null || term.getTpk().trim().equals("")) {
            if (!initTermKey(params)) {
                throw new Exception("签到失败");
            }

            term = dao.getBySerialno(term.getSerialno());
        }

    }

    /**
     * The date and the time are taken from one Date, so they cannot fall on either side of
     * midnight. The currency code and the transaction type are fixed strings.
     */
    public TransactionInfo buildTransactionInfo() {
        Date date = new Date();

        TransactionInfo info = new TransactionInfo();

        TransactionDateTime dateTime = new TransactionDateTime();
        dateTime.setDateTime(sdf1.format(date));// 151001

        TransationTime transationTime = new TransationTime();
        transationTime.setTime(sdf2.format(date));// 130233

        TransationCurrencyCode currencyCode = new TransationCurrencyCode();
        currencyCode.setCode("0156");

        TransationType type = new TransationType();
        type.setType("00");

        info.setDateTime(dateTime);
        info.setCurrencyCode(currencyCode);
        info.setTime(transationTime);
        info.setType(type);

        return info;
    }

    /**
     * Util turns the binary digit string into a number, and the cast keeps only its low 8 bits.
     */
    public byte getSwiperFlag() {
        return (byte) Util.binaryStr2Byte("83010000");
    }

    public void setPwdObj(EditText pwdObj) {
        this.pwdObj = pwdObj;
    }

    // 获取密码
    @Override
    public void onClick(DialogInterface dialog, int which) {
        LogUtil.info("dialog=" + dialog);
        LogUtil.info("which=" + which);
        String password = null;
        if (which == DialogInterface.BUTTON_POSITIVE) {
            password = pwdObj.getText().toString();
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            transResult("E1", "用户取消刷卡", null);
            return;
        }
        try {
            // 检测是否有TPK
            if (term.getTpk() == null || term.getTpk().length() != 32) {
                this.initTermKey(this.params);
                term = termDao.getBySerialno(term.getSerialno());
                if (term.getTpk() == null)
                    throw new Exception("签到失败");
            }
            LogUtil.info("TPK["
                    + (term.getTpk() == null ? 0 : term.getTpk().length())
                    + "]");
            // Only a six-digit PIN produces field52. An empty entry skips field52 and still sends
            // the transaction, and any other length throws and is reported as E1.
            if (password.length() == 6) {
                LogUtil.info("卡号[******]");
                // Length prefix, then PIN, then F padding, cut to 16 hex characters. For example,
                // PIN 123456 gives "06123456FFFFFFFF".
                String PAD1 = "0" + password.length() + password + "FFFFFFFFFFFFFFFF";
                // Takes the 12 card digits that come before the last digit. For card
                // 1111222233334444, substring(3,15) is "122223333444", so PAD2 is
                // "0000122223333444". The card number needs at least 13 characters.
                String PAD2 = "0000"
                        + cardno.substring(cardno.length() - 13, cardno.length() - 1);
                PAD1 = PAD1.substring(0, 16);
                LogUtil.info("PAD2[******]");
                // The stored TPK is itself encrypted under KeyIC.ENCRYPT_KEY. It is decrypted
                // here, and the plain key then DES-encrypts the XOR of the two blocks.
                byte[] plainTpk = DesUtil.decrypt(KeyIC.ENCRYPT_KEY,
                        ByteUtil.hex2byte(term.getTpk()));
                byte[] pinBlock = ByteUtil.xor(ByteUtil.hex2byte(PAD1),
                        ByteUtil.hex2byte(PAD2));
                byte[] field52 = DesUtil.encrypt(plainTpk, pinBlock);
                params.put("field52", ByteUtil.byte2hex(field52));
            } else if (password.length() > 0) {
                throw new Exception("密码的长度[" + password.length() + "]有误");
            }
        } catch (Exception e) {
            LogUtil.error("密码加密失败", e);
            transResult("E1", "密码加密失败", null);
            return;
        }finally {
            if(dialog != null){
                dialog.dismiss();
            }
        }

        // 启动线程，发送交易
        Thread thread = new Thread(new PospThread(this, handler,
                params, transType));
        thread.start();
    }

    public void setCswiper(CSwiper cswiper) {
        this.cswiper = cswiper;
    }

    /**
     * 关闭连接
     */
    public void close() {
        // The reader receiver is unregistered before the reader is stopped and deleted, and the
        // field is then cleared.
        if (cswiper != null) {
            cswiper.unregisterServiceReceiver();
            cswiper.stopCSwiper();
            cswiper.deleteCSwiper();
            cswiper = null;
        }
    }

    @Override
    public void onCardSwipeDetected() {
        System.out.println("onCardSwipeDetected");
        System.out.println("用户已刷卡");
    }

    @Override
    public void onInterrupted() {
        System.out.println("onInterrupted");
        System.out.println("用户中断操作");
    }

    @Override
    public void onNoDeviceDetected() {
        System.out.println("onNoDeviceDetected");
        System.out.println("未检测到刷卡设备");
    }

    @Override
    public void onTimeout() {
        System.out.println("onTimeout");
        System.out.println("操作超时");
    }

    @Override
    public void onDecodingStart() {
        System.out.println("onDecodingStart");
        System.out.println("开始解码");
    }

    @Override
    public void onWaitingForCardSwipe() {
        System.out.println("onWaitingForCardSwipe");
        LogUtil.info("请刷卡/插卡...");
        String message = "";
        // The amount is shown for every transaction type except cardQuery.
        if(!"cardQuery".equals(transType)){
            String amount = params.getProperty("amount");
            message = "金额(元):"+amount + "\r\n";
            message = message + "请刷/插银行卡...";
        }else {
            message = "请刷/插银行卡...";
        }
        UIUtil.showProgressText(handler, message);
    }

    @Override
    public void onWaitingForDevice() {
        System.out.println("onWaitingForDevice");
        System.out.println("查找设备中...");
    }

    @Override
    public void onDevicePlugged() {
        System.out.println("onDevicePlugged");
        System.out.println("设备插入");
    }

    @Override
    public void onDeviceUnplugged() {
        System.out.println("onDeviceUnplugged");
        System.out.println("设备拔出");
    }

    @Override
    public void onDecodeCompleted(String formatID, String ksn,
                                  String encTracks, int track1Length, int track2Length,
                                  int track3Length, String randomNumber, String maskedPAN,
                                  String pan, String expiryDate, String cardHolderName, String mac,
                                  int cardType, byte[] cardSeriNo, byte[] ic55Data) {
        LogUtil.info("检测到刷卡交易");

        LogUtil.info("刷卡成功");
        // 卡号
        if (pan != null) {
            // The PAN from the reader is the first choice of card number. When track 2 is present,
            // getCardno replaces it with the digits before the separator.
            this.cardno = pan;
        }
        // 磁道数据
        if (encTracks != null) {
            LogUtil.info("encTracks:******");
            String track = encTracks;
            // Up to 48 characters holds track 2 alone. A longer string carries track 2 in its
            // first 48 characters and track 3 in the rest.
            if(track.length() <= 48){// 不超过48位时只有二磁道，否则含三磁道
                this.payType = "2";
                // Lowercases the track, removes every 'f' padding character and turns the 'd'
                // separator into '='. For example, "1234d5678ff" becomes "1234=5678".
                String field35 = track.toLowerCase().replace("f", "")
                        .replace("d", "=");
                LogUtil.info("二磁道:******");
                params.put("track2", field35);
                // 卡号
                this.cardno = this.getCardno(field35, pan);
            }else{
                this.payType = "1";
                String field35 = track.substring(0, 48);
                field35 = field35.toLowerCase().replace("f", "")
                        .replace("d", "=");
                LogUtil.info("二磁道:******");
                params.put("track2", field35);
                // 卡号
                this.cardno = this.getCardno(field35, pan);

                String field45 = track.substring(48);
                field45 = field45.toLowerCase().replace("f", "")
                        .replace("d", "=");
                LogUtil.info("三磁道:******");
                params.put("track3", field45);
            }
        }

        if (cardSeriNo != null) {
            // Hex of the card sequence bytes. "00" and "01" are widened to three digits, and other
            // values are kept as they are.
            String field23 = Util.BinToHex(cardSeriNo, 0, cardSeriNo.length);
            if(field23.equals("00")){
                field23 = "000";
            }else if(field23.equals("01")){
                field23 = "001";
            }
            LogUtil.info("卡序列号:" + field23);
            params.put("field23", field23);
        }

        if (expiryDate != null) {
            LogUtil.info("有效期:" + expiryDate + "\n");
        }
        // 55域
        if (ic55Data != null) {
            String field55 = Util.BinToHex(ic55Data, 0, ic55Data.length);
            // Keeps the chip data up to and including the 8 hex characters that follow the
            // "9F4104" marker, which adds 6 + 8 = 14 characters after its index.
            field55 = field55.substring(0, field55.indexOf("9F4104") + 14);
            LogUtil.info("55域信息:" + field55);
            params.put("field55", field55);
        }
        LogUtil.info("卡号:******");
        // The reader is released before the network checks or the PIN prompt begins.
        close();
        BigDecimal decAmount = new BigDecimal(params.getProperty("amount", "0"));
        // A result of 1 from compareTo means strictly above 10000, so 10000 goes straight to the
        // PIN prompt while 10000.01 runs the card check. A missing amount counts as 0. Failures in
        // the check are reported as E2.
        if(decAmount.compareTo(new BigDecimal(10000)) == 1){
            try {
                LogUtil.info("BIZTYPE:"+params.getProperty("bizType"));
                checkCardno();
            } catch (Exception e) {
                e.printStackTrace();
                transResult("E2", "刷卡失败," + e.getMessage(), null);
            }
        }else{
            UIUtil.showProgressText(handler, "请持卡人输入密码...");
            I21aHandler.inputPassword(this.handler, this);
        }
    }

    /**
     * With an empty card number, only a message is shown and no PIN is requested. Otherwise query
     * 3204 returns a count for this card, and a count above 0 moves straight to the PIN prompt. A
     * count of 0 triggers query 3206, whose JSON status selects the next step: "1" means still
     * under review, "2" means go to the PIN prompt, and any other status shows the failure reason
     * in a dialog. A non-00 reply to 3206 opens CardValidActivity, and a non-00 reply to 3204
     * shows the server message.
     */
    private void checkCardno() throws Exception{
        if(com.miradex.mpos.util.Util.isEmpty(this.cardno)){
            UIUtil.showMessage(handler, "卡号读取失败");
        }else {
            UIUtil.showProgressText(handler, "正在进行风控检测...");
            Properties param = new Properties();
            UserBean user = userDao.getLastUser();
            param.put("userName", user.getLoginName());
            param.put("queryType", "3204");
            param.put("arg1", this.cardno);
            PospComm comm = new PospCommImpl(handler, "param");
            Properties result = comm.receiveBySend(param, true);
            if ("00".equals(result.getProperty("respCode"))) {
                // A non-numeric result makes parseInt throw, and onDecodeCompleted reports that
                // exception as E2.
                int count = Integer.parseInt(result.getProperty("result"));
                if (count > 0) {
                    UIUtil.stopProgressDialog(handler);
                    UIUtil.showProgressText(handler,"请持卡人输入密码...");
                    I21aHandler.inputPassword(this.handler, this);
                } else {
                    Properties param2 = new Properties();
                    param2.put("userName", user.getLoginName());
                    param2.put("queryType", "3206");
                    param2.put("arg1", this.cardno);
                    PospComm comm2 = new PospCommImpl(handler, "param");
                    Properties rev = comm2.receiveBySend(param2, true);
                    if("00".equals(rev.getProperty("respCode"))){
                        String resultTemp = rev.getProperty("result");
                        final JSONObject jso = JSONObject.parseObject(resultTemp);
                        String status = jso.getString("status");
                        if("1".equals(status)){
                            UIUtil.stopProgressDialog(handler);
                            UIUtil.showMessage(handler, "该银行卡还在审核中,请稍候再试或使用其他卡片支付!");
                        }else if("2".equals(status)){
                            UIUtil.stopProgressDialog(handler);
                            UIUtil.showProgressText(handler,"请持卡人输入密码...");
                            I21aHandler.inputPassword(this.handler, this);
                        }else{
                            UIUtil.stopProgressDialog(handler);
                            // 对话框须在UI线程上创建
                            activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            AlertDialog dialog = new AlertDialog.Builder(activity).create();
                            dialog.show();
                            Window win = dialog.getWindow();
                            win.setContentView(R.layout.dialog_singlebutton);
                            TextView title = (TextView)win.findViewById(R.id.dialog_title);
                            title.setText("审核失败");
                            TextView context = (TextView)win.findViewById(R.id.dialog_context);
                            context.setText("审核失败，原因："+jso.getString("reason"));
                            Button okBtn = (Button)win.findViewById(R.id.dialog_btn_ok);
                            okBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A new trace number is created when OK is pressed. It is
                                    // passed to CardInfoValidActivity together with the payment
                                    // data, and the current activity then closes.
                                    traceno = Tools.generateTraceno();
                                    Intent intent = new Intent(activity, CardInfoValidActivity.class);
                                    intent.putExtra("userName", params.getProperty("userName"));
                                    intent.putExtra("bizType", params.getProperty("bizType"));
                                    intent.putExtra("amount", params.getProperty("amount"));
                                    intent.putExtra("payType", payType);
                                    intent.putExtra("cardno", cardno);
                                    intent.putExtra("traceno", traceno);
                                    activity.startActivity(intent);
                                    activity.finish();
                                }
                            });
                            }
                            });
                        }
                    }else {
                        // Same hand-off as the failure dialog, but it opens CardValidActivity and
                        // does not wait for any user action.
                        traceno = Tools.generateTraceno();
                        Intent intent = new Intent(activity, CardValidActivity.class);
                        intent.putExtra("userName", params.getProperty("userName"));
                        intent.putExtra("bizType", params.getProperty("bizType"));
                        intent.putExtra("amount", params.getProperty("amount"));
                        intent.putExtra("payType", payType);
                        intent.putExtra("cardno", cardno);
                        intent.putExtra("traceno", traceno);
                        LogUtil.info("payType："+payType+"traceno:"+traceno);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                }
            } else {
                UIUtil.stopProgressDialog(handler);
                UIUtil.showProgressText(handler, result.getProperty("message"));
            }
        }
    }

    /**
     * Returns the characters before the first '=', or the fallback card number when there is no
     * '='. For example, "1234=5678" gives "1234".
     */
    private String getCardno(String track2, String cardno) {
        int index = track2.indexOf("=");
        boolean flag = track2 == null || index == -1;
        return flag ? cardno : track2.substring(0, index);
    }

    @Override
    public void onError(int errorCode, String errorString) {
        System.out.println("onError");
        LogUtil.info("onError code:" + errorCode + "msg:" + errorString);
        close();
    }

    @Override
    public void onDecodeError(DecodeResult decodeResult) {
        System.out.println("onDecodeError");

        // Only a failed swipe changes the screen and asks the user to swipe again; the other
        // decode errors are just printed.
        if (decodeResult == DecodeResult.DECODE_SWIPE_FAIL) {
            UIUtil.showProgressText(handler, "请重新刷卡");
        }
        if (decodeResult == DecodeResult.DECODE_CRC_ERROR) {
            System.out.println("校验和错误");
        }
        if (decodeResult == DecodeResult.DECODE_UNKNOWN_ERROR) {
            System.out.println("未知错误");
        }
        if (decodeResult == DecodeResult.DECODE_COMM_ERROR) {
            System.out.println("通讯错误");
        }
    }

    @Override
    public void onICResponse(int result, byte[] resuiltScript, byte[] data) {
        System.out.println("onICResponse");
        String resultScriptStr = "";
        String dataStr = "";
        if (resuiltScript != null) {
            resultScriptStr = Util.BinToHex(resuiltScript, 0,
                    resuiltScript.length);
        }
        if (data != null) {
            dataStr = Util.BinToHex(data, 0, data.length);
        }
        System.out.println("result:" + result + "\nresuiltScript:"
                + resultScriptStr + "\ndata:" + dataStr);
    }

    @Override
    public void EmvOperationWaitiing() {
        System.out.println("EmvOperationWaitiing");
        UIUtil.showProgressText(handler, "检测到芯片卡,开始读取数据...");
    }

}
