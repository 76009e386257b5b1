/*
 * Runs a card payment through a Bluetooth card reader. swiper asks the I21bHandler to connect to
 * the reader's MAC address, and validateSerialno checks the reader against the stored terminal,
 * signing in when no TPK is held. processSwiper copies the card number, track data, card serial
 * and chip data into the shared params. After the PIN dialog, onClick encrypts the PIN into
 * field52 and starts a PospThread with params. processSwiper must run before a confirmed PIN,
 * because onClick reads cardno, and setPwdObj must be called before the dialog's positive button
 * is pressed.
 */
package com.miradex.mpos.comm.swiper.impl;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

import com.elvotro.android.ftf.Util;
import com.elvotro.protol.android.CommandReturn;
import com.elvotro.protol.android.CommunicationListener;
import com.elvotro.protol.android.TransactionDateTime;
import com.elvotro.protol.android.TransactionInfo;
import com.elvotro.protol.android.TransationCurrencyCode;
import com.elvotro.protol.android.TransationTime;
import com.elvotro.protol.android.TransationType;
import com.miradex.mpos.bean.BlueToothBean;
import com.miradex.mpos.bean.TermBean;
import com.miradex.mpos.comm.posp.PospThread;
import com.miradex.mpos.comm.swiper.abs.AbsSwiperCard;
import com.miradex.mpos.comm.util.ByteUtil;
import com.miradex.mpos.comm.util.DesUtil;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.dao.impl.TermDao;
import com.miradex.mpos.handler.pos.I21bHandler;
import com.miradex.mpos.ic.KeyIC;
import com.miradex.mpos.util.UIUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * I21B刷卡器实现
 */
