/*
 * Displays the stored merchant profile without editing. onCreate creates the three DAOs and fills
 * the text views from the latest app, merchant and user records. It then starts this activity as a
 * Runnable on a new thread. run() registers the certificate and bank-card image views with the
 * FileHandler and downloads each non-empty photo in turn, passing each bitmap with a message code
 * to the handler. The merch field is the state shared by the two threads, and it is written before
 * the thread starts.
 */
package com.miradex.mpos.activity.system;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miradex.mpos.action.main.RebackAction;
import com.miradex.mpos.activity.R;
import com.miradex.mpos.bean.AppBean;
import com.miradex.mpos.bean.MerchBean;
import com.miradex.mpos.bean.UserBean;
import com.miradex.mpos.comm.posp.impl.PospCommImpl;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.dao.impl.AppDao;
import com.miradex.mpos.dao.impl.MerchDao;
import com.miradex.mpos.dao.impl.UserDao;
import com.miradex.mpos.handler.common.FileHandler;
import com.miradex.mpos.util.StrUtil;

/**
 * Shows the merchant's stored profile. Text fields are filled in onCreate, and run() loads the
 * certificate and bank-card photos on a worker thread, showing them through the handler.
 */
public class MyInfoActivity extends Activity implements Runnable {

    private AppDao appDao = null;

    private MerchDao merchDao = null;

    private UserDao userDao = null;

    private FileHandler handler = null;

    /**
     * Written by showBasicInfo on the UI thread and read by run() on the worker thread; because
     * Thread.start comes after the write, run() sees the stored value.
     */
    private MerchBean merch = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_info);
        TextView textview = (TextView) findViewById(R.id.title_text);
        textview.setText("我的资料");
        LinearLayout layout = (LinearLayout) findViewById(R.id.title_reback);
        layout.setOnClickListener(new RebackAction(this));
        appDao = new AppDao(this);
        merchDao = new MerchDao(this);
        userDao = new UserDao(this);
        // showBasicInfo reads merch from the DAO and must run before run() is started, because
        // run() dereferences merch. If the lookup threw, merch may still be null and run() only
        // logs the resulting exception.
        showBasicInfo();
        // Created after the text fields are filled and before the thread starts, so run() finds it
        // set.
        handler = new FileHandler(this);
        // photos are loaded on a worker thread after the basic info is shown
        new Thread(this).start();
    }

    /**
     * Reads the three records in the order app, merchant, user, then fills the views. Any
     * exception skips every remaining step. Because merch is assigned before the user lookup, a
     * failure in getLastUser or in a show method still leaves merch set for run().
     */
    private void showBasicInfo() {
        try {
            AppBean app = appDao.getLastApp();
            merch = merchDao.getLastMerch();
            UserBean user = userDao.getLastUser();
            showBasicInfo(merch, user);
            showBizType(merch, app);
            showAccountInfo(merch);
        } catch (Exception e) {
            LogUtil.error("初始化信息出现异常", e);
        }
    }

    /**
     * Downloads run one after another on this worker thread: the three certificate photos, then
     * the two bank photos. Each group of views is handed to the handler before the images for that
     * group are sent.
     */
    @Override
    public void run() {
        try {
            ImageView image1 = (ImageView) this.findViewById(R.id.info_cert1);
            ImageView image2 = (ImageView) this.findViewById(R.id.info_cert2);
            ImageView image3 = (ImageView) this.findViewById(R.id.info_cert3);
            handler.setIdcard(image1, image2, image3);
            // A failing download is caught inside showMerchPhoto, so the next photo is still
            // tried; a null merch or a missing view ends the whole method in the outer catch
            // instead.
            showMerchPhoto(merch.getCert1(), 11);
            showMerchPhoto(merch.getCert2(), 12);
            showMerchPhoto(merch.getCert3(), 13);

            image1 = (ImageView) this.findViewById(R.id.info_bank_1);
            image2 = (ImageView) this.findViewById(R.id.info_bank_2);
            handler.setBank(image1, image2);
            showMerchPhoto(merch.getBank1(), 21);
            showMerchPhoto(merch.getBank2(), 22);
        } catch (Exception e) {
            LogUtil.error("初始化信息出现异常", e);
        }
    }

    private void showBasicInfo(MerchBean merch, UserBean user) {
        TextView object = null;
        object = (TextView) this.findViewById(R.id.info_user_name);
        object.setText(user.getLoginName());
        object = (TextView) this.findViewById(R.id.info_true_name);
        object.setText(merch.getTrueName());
        object = (TextView) this.findViewById(R.id.info_merch_name);
        object.setText(merch.getMerchName());
        object = (TextView) this.findViewById(R.id.info_merch_status);
        // A status of 1, 2 or 3 maps to its own label, and any other value shows the last label. A
        // null status throws here, and showBasicInfo catches it, which also skips showBizType and
        // showAccountInfo.
        if (merch.getStatus().equals("1"))
            object.setText("已注册");
        else if (merch.getStatus().equals("2"))
            object.setText("审核中");
        else if (merch.getStatus().equals("3"))
            object.setText("审核拒绝");
        else
            object.setText("已开通");
        object = (TextView) this.findViewById(R.id.info_certno);
        object.setText(merch.getIdentityCard());
    }

    private void showBizType(MerchBean merch, AppBean app) {
        TextView object = null;
        // Fills three rows with constant rate texts and hides the other three tn rows.
        object = (TextView) this.findViewById(R.id.info_t1_desc);
        object.setText("民生服务(0.49%)");
        object = (TextView) this.findViewById(R.id.info_t0_desc);
        object.setText("D+0秒到(0.49%+2)");
        object = (TextView) this.findViewById(R.id.info_tn_1);
        object.setText("百货批发(0.78%,35封顶)");
        object = (TextView) this.findViewById(R.id.info_tn_2);
        object.setVisibility(View.GONE);
        object = (TextView) this.findViewById(R.id.info_tn_3);
        object.setVisibility(View.GONE);
        object = (TextView) this.findViewById(R.id.info_tn_4);
        object.setVisibility(View.GONE);

    }

    private void showAccountInfo(MerchBean merch) {
        TextView object = null;
        object = (TextView) this.findViewById(R.id.info_accountno);
        object.setText(merch.getAccountno());
        object = (TextView) this.findViewById(R.id.info_account_name);
        object.setText(merch.getAccountName());
        object = (TextView) this.findViewById(R.id.info_bank_name);
        object.setText(merch.getBankName());
    }

    private void showMerchPhoto(String value, int what) {
        // Blocks the calling thread while downloading. An empty value sends nothing to the
        // handler, so that view keeps its layout default. what goes to FileHandler.showImage
        // unchanged; run() pairs 11 to 13 with the certificate photos and 21 and 22 with the bank
        // photos.
        if (!StrUtil.isEmpty(value)) {
            try {
                android.graphics.Bitmap bitmap = PospCommImpl.downloadImage(value);
                FileHandler.showImage(handler, bitmap, what);
            } catch (Exception e) {
                LogUtil.error("显示照片失败", e);
            }
        }
    }

}
