/*
 * Plays a five-frame first-run guide, repainted on a 30 ms timer until the guide ends. Each frame
 * has a dark and a bright copy of a wide background: the view pans across it while the bright copy
 * fades in (state 0), then holds (state 1) until flipLeft is called. Flipping loads the next frame
 * and slides the old bright image off to the left while it fades (state 2). Flipping past the
 * fifth frame reports the end and stops repainting; release stops the timer and frees the bitmaps.
 * A row of five dots marks the current frame.
 */
package com.renmero.guide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.renmero.IdeaWakerApplication;
import com.renmero.R;

import util.FileUtils;

/**
 * 
 * 引导页面
 * 
 */

public class ViewGuide extends View {

    /**
     * Bright (_h) and dark (_n) backgrounds of the frame on screen; during state 2 imgBG_h still
     * holds the previous frame's bright image until the slide finishes.
     */
    private Bitmap imgBG_h, imgBG_n;
    private Bitmap imgText;
    private Paint myPaint = new Paint();;
    final int SPEED = 5;

    private Bitmap imgLog;
    private Context mContext;
    /**
     * Pan distance in pixels, computed once from the first dark background as its width minus the
     * screen width, so every frame pans by this amount.
     */
    int maxMoveW;

    int fontSize;
    private Runnable runnableTimer;
    private int cricleR;

    // 0滑动，1已滑动，2流转，　100 结束引导
    private int showState;
    /**
     * Current frame, 0 to 4; it reaches 5 only when flipLeft ends the guide.
     */
    private int frameIndex;

    /**
     * Text tips for frames 3 and 4, picked by frameIndex - 3; the second row is also drawn in the
     * end state.
     */
    private String[][] strTip = {
            {
                "自动记录你每天的运动"
            },
            {
                "爱运动需要打开蓝牙",
                "才能连接到智能鞋",
                "通过鞋子计算步数！"
            }
    };
    
    /**
     * Offset of the running animation: grows by SPEED per repaint in state 0 up to maxMoveW, and
     * by 30 in state 2 up to the screen width.
     */
    int moveX;

    public ViewGuide(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        imgBG_h = loadBg(0, true);// 该图片亮模式
        imgBG_n = loadBg(0, false);// 该图片暗模式

        if (imgBG_n != null) {
            maxMoveW = imgBG_n.getWidth() - IdeaWakerApplication.SCREEN_W;
        }

        imgLog = loadImage("logo_startpage.png");
        imgText = loadText(0);

        cricleR = (int) getContext().getResources().getDimension(R.dimen.dp10);
        fontSize = (int) getContext().getResources().getDimension(R.dimen.sp20);

        startTimeRepaint();

    }

    private Bitmap loadText(int _index) {
        return loadImage("txt_startpage_0" + (_index + 1) + ".png");
    }

