/*
 * Routes bitmaps onto a screen's image views from any thread. The static showImage helpers pack a
 * Bitmap and an optional slot number into a SHOW_IMAGE message, and handleMessage later unpacks it
 * on the handler's looper thread and picks the target view by that number. The target views come
 * from the setter methods, which must run before a message for their slot is handled.
 */
package com.miradex.mpos.handler.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.miradex.mpos.comm.util.LogUtil;

@SuppressLint("NewApi")
public class FileHandler extends MessageHandler {

    /**
     * Message code for image display; every message is first passed to MessageHandler's handling,
     * so that handling also sees this code.
     */
    public static final int SHOW_IMAGE = 9;

    private ImageView image;
    private ImageView idcard1;
    private ImageView idcard2;
    private ImageView idcard3;
    /**
     * Slots 31 to 33 set the backgrounds of these layouts rather than an image source.
     */
    private RelativeLayout img_id;
    private RelativeLayout img_card;
    private RelativeLayout img_idPerson;
    private ImageView bank1;
    private ImageView bank2;

    public FileHandler(Activity activity) {
        super(activity);
    }

    public FileHandler(ProgressDialog pdialog, Activity activity) {
        super(pdialog, activity);
    }

    public void setIdcard(ImageView idcard1, ImageView idcard2, ImageView idcard3) {
        this.idcard1 = idcard1;
        this.idcard2 = idcard2;
        this.idcard3 = idcard3;
    }

    public void setcardAndId(RelativeLayout img_id, RelativeLayout img_card, RelativeLayout img_idPerson) {
        this.img_id = img_id;
        this.img_card = img_card;
        this.img_idPerson = img_idPerson;
    }

    public void setBank(ImageView bank1,ImageView bank2) {
        this.bank1 = bank1;
        this.bank2 = bank2;
    }

    public void setImage(ImageView image) {
        this.image = image;
    }

    /**
     * Targeted at API 16 because View.setBackground exists only from that level.
     */
    @Override
    @TargetApi(16)
    public void handleMessage(Message msg) {
        try {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_IMAGE:
                    // arg1 picks the view: 11 to 13 the three ID card views, 21 and 22 the two
                    // bank card views, and 31 to 33 the layout backgrounds. Any other number,
                    // including the 0 left by the two-argument showImage, goes to the general
                    // image view; for example arg1 = 22 puts the bitmap in bank2.
                    switch (msg.arg1){
                        case 11://身份证正面
                            idcard1.setImageBitmap((Bitmap) msg.obj);
                            break;
                        case 12://身份证反面
                            idcard2.setImageBitmap((Bitmap) msg.obj);
                            break;
                        case 13://持卡人身份证
                            idcard3.setImageBitmap((Bitmap) msg.obj);
                            break;
                        case 21://银行卡正
                            bank1.setImageBitmap((Bitmap) msg.obj);
                            break;
                        case 22://银行卡反
                            bank2.setImageBitmap((Bitmap) msg.obj);
                            break;
                        case 31:
                            // Wrapped in a BitmapDrawable because setBackground takes a Drawable,
                            // not a Bitmap.
                            Drawable drawable = new BitmapDrawable((Bitmap)msg.obj);
                            img_id.setBackground(drawable);
                            break;
                        case 32:
                            Drawable drawable2 = new BitmapDrawable((Bitmap)msg.obj);
                            img_card.setBackground(drawable2);
                            break;
                        case 33:
                            Drawable drawable3 = new BitmapDrawable((Bitmap)msg.obj);
                            img_idPerson.setBackground(drawable3);
                            break;
                        default:
                            image.setImageBitmap((Bitmap) msg.obj);
                            break;
                    }
            }
        } catch (Exception e) {
            // A slot whose view setter was never called, or an obj that is not a Bitmap, throws
            // inside the switch; the exception is only logged and the image is not shown.
            LogUtil.error("发送消息出现异常",e);
        }
    }

    /**
     * 发送显示图片消息(异步)
     */
    public static void showImage(FileHandler handler, Bitmap bitmap) {
        // obtainMessage hands back a message with arg1 cleared to 0, so an image sent this way
        // lands in the default branch and the general image view.
        Message msg = handler.obtainMessage();
        msg.what = SHOW_IMAGE;
        msg.obj = bitmap;
        // Only queues the message, and the view changes later on the handler's looper thread, so
        // worker threads can call this.
        handler.sendMessage(msg);
    }

    public static void showImage(FileHandler handler, Bitmap bitmap,int num) {
        Message msg = handler.obtainMessage();
        msg.what = SHOW_IMAGE;
        msg.obj  = bitmap;
        // num is a slot number from handleMessage's switch, e.g. 13 for idcard3.
        msg.arg1 = num;
        handler.sendMessage(msg);
    }



}
