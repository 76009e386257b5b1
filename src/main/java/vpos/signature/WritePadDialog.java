/*
 * Shows a signature pad in a dialog. An inner view draws touch strokes onto an off-screen bitmap,
 * which starts white with the given text centered on it. onCreate sizes the window from the
 * display width, adds the view and wires two buttons. Clean resets the pad. OK checks that a touch
 * was seen and that the PNG is small enough, then hands the bitmap to the DialogListener and
 * closes. pathFlag is shared by the touch handler and both buttons and records whether anything
 * was touched since the last clean.
 */
package vpos.signature;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.miradex.mpos.activity.R;

import java.io.ByteArrayOutputStream;

public class WritePadDialog extends Dialog {

    static final int BACKGROUND_COLOR = Color.WHITE;
    static final int BRUSH_COLOR = Color.BLACK;

    private Context context;

    PaintView mView;

    /**
     * 0 until a touch event occurs; onTouchEvent sets it to 1, Clean resets it to 0, and OK
     * refuses to finish while it is 0.
     */
    private int pathFlag = 0;

    int mColorIndex;

    private DialogListener dialogListener;

    /**
     * Text drawn centered on the pad at start and again after each clean.
     */
    private String signature;

    /**
     * Read in onCreate; PaintView sizes its bitmap from width, so these must be set before the
     * view is built.
     */
    int width;
    int height;


    public WritePadDialog(Context context, DialogListener callback, String signature) {
        super(context);
        this.context=context;
        this.dialogListener = callback;
        this.signature = signature;
    }

    private WindowManager.LayoutParams layoutParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 去掉窗口标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        this.setContentView(R.layout.activity_info);

        WindowManager manager =  (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        width = manager.getDefaultDisplay().getWidth();
        height = manager.getDefaultDisplay().getHeight();

            layoutParams = getWindow().getAttributes();
            // Example: a 1080-pixel-wide display gives a window 1080 by 450 (1080 / 2.4), while
            // the view's bitmap is 1080 by 360.
            layoutParams.height = (int) (width /2.4);
            layoutParams.width = width;

        getWindow().setAttributes(layoutParams);

        // Built only after width is known, since init sizes the bitmap from it.
        mView = new PaintView(context, signature);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.framlayout);
        frameLayout.addView(mView);
        mView.requestFocus();

