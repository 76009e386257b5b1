/*
 * Uploads the drawn signature and then opens the transaction result screen. onClick opens a
 * progress dialog and starts run() on a new thread. run() rejects a signature when under 1% of its
 * pixels are pure red. Otherwise getImageUrl compresses it to JPEG and sends it as hex with a
 * one-byte XOR check value, and the server returns a file path. On success ConsumResultActivity
 * receives the fields from param plus that path, and this screen finishes.
 */
package com.miradex.mpos.action.swiper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;

import com.miradex.mpos.activity.ConsumResultActivity;
import com.miradex.mpos.activity.R;
import com.miradex.mpos.bean.UserBean;
import com.miradex.mpos.comm.posp.impl.PospCommImpl;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.dao.impl.UserDao;
import com.miradex.mpos.handler.common.MessageHandler;
import com.miradex.mpos.util.SignView;
import com.miradex.mpos.util.UIUtil;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.Properties;

public class SignSubmitAction implements View.OnClickListener, Runnable {

    private Activity activity;
    /**
     * Transaction details supplied by the caller; "refno" also becomes the upload remark.
     */
    private Map<String, String> param;

    private UserDao userDao;
    private ProgressDialog progress;
    /**
     * Created in onClick before the thread starts; run() and getImageUrl report through it.
     */
    private Handler handler;

    public SignSubmitAction(Activity activity, Map<String, String> param) {
        this.activity = activity;
        this.param = param;
    }

    @Override
    public void onClick(View v) {
        progress = UIUtil.createProgressDialog(activity, "正在上传签名,请稍候...");
        handler = new MessageHandler(progress, activity);

        Thread thread = new Thread(this);
        thread.start();
    }

    @Override
    public void run() {
        Bitmap bmp = null;
        try {
            SignView sign = (SignView) activity.findViewById(R.id.sign_image);
            bmp = sign.getCacheBitmap();
            // Besides measuring, this call turns every non-red pixel white in place, so the
            // uploaded image keeps only the red strokes.
            double rate = getSignatureRate(bmp);
            // Below 1% red the signature is rejected and the user stays on this screen: 3,000 red
            // pixels out of 400,000 gives 0.0075.
            if (rate < 0.01) {
                UIUtil.stopProgressDialog(handler);
                UIUtil.showMessage(handler, "签名过于简单,请用正楷进行签名!");
                return;
            }

            // Blocks on the upload; file type "1001" is fixed for signatures.
            String signature = getImageUrl(handler, bmp, "1001", param.get("refno"));

            UIUtil.stopProgressDialog(handler);

            Intent intent = new Intent(activity, ConsumResultActivity.class);
            intent.putExtra("amount", param.get("amount"));
            intent.putExtra("refno", param.get("refno"));
            intent.putExtra("cardno", param.get("cardno"));
            intent.putExtra("termno", param.get("termno"));
            intent.putExtra("datetime", param.get("datetime"));
            intent.putExtra("signature", signature);

            activity.startActivity(intent);
            activity.finish();
        } catch (Exception e) {
            UIUtil.stopProgressDialog(handler);
            UIUtil.showMessage(handler, "签名上传失败,请重新上传！, " + e.getMessage());
            LogUtil.error("签名上传失败,请重新上传！", e);
        } finally {
            // Releases the bitmap's pixel memory after both the success and the failure path.
            bmp.recycle();
        }
    }

    // 统计签名的面积，从而判断用户签名的合理性
    private double getSignatureRate(Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int backColor = Color.parseColor("#FFFFFF");
        int foreColor = Color.parseColor("#FF0000");
        // Only pixels exactly equal to opaque red 0xFFFF0000 count; any other colour, including
        // blended edge pixels, is overwritten with white.
        int redCount = 0;
        int totalCount = 0;
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                totalCount++;
                int pixel = bmp.getPixel(x, y);
                if (pixel == foreColor) {
                    redCount++;
                } else {
                    // setPixel needs a mutable bitmap; otherwise it throws, and run() reports the
                    // error as an upload failure.
                    bmp.setPixel(x, y, backColor);
                }
            }
        }
        System.out.println("red:" + redCount);
        System.out.println("total:" + totalCount);
        // The 1.0 factor forces floating division: 4,000 red pixels out of 200,000 gives 0.02.
        double calc = 1.0 * redCount / totalCount;
        System.out.println("签名比率:" + calc);
        return calc;
    }

    private String getImageUrl(Handler handler, Bitmap bmp, String fileType, String remark) throws Exception {
        ByteArrayOutputStream output = null;
        try {
            // 获取最近登录的用户
            userDao = new UserDao(activity);
            // The most recent logged-in user supplies the userName field of the upload request.
            UserBean user = userDao.getLastUser();
            output = new ByteArrayOutputStream();
            // JPEG quality 30 keeps the payload small; the hex encoding below then doubles it, so
            // 20,000 bytes become 40,000 characters.
            bmp.compress(Bitmap.CompressFormat.JPEG, 30, output);
            byte[] content = output.toByteArray();

            output.reset();

            // Dividing by 1000.0 makes "KB" here mean thousands of bytes.
            LogUtil.info("文件大小: " + (content.length / 1000.0) + "KB");

            PospCommImpl comm = new PospCommImpl(handler, "file");
            Properties out = comm.buildPlainRequest();

            out.put("userName", user.getLoginName());
            out.put("fileType", fileType);
            out.put("suffix", "jpeg");
            out.put("remark", remark);
            // The whole image goes in one request: the range runs from 0 to its length, and
            // totalLength equals that length.
            out.put("startIndex", "0");
            out.put("endIndex", content.length + "");
            out.put("totalLength", content.length + "");
            out.put("content", byte2hex(content));
            out.put("checkValue", generateCheckValue(content));

            Properties in = comm.receiveBySend(out, false);

            String respCode = in.getProperty("respCode");
            // A non-"00" code throws with the server message, which run() then shows to the user.
            if (!"00".equals(respCode)) {
                throw new Exception("文件上传失败,请重新上传！," + in.getProperty("message"));
            }

            String url = in.getProperty("filePath");
            LogUtil.info("文件上传成功,路径:" + url);

            return url;
        } finally {
            if (output != null) {
                output.close();
            }
        }
    }

    /**
     * XORs all bytes together. Sign extension only affects the high bits, which the byte cast
     * drops, so the result is the XOR of the raw bytes: 0x12 and 0x34 give "26".
     */
    private String generateCheckValue(byte[] content) {
        int checkValue = 0;
        for (int i = 0; i < content.length; i++) {
            checkValue = checkValue ^ content[i];
        }

        return byte2hex(new byte[] { (byte) checkValue });
    }

    /**
     * Writes two lowercase hex digits per byte, high nibble first. The 0x0f masks keep negative
     * bytes in range, so (byte)0xAB gives "ab".
     */
    private String byte2hex(byte[] buf) {
        String HEX = "0123456789abcdef";
        StringBuilder sb = new StringBuilder(buf.length * 2);
        for (byte b : buf) {
            sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
        }

        return sb.toString();
    }

}