public class I21bSwiperCard extends AbsSwiperCard implements CommunicationListener,
        DialogInterface.OnClickListener {

    private BlueToothBean blueTooth;
    /**
     * Request fields shared across the flow: processSwiper and onClick write track2, track3,
     * field23, field55 and field52 into it, and the whole set is handed to PospThread.
     */
    private Properties params;
    /**
     * Card number from the last processSwiper call; onClick needs it to build the PIN block.
     */
    private String cardno;
    private I21bSwiperCard iposSwiperCard;

    private EditText pwdObj;
    /**
     * Date and time are formatted from the same Date instance in buildTransactionInfo, so the two
     * parts always agree.
     */
    private SimpleDateFormat sdf1 = new SimpleDateFormat("yyMMdd");
    private SimpleDateFormat sdf2 = new SimpleDateFormat("HHmmss");

    private TermDao termDao;
    /**
     * Replaced by a fresh read from the DAO after a sign-in, so that a newly stored TPK is picked
     * up.
     */
    private TermBean term;

    public I21bSwiperCard(Activity activity, Handler handler,
                          TermBean term, BlueToothBean blueTooth,
                          Properties params, String transType) {
        super(activity, handler, transType);
        this.term = term;
        this.blueTooth = blueTooth;
        this.params = params;
        this.termDao = new TermDao(activity);
    }

    @Override
    public void swiper() throws Exception {
        // Registers this instance with the handler before the connect message, which carries the
        // reader's MAC address, is sent.
        iposSwiperCard = this;
        // 启动连接设备
        UIUtil.showProgressText(handler, "连接读卡器[" + blueTooth.getTermName() + "]...");
        Message msg = new Message();
        msg.what = I21bHandler.SWIPER_IPOS;
        msg.obj = blueTooth.getMacAddress();
        ((I21bHandler) handler).setIposSwiperCard(iposSwiperCard);
        handler.sendMessage(msg);
    }

    @Override
    public byte[] getPlainMasterKey(String cipherMasterKey) throws Exception {
        return null;
    }

    @Override
    public void updateWorkingKey(byte[] plainTmk, String cipherWorkingKey)
            throws Exception {
    }

    @Override
    protected void showMessageOnScreen(String message, int speech,
                                       boolean isClose) {
    }

    /**
     * A serial that does not match throws. On a match with a blank TPK, it signs in through
     * initTermKey and reloads the terminal; a failed sign-in throws.
     */
    public void validateSerialno(String serialno) throws Exception {
        if (term.getSerialno().equals(serialno)) {
            UIUtil.showProgressText(handler, "设备信息验证成功");
            LogUtil.info("获取设备成功");
            if (term.getTpk() == null || term.getTpk().trim().equals("")) {
                if (!initTermKey(params)) {
                    throw new Exception("签到失败");
                }
                term = dao.getBySerialno(term.getSerialno());
            }
        } else {
            throw new Exception("机身号[" + term.getSerialno() + "/"
                    + serialno + "]不匹配");
        }
    }

    /**
     * The currency code 0156 is the ISO 4217 numeric code for the Chinese yuan, padded to four
     * digits.
     */
    public TransactionInfo buildTransactionInfo() {
        Date date = new Date();
        TransactionInfo transaction = new TransactionInfo();
        TransactionDateTime dateTime = new TransactionDateTime();
        dateTime.setDateTime(sdf1.format(date));
        TransationTime time = new TransationTime();
        time.setTime(sdf2.format(date));
        TransationCurrencyCode currencyCode = new TransationCurrencyCode();
        currencyCode.setCode("0156");
        TransationType type = new TransationType();
        type.setType("00");
        transaction.setDateTime(dateTime);
        transaction.setCurrencyCode(currencyCode);
        transaction.setTime(time);
        transaction.setType(type);
        return transaction;
    }

    public byte getSwiperFlag() {
        return (byte) Util.binaryStr2Byte("83010000");

    }

    public void processSwiper(CommandReturn cmdret) throws Exception {
        LogUtil.info("检测到刷卡交易");
        // A null result or any result code other than 0x00 aborts the flow with an exception that
        // carries the code in hex.
        if (cmdret == null || cmdret.Return_Result != 0x00) {
            throw new Exception("刷卡失败,响应码["
                    + (cmdret == null ? "null" : Util.toHex(cmdret.Return_Result))
                    + "]");
        }
        LogUtil.info("刷卡成功");
        // 获取卡号
        if (cmdret.Return_CardNo != null) {
            cardno = new String(cmdret.Return_CardNo, 0,
                    cmdret.Return_CardNo.length);
            LogUtil.info("卡号:"
                    + maskCardno(cardno));
        }
        // 二磁道
        if (cmdret.Return_PSAMTrack != null) {
            String track = Util.BinToHex(cmdret.Return_PSAMTrack, 0,
                    cmdret.Return_PSAMTrack.length);
            // Up to 48 hex characters are treated as track 2 alone; the 'f' padding is removed and
            // the 'd' separator becomes '='. For example, "6222d2512ff" becomes "6222=2512".
            if (track.length() <= 48) {
                String track2str = track.toLowerCase()
                        .replace("f", "").replace("d", "=");
                LogUtil.info("二磁道[***]["
                        + track2str.length() + "]");

                params.put("track2", track2str);
            } else {
                // For longer data, the first 48 hex characters are track 2 and the remainder is
                // track 3, both cleaned the same way.
                String track2 = track.substring(0, 48);
                String track2str = track2.toLowerCase()
                        .replace("f", "").replace("d", "=");
                LogUtil.info("二磁道[***]["
                        + track2str.length() + "]");
                params.put("track2", track2str);

                String track3 = track.substring(48);
                String track3str = track3.toLowerCase()
                        .replace("f", "").replace("d", "=");
                LogUtil.info("三磁道[***]["
                        + track3str.length() + "]");
                params.put("track3", track3str);
            }
        }

        // 读取卡序列号
        if (cmdret.CardSerial != null) {
            String field23 = Util.BinToHex(cmdret.CardSerial, 0, cmdret.CardSerial.length);
            // Only "00" and "01" are widened to three digits; any other serial is stored as read.
            if (field23.equals("00")) {
                field23 = "000";
            } else if (field23.equals("01")) {
                field23 = "001";
            }
            LogUtil.info("卡序列号:"
                    + field23);
            params.put("field23", field23);
        }

        // 获取卡过期时间
        if (cmdret.cardexpiryDate != null) {
            LogUtil.info("有效期[***]["
                    + cmdret.cardexpiryDate.length + "]");
        }

        // 芯片数据,作为55域
        if (cmdret.emvDataInfo != null) {
            String field55 = Util.BinToHex(cmdret.emvDataInfo, 0, cmdret.emvDataInfo.length);
            LogUtil.info("55域信息[***][" + field55.length() + "]");
            params.put("field55", field55);
        }

        UIUtil.showProgressText(handler, "请持卡人输入密码...");
        // 启动密码输入
        I21bHandler.inputPassword(handler, this);
    }

    public void setPwdObj(EditText p) {
        pwdObj = p;
    }

    /**
     * Keeps the first six and last four digits. A 16-digit number becomes 6 digits, 6 stars and 4
     * digits, and anything shorter than 10 characters becomes "***".
     */
    private static String maskCardno(String no) {
        if (no == null || no.length() < 10) {
            return "***";
        }
        return no.substring(0, 6) + "******" + no.substring(no.length() - 4);
    }

    /**
     * Handles the PIN dialog. Negative cancels the transaction; positive encrypts the PIN and, if
     * nothing fails, starts the host request on a new thread.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        LogUtil.info("dialog="
                + dialog);
        LogUtil.info("which="
                + which);

        String password = null;
        Thread thread;
        if (which == DialogInterface.BUTTON_POSITIVE) {
            password = pwdObj.getText().toString();
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            transResult("E1", "用户取消刷卡", null);
            return;
        }

        try {
            // A usable TPK is 32 hex characters (16 bytes). Any other value triggers a new sign-in
            // and a reload from termDao.
            if (term.getTpk() == null || term.getTpk().length() != 32) {
                initTermKey(params);
                term = termDao.getBySerialno(term.getSerialno());
                if (term.getTpk() == null) {
                    throw new Exception("签到失败");
                }
            }
            LogUtil.info("TPK[***]["
                    + (term.getTpk() == null ? 0 : term.getTpk().length()) + "]");
            // Only a six-digit PIN is encrypted. An empty PIN leaves field52 unset and the request
            // still proceeds, while any other length fails.
            if (password.length() == 6) {
                LogUtil.info("卡号["
                        + maskCardno(cardno) + "]");
                // PIN field: length, digits, then F padding, cut to 16 characters. For example,
                // "123456" gives "06123456FFFFFFFF".
                String pad1 = "0" + password.length() + password
                        + "FFFFFFFFFFFFFFFF";
                // Account field: "0000" plus the 12 card digits before the last digit. For
                // example, the card number 1234567890123456 gives "0000456789012345".
                String pad2 = "0000"
                        + cardno.substring(cardno.length() - 13,
                        cardno.length() - 1);
                pad1 = pad1.substring(0, 16);
                LogUtil.info("PAD2[***]["
                        + pad2.length() + "]");
                // The stored TPK is itself encrypted under KeyIC.ENCRYPT_KEY and must be decrypted
                // before use.
                byte[] plainTpk = DesUtil.decrypt(KeyIC.ENCRYPT_KEY,
                        ByteUtil.hex2byte(term.getTpk()));
                // XOR of the two 8-byte fields forms the PIN block, which is then DES-encrypted
                // with the plain TPK.
                byte[] pinBlock = ByteUtil.xor(ByteUtil.hex2byte(pad1),
                        ByteUtil.hex2byte(pad2));
                byte[] field52 = DesUtil.encrypt(plainTpk, pinBlock);
                params.put("field52", ByteUtil.byte2hex(field52));
            } else if (password.length() > 0) {
                throw new Exception("密码的长度["
                        + password.length() + "]有误");
            }
        } catch (Exception e) {
            LogUtil.error("密码加密失败", e);
            transResult("E1", "密码加密失败", null);
            return;
        } finally {
            // The dialog is dismissed whether encryption succeeds or fails, because finally also
            // runs after the return in the catch block.
            if (dialog != null) {
                dialog.dismiss();
            }
        }
        // Reached only when no exception occurred, so a failed encryption never sends a request.
        thread = new Thread(new PospThread(this, handler, params, transType));
        thread.start();
    }

    @Override
    public void onTimeout() {
        LogUtil.info("onTimeout");
    }

    @Override
    public void onError(int errCode, String errMsg) {
        LogUtil.info("onError code:" + errCode + "msg:" + errMsg);
    }

    @Override
    public void onWaitingcard() {
        LogUtil.info("onWaitingcard");
    }

    @Override
    public void onWaitingPin() {
        LogUtil.info("onWaitingPin");
        LogUtil.info("请输入密码");
    }

    @Override
    public void onWaitingOper() {
        LogUtil.info("onWaitingOper");
        LogUtil.info("请刷卡/插卡...");
        String message;
        // The amount from params is shown for every transaction type except cardQuery, which only
        // prompts for the card.
        if (!"cardQuery".equals(transType)) {
            String amount = params.getProperty("amount");
            message = "金额(元):" + amount + "\r\n请刷/插银行卡...";
        } else {
            message = "请刷/插银行卡...";
        }
        UIUtil.showProgressText(handler, message);
    }

    @Override
    public void onShowMessage(String message) {
        LogUtil.info("onShowMessage:" + message);
    }

    @Override
    public void onICWaitingOper() {
        LogUtil.info("onICWaitingOper");
        // A chip card was detected, so the progress text switches to the PBOC chip flow.
        UIUtil.showProgressText(handler, "检测到芯片,开启PBOC流程...");
    }

}