        Button btn_clean = (Button) findViewById(R.id.btn_clean);
        btn_clean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared so that OK demands new strokes after a clean.
                pathFlag = 0;
                mView.clear();
            }
        });
        Button btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                try {
                    if (pathFlag == 0) {
                        Toast.makeText(context, "请在框内签名", Toast.LENGTH_SHORT).show();
                    } else {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // PNG is lossless and ignores the quality value, so the byte count depends
                        // only on the image.
                        mView.getCachebBitmap().compress(Bitmap.CompressFormat.PNG, 100, baos);
                        byte[] pngBytes = baos.toByteArray();
                        System.out.println("baos.toByteArray = " + pngBytes.length);
                        // The limit is 58942 bytes (58926 + 16); a larger PNG keeps the dialog
                        // open and asks for a new signature.
                        if (pngBytes.length > 58926 + 16) {
                            Toast.makeText(context, "签名数据过大请重签", Toast.LENGTH_SHORT).show();
                        } else {
                            // The listener receives the Bitmap object, not the PNG bytes.
                            dialogListener.refreshActivity(mView.getCachebBitmap());
                            dismiss();
                        }
                    }
                } catch (Exception e) {
                    // Any exception is only printed, and the dialog stays open.
                    e.printStackTrace();
                }
            }
        });
    }

    // 在画板上绘制文本
    public void drawString(String str, Paint paint, Canvas canvas) {
        // Mutates the passed paint's text size to 16 density-independent pixels, then centers the
        // text. Example: on a 1080 by 360 canvas with text bounds of 200 by 40, x = (1080 - 200) /
        // 2 = 440 and the baseline y = (360 + 40) / 2 = 200.
        Resources res = context.getResources();
        float scale = res.getDisplayMetrics().density;
        int fontSize = (int) (16 * scale);
        paint.setTextSize(fontSize);
        Rect textBounds = new Rect();
        String displayText = str;
        paint.getTextBounds(displayText, 0, displayText.length(), textBounds);

        int bx = (canvas.getWidth() - textBounds.width()) / 2;
        int by = (canvas.getHeight() + textBounds.height()) / 2;
        canvas.drawText(displayText, bx, by, paint);
    }

    /**
     * Finished strokes live in cachebBitmap and the stroke in progress lives in path. onDraw shows
     * the bitmap with the path on top, and a stroke is copied into the bitmap when the finger
     * lifts.
     */
    class PaintView extends View {
        public Bitmap getCachebBitmap() {
            return cachebBitmap;
        }

        private Paint paint;
        private Canvas cacheCanvas;
        private Bitmap cachebBitmap;
        private Path path;
        private float cur_x, cur_y;
        private String signature;

        public PaintView(Context context, String signature) {
            super(context);
            this.signature = signature;
            init(signature);
        }

        /**
         * Replaces the paint, path, bitmap and canvas with new ones, so any earlier drawing is
         * discarded. The bitmap is width by width/3 ARGB_8888, filled white, with str centered.
         */
        private void init(String str) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStrokeWidth(2);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(BRUSH_COLOR);

            path = new Path();
            cachebBitmap = Bitmap.createBitmap(width, width / 3, Bitmap.Config.ARGB_8888);
            cacheCanvas = new Canvas(cachebBitmap);
            cacheCanvas.drawColor(BACKGROUND_COLOR);

            Paint text_paint = new Paint();
            text_paint.setAntiAlias(true);
            text_paint.setTypeface(Typeface.DEFAULT);
            text_paint.setColor(Color.BLACK);
            drawString(str, text_paint, cacheCanvas);

        }

        // 清除画板
        public void clear() {
            // The final init swaps in a new width by width/3 bitmap and an empty path, so the
            // result is a fresh pad with the text, even if onSizeChanged had enlarged the bitmap.
            if (cacheCanvas != null) {
                paint.setColor(BACKGROUND_COLOR);
                cacheCanvas.drawPaint(paint);
                paint.setColor(BRUSH_COLOR);
                cacheCanvas.drawColor(BACKGROUND_COLOR);
                // 在画板上绘制文本
                drawString(signature, paint, cacheCanvas);

                init(signature);
                invalidate();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            synchronized (cachebBitmap) {
                canvas.drawBitmap(cachebBitmap, 0, 0, null);
            }
            // Drawn from the view's canvas, because the current stroke reaches the bitmap only on
            // ACTION_UP.
            canvas.drawPath(path, paint);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Only grows the bitmap: each side becomes the larger of old and new, and the old
            // image is copied to the top-left of an RGB_565 bitmap. Example: 1080x360 with a
            // 1080x450 view becomes 1080x450.
            int curW = cachebBitmap != null ? cachebBitmap.getWidth() : 0;
            int curH = cachebBitmap != null ? cachebBitmap.getHeight() : 0;
            if (curW >= w && curH >= h) {
                return;
            }

            if (curW < w)
                curW = w;
            if (curH < h)
                curH = h;

            Bitmap newBitmap = Bitmap.createBitmap(curW, curH, Bitmap.Config.RGB_565);
            Canvas newCanvas = new Canvas();
            newCanvas.setBitmap(newBitmap);
            if (cachebBitmap != null) {
                newCanvas.drawBitmap(cachebBitmap, 0, 0, null);
            }
            cachebBitmap = newBitmap;
            cacheCanvas = newCanvas;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    cur_x = x;
                    cur_y = y;
                    path.moveTo(cur_x, cur_y);
                    break;
                case MotionEvent.ACTION_MOVE:

                    // The previous touch point is the control point and the new point is the end,
                    // so each move extends the curve.
                    path.quadTo(cur_x, cur_y, x, y);

                    cur_x = x;
                    cur_y = y;
                    break;
                case MotionEvent.ACTION_UP:
                    // Committing before reset keeps the stroke once path is emptied.
                    cacheCanvas.drawPath(path, paint);
                    path.reset();
                    break;
            }
            // Set for every event, so a single tap also counts as a signature.
            pathFlag = 1;
            invalidate();

            // Returning true makes the view receive the rest of the gesture's MOVE and UP events.
            return true;
        }

    }

    /**
     * Only delegates to Dialog.
     */
    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
    }
}