    /**
     * Images shorter than the screen are scaled to screen height, keeping their aspect ratio, e.g.
     * 1600x900 on a 1920-pixel-high screen becomes 3413x1920; taller images are returned as
     * loaded.
     */
    private Bitmap loadBg(int _index, boolean ish) {
        Bitmap _img;
        if (ish) {
            _img = loadImage("img_startpage_0" + (_index + 1) + "_h.jpg");
        } else {
            _img = loadImage("img_startpage_0" + (_index + 1) + "_n.jpg");
        }
        if (_img != null && _img.getHeight() < IdeaWakerApplication.SCREEN_H) {

            int widthPercent = (_img.getWidth() * 100) / IdeaWakerApplication.SCREEN_W;
            int heightPercent = (IdeaWakerApplication.SCREEN_H * 100) / _img.getHeight();
            int _wp = _img.getWidth() * IdeaWakerApplication.SCREEN_H / _img.getHeight();
            int _hp = IdeaWakerApplication.SCREEN_H;
            _img = Bitmap.createScaledBitmap(_img, _wp, _hp, true);
        }
        return _img;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            if (imgBG_h != null && imgBG_n != null) {

                myPaint.setTextSize(fontSize);
                myPaint.setColor(Color.WHITE);
                if (showState == 0) {// 0滑动，1已滑动，2流转，　100 结束引导
                    myPaint.setAlpha(255);
                    // Avoids dividing by zero when the background is exactly screen-wide; then
                    // moveX stays 0, the bright copy is drawn fully transparent and the state
                    // moves to 1 at once.
                    int _sizeW = maxMoveW;
                    if (_sizeW == 0) {
                        _sizeW = 1;
                    }
                    // Frames 1 and 3 pan the other way, from -maxMoveW to 0, while frames 0, 2 and
                    // 4 move from 0 to -maxMoveW. The bright copy's alpha follows progress, e.g.
                    // moveX 100 of 400 gives 63.
                    if (frameIndex == 1 || frameIndex == 3) {
                        canvas.drawBitmap(imgBG_n, -maxMoveW + moveX, 0, myPaint);
                        myPaint.setAlpha(moveX * 255 / _sizeW);
                        canvas.drawBitmap(imgBG_h, -maxMoveW + moveX, 0, myPaint);
                    } else {
                        canvas.drawBitmap(imgBG_n, -moveX, 0, myPaint);
                        myPaint.setAlpha(moveX * 255 / _sizeW);
                        canvas.drawBitmap(imgBG_h, -moveX, 0, myPaint);
                    }

                    myPaint.setAlpha(255);
                    if (imgLog != null) {
                        canvas.drawBitmap(imgLog, ((getWidth() - imgLog.getWidth()) >> 1), getHeight() / 2 - imgLog.getHeight(), myPaint);
                    }
                    // Frames 0 to 2 show the text image under the logo; frames 3 and 4 draw text
                    // tips instead.
                    if (frameIndex <= 2) {
                        if (imgText != null) {
                            canvas.drawBitmap(imgText, ((getWidth() - imgText.getWidth()) >> 1), getHeight() / 2, myPaint);
                        }
                    } else {
                        drawTips(canvas);
                    }

                    if (moveX < maxMoveW) {
                        moveX += SPEED;
                    }
                    if (moveX >= maxMoveW) {
                        moveX = maxMoveW;
                        showState = 1;
                    }
                } else if (showState == 1) {
                    myPaint.setAlpha(255);
                    if (frameIndex == 1 || frameIndex == 3) {
                        canvas.drawBitmap(imgBG_h, 0, 0, myPaint);
                    } else {
                        canvas.drawBitmap(imgBG_h, -moveX, 0, myPaint);
                    }
                    myPaint.setAlpha(255);
                    if (imgLog != null) {
                        canvas.drawBitmap(imgLog, ((getWidth() - imgLog.getWidth()) >> 1), getHeight() / 2 - imgLog.getHeight(), myPaint);
                    }
                    if (frameIndex < 3) {
                        if (imgText != null) {
                            canvas.drawBitmap(imgText, ((getWidth() - imgText.getWidth()) >> 1), getHeight() / 2, myPaint);
                        }
                    } else {
                        drawTips(canvas);
                    }
                } else if (showState == 2) {
                    myPaint.setAlpha(255);
                    // The new frame's dark background sits at its pan start position underneath,
                    // and the old bright image then slides left over it.
                    if (frameIndex == 1 || frameIndex == 3) {
                        canvas.drawBitmap(imgBG_n, -maxMoveW, 0, myPaint);
                    } else {
                        canvas.drawBitmap(imgBG_n, 0, 0, myPaint);
                    }
                    if (imgLog != null) {
                        canvas.drawBitmap(imgLog, ((getWidth() - imgLog.getWidth()) >> 1), getHeight() / 2 - imgLog.getHeight(), myPaint);
                    }
                    if (frameIndex <= 2) {
                        if (imgText != null) {
                            canvas.drawBitmap(imgText, ((getWidth() - imgText.getWidth()) >> 1), getHeight() / 2, myPaint);
                        }
                    } else {
                        drawTips(canvas);
                    }
                    // The old bright image fades as it slides, e.g. moveX 540 on a 1080-wide
                    // screen gives alpha 255 - 127 = 128.
                    myPaint.setAlpha(255 - moveX * 255 / IdeaWakerApplication.SCREEN_W);
                    // The new frame tells where the old image came to rest: after frame 1 or 3
                    // (now 2 or 4) it ended at 0, otherwise at -maxMoveW.
                    if (frameIndex == 2 || frameIndex == 4) {
                        canvas.drawBitmap(imgBG_h, -moveX, 0, myPaint);
                    } else {
                        canvas.drawBitmap(imgBG_h, -maxMoveW - moveX, 0, myPaint);
                    }
                    if (imgLog != null) {
                        // Logo and text are drawn again, faded and shifted by moveX, over the
                        // unfaded copies drawn above.
                        canvas.drawBitmap(imgLog, ((getWidth() - imgLog.getWidth()) >> 1) - moveX, getHeight() / 2 - imgLog.getHeight(), myPaint);
                    }
                    if (frameIndex < 3) {
                        if (imgText != null) {
                            canvas.drawBitmap(imgText, ((getWidth() - imgText.getWidth()) >> 1) - moveX, getHeight() / 2, myPaint);
                        }
                    } else {
                        drawTips(canvas);
                    }
                    if (moveX < IdeaWakerApplication.SCREEN_W) {
                        moveX += 30;
                    }
                    // Slide done: the old bright image is swapped for the new frame's, and the
                    // state 0 pan restarts from moveX 0.
                    if (moveX >= IdeaWakerApplication.SCREEN_W) {
                        moveX = IdeaWakerApplication.SCREEN_W;
                        showState = 0;
                        moveX = 0;

                        releaseBitmap(imgBG_h);
                        imgBG_h = loadBg(frameIndex, true);// 该图片亮模式
                    }

                } else if (showState == 100) {
                    myPaint.setAlpha(255);
                    canvas.drawBitmap(imgBG_h, -moveX, 0, myPaint);
                    if (imgLog != null) {
                        canvas.drawBitmap(imgLog, ((getWidth() - imgLog.getWidth()) >> 1) - moveX, getHeight() / 2 - imgLog.getHeight(), myPaint);
                    }
                    for (int i = 0; i < strTip[1].length; i++) {
                        canvas.drawText(strTip[1][i], (getWidth() - myPaint.measureText(strTip[1][i])) / 2, getHeight() / 2 + (i * 2 + 2) * fontSize,
                                myPaint);
                    }
                }
            } else {
                // Without both backgrounds the guide jumps to the last frame and waits, so a
                // single flipLeft ends it.
                showState = 1;
                frameIndex = 4;
            }

            // Five dots spaced four radii apart, centred on the view width at 6/7 of its height;
            // the current frame's dot is white. E.g. radius 30 on a 1080-wide view puts the
            // centres at 300, 420, 540, 660 and 780.
            for (int i = 0; i < 5; i++) {
                if (i == frameIndex) {
                    myPaint.setColor(Color.WHITE);
                } else {
                    myPaint.setColor(Color.BLACK);
                }
                canvas.drawCircle(((getWidth() - cricleR * 4 * 2 * 2) / 2) + (cricleR * i * 2 * 2), getHeight() * 6 / 7, cricleR, myPaint);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Used only for frameIndex 3 and 4, where frameIndex - 3 is a row of strTip; line i sits (2i +
     * 2) font sizes below the vertical centre.
     */
    private void drawTips(Canvas canvas) {
        for (int i = 0; i < strTip[frameIndex - 3].length; i++) {
            canvas.drawText(strTip[frameIndex - 3][i], (getWidth() - myPaint.measureText(strTip[frameIndex - 3][i])) / 2, getHeight() / 2 + (i * 2 + 2)
                    * fontSize, myPaint);
        }
    }

    /**
     * Ignored unless the current pan has finished (state 1). Returns true only when the flip moves
     * past the last frame, which puts the view in its end state.
     */
    public boolean flipLeft() {
        if (showState == 1) {
            return intoFlip();
        }
        return false;
    }

    public boolean isEnd() {
        return this.showState == 100;
    }

    /**
     * Stops the repaint timer, which otherwise keeps reposting itself, and recycles the four
     * bitmaps.
     */
    public void release() {
        handler.removeCallbacks(runnableTimer);
        releaseBitmap(imgBG_n);
        releaseBitmap(imgText);
        releaseBitmap(imgBG_h);
        releaseBitmap(imgLog);
    }

    private void releaseBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Releases the outgoing dark image and text, advances the frame and loads its dark background
     * plus either its text image (frames 1 and 2) or an icon replacing the logo (frames 3 and 4).
     * imgBG_h is kept so state 2 can slide it out; moving past frame 4 sets the end state instead.
     */
    private boolean intoFlip() {
        boolean _ishide = false;
        releaseBitmap(imgBG_n);
        releaseBitmap(imgText);

        frameIndex += 1;
        if (frameIndex >= 5) {
            showState = 100;
            _ishide = true;
        } else {
            imgBG_n = loadBg(frameIndex, false);// 该图片暗模式
            if (frameIndex <= 2) {
                imgText = loadText(frameIndex);
            } else {
                releaseBitmap(imgLog);
                if (frameIndex == 3) {
                    imgLog = loadImage("icon_startpage_gps.png");
                } else if (frameIndex == 4) {
                    imgLog = loadImage("icon_startpage_bluetooth.png");
                }
            }

            moveX = 0;
            showState = 2;
        }

        return _ishide;
    }

    /**
     * Assets come from a folder picked by screen width: 1080 and up uses 1920_1080, 640 to 1079
     * uses 1280_720, narrower screens use 854_480; e.g. a 720-wide screen loads from 1280_720.
     */
    private Bitmap loadImage(String name) {

        String path = "";
        if (IdeaWakerApplication.SCREEN_W >= 1080) {
            path = "1920_1080/" + name;
        } else if (IdeaWakerApplication.SCREEN_W >= 640) {
            path = "1280_720/" + name;
        } else {
            path = "854_480/" + name;
        }

        return FileUtils.getImageFromAssetsFile(mContext, path);
    }

    private Handler handler = new Handler();

    /**
     * The runnable reposts itself every 30 ms even in the end state, where it only skips
     * invalidate; only release() removes it.
     */
    private void startTimeRepaint() {
        runnableTimer = new Runnable() {

            @Override
            public void run() {
                if (showState != 100) {
                    invalidate();
                }

                handler.postDelayed(this, 30);

            }
        };
        handler.postDelayed(runnableTimer, 30);
    }
}
