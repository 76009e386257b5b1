/*
 * Lets the merchant replace the settlement-card photos. onCreate sets the title and back
 * navigation, loads the two current photos and attaches MySettleModifyAction to the submit button.
 * Each photo view gets an ImageAction built with code 21 or 22. Each stored photo is downloaded on
 * its own thread and shown through the shared FileHandler. When a started activity returns
 * RESULT_OK, onActivityResult gives its request code and the same handler to an UploadThread
 * running on a new thread.
 */
package com.miradex.mpos.activity.system;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miradex.mpos.action.main.RebackAction;
import com.miradex.mpos.action.open.ImageAction;
import com.miradex.mpos.action.system.MySettleModifyAction;
import com.miradex.mpos.activity.R;
import com.miradex.mpos.bean.MerchBean;
import com.miradex.mpos.comm.posp.impl.PospCommImpl;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.dao.impl.MerchDao;
import com.miradex.mpos.handler.common.FileHandler;
import com.miradex.mpos.thread.open.UploadThread;
import com.miradex.mpos.util.StrUtil;
import com.miradex.mpos.util.UIUtil;

public class MySettleFileActivity extends Activity {

    /**
     * Created in showMerchPhoto together with a progress dialog; it stays null if setup throws
     * before it is created.
     */
    private FileHandler handler;

    private MerchDao merchDao;

    /**
     * 照片采集组件
     */
    private ImageView bank1;
    private ImageView bank2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_settle_file);
        // 设置抬头
        TextView textview = (TextView) findViewById(R.id.title_text);
        textview.setText("结算帐户变更");
        // 设置返回事件
        LinearLayout layout = (LinearLayout) findViewById(R.id.title_reback);
        layout.setOnClickListener(new RebackAction(this));
        showMerchPhoto();
        Button cert_submit = (Button) findViewById(R.id.cert_submit);
        cert_submit.setOnClickListener(new MySettleModifyAction(this));
    }

    /**
     * 显示结算卡照片
     */
    private void showMerchPhoto() {
        merchDao = new MerchDao(this);
        bank1 = (ImageView) this.findViewById(R.id.register_card_1);
        bank2 = (ImageView) this.findViewById(R.id.register_card_2);
        try {
            ImageAction action = new ImageAction(this, 21);
            bank1.setOnClickListener(action);
            action = new ImageAction(this, 22);
            bank2.setOnClickListener(action);
            ProgressDialog dialog = UIUtil.createProgressDialog(this);
            handler = new FileHandler(dialog, this);
            // The handler is created and given both views before any download thread starts, so
            // each thread finds it ready. A null merchant throws here and is caught below, which
            // leaves the views without photos.
            MerchBean merch = merchDao.getLastMerch();
            handler.setBank(bank1, bank2);
            showMerchPhoto(merch.getBank1(),
                    21);
            showMerchPhoto(merch.getBank2(),
                    22);
        } catch (Exception e) {
            LogUtil.error("初始化身份证信息失败", e);
        }
    }

    /**
     * 显示照片
     */
    private void showMerchPhoto(final String value, final int what) {
        // Starts one thread per non-empty value, so the two photos download in parallel and may
        // arrive in either order; an empty value starts nothing.
        if (!StrUtil.isEmpty(value)) {
            // 照片在工作线程中下载, 经handler显示
            new Thread() {
                @Override
                public void run() {
                    try {
                        android.graphics.Bitmap bitmap = PospCommImpl.downloadImage(value);
                        FileHandler.showImage(handler, bitmap, what);
                    } catch (Exception e) {
                        LogUtil.error("显示照片失败", e);
                    }
                }
            }.start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any other result code, such as RESULT_CANCELED, uploads nothing.
        if (resultCode == RESULT_OK) {
            UploadThread thread = new UploadThread(this, handler, requestCode);
            new Thread(thread).start();
        }
    }

}
