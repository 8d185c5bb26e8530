/*
 * Draws a brand picker as a honeycomb of hexagon tiles filling the view, with four special tiles
 * near the centre: two brand buttons, a labelled tile and a confirm tile. Drawing and touch
 * hit-testing both go through drawPoly6Map, so they share one grid geometry derived from the view
 * size and the tile bitmap. A press or release on a brand tile changes the pending choice. When
 * hosted by SwitchBrand, a release on confirm stores the choice in brand_type after 300 ms and
 * calls nextActivity, which calls release() here.
 */
package com.renmero.guide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renmero.IdeaWakerApplication;
import com.renmero.R;

public class ViewSwitchBrand extends View {
    /**
     * Set on the canvas in onDraw so every draw uses anti-aliasing and bitmap filtering.
     */
    private PaintFlagsDrawFilter mPaintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Paint mPaint;

    /**
     * Each array holds a normal image at index 0 and a highlighted or pressed one at index 1.
     */
    private Bitmap[] imgSkap;
    private Bitmap[] imgIW;
    private Bitmap[] imgMiddle;
    private Bitmap[] imgMore;
    private Bitmap[] imgStart;
    private Bitmap imgCell;
    private float fontSize;

    private String strStart;
    private String strHope;

    /**
     * Pending choice, 0 or 1, starting at the current brand. It reaches brand_type only on confirm.
     */
    int tempBrand = IdeaWakerApplication.brand_type;

    /**
     * True while the last press or release on a cell was on confirm. While true, plain cells stop
     * drawing and confirm shows its pressed image.
     */
    boolean isOk = false;
    /**
     * Grid index of the highlighted brand tile; -1 until the first grid pass sets it from
     * brand_type.
     */
    private int focusIndex = -1;
    private Handler mainHandler = new Handler();
    private Context mContext;

    public ViewSwitchBrand(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mPaint == null) {
            mPaint = new Paint();
        }
        canvas.setDrawFilter(mPaintFlagsDrawFilter);

        if (imgCell != null) {
            // The grid origin lies half a tile left of and three quarters of a tile above the
            // view, so edge tiles are cut off; R is half the tile width. Nothing is drawn once
            // release has nulled imgCell.
            drawPoly6Map(canvas, -imgCell.getWidth() / 2, -imgCell.getHeight() * 3 / 4, (imgCell.getWidth()) / 2, 0, 0, false);
        }

    }

    private void init() {
        strStart = getResources().getString(R.string.selectStart);
        strHope = getResources().getString(R.string.hope);
        fontSize = (getResources().getDimension(R.dimen.sp20));

        // bg_brand is the plain tile, and its size sets the whole grid geometry.
        imgCell = BitmapFactory.decodeResource(getResources(), R.drawable.bg_brand);

        imgSkap = new Bitmap[2];
        imgIW = new Bitmap[2];
        imgMiddle = new Bitmap[2];
        imgMore = new Bitmap[2];
        imgStart = new Bitmap[2];

        imgSkap[0] = BitmapFactory.decodeResource(getResources(), R.drawable.btn_brand_skap_n);
        imgSkap[1] = BitmapFactory.decodeResource(getResources(), R.drawable.btn_brand_skap_h);

        imgIW[0] = BitmapFactory.decodeResource(getResources(), R.drawable.btn_brand_ideawalk_n);
        imgIW[1] = BitmapFactory.decodeResource(getResources(), R.drawable.btn_brand_ideawalk_h);

        imgMiddle[0] = BitmapFactory.decodeResource(getResources(), R.drawable.btn_brand_sidan_n);
        imgMiddle[1] = BitmapFactory.decodeResource(getResources(), R.drawable.btn_brand_sidan_h);

        imgMore[0] = BitmapFactory.decodeResource(getResources(), R.drawable.btn_brand_confirm_n);
        imgMore[1] = BitmapFactory.decodeResource(getResources(), R.drawable.btn_brand_confirm_p);

        imgStart[0] = BitmapFactory.decodeResource(getResources(), R.drawable.btn_brand_confirm_n);
        imgStart[1] = BitmapFactory.decodeResource(getResources(), R.drawable.btn_brand_confirm_p);

    }

    // Draws the hexagon grid; with a null canvas it hit-tests the given point instead.
    private void drawPoly6Map(Canvas canvas, int x, int y, int R, float pointX, float pointY, final boolean isCickOk) {

        // r is half the tile height; columns are ox apart and rows oy apart, each with a small
        // gap. E.g. a 180x156 tile gives R 90, r 78, ox 45*3 + 10 = 145 and oy 156 + 9 = 165; R /
        // 2 is integer division, so an odd R loses a half.
        int r = imgCell.getHeight() / 2;
        int index_skap, index_iw, index_more, index_ok;

        int ox = R / 2 * 3 + imgCell.getWidth() / 18;
        int oy = r * 2 + imgCell.getWidth() / 20;

        // Two extra columns and rows cover the offset origin and the shifted odd columns; e.g. a
        // 1080x1920 view gives 9 columns and 13 rows.
        int col = getWidth() / ox + 2;
        int row = getHeight() / oy + 2;

        // On that 9x13 grid skap is 49 (row 5, column 4), iw 39 (row 4, column 3), more 48 (row 5,
        // column 3) and confirm 58 (row 6, column 4).
        index_skap = (row / 2 - 1) * col + col / 2;
        index_iw = index_skap - 1 - col;
        index_more = index_skap - 1;
        index_ok = index_skap + col;

        // Set once, when the grid is first computed; a brand_type other than 0 or 1 leaves it at
        // -1, so no brand tile is highlighted.
        if (focusIndex < 0) {
            if (IdeaWakerApplication.brand_type == 0) {
                focusIndex = index_iw;
            } else if (IdeaWakerApplication.brand_type == 1) {
                focusIndex = index_skap;
            }
        }

        for (int i = 0; i < row; i++) {
            for (int j = 0; j < col; j++) {

                int index = (i * col) + j;

                int dx = x + ox * j;
                int dy = y + oy * i;

                // Odd columns are shifted down by half a tile so the hexagons interlock.
                if (j % 2 == 1) {
                    dy += r;
                }

                if (canvas == null) {
                    // Hit test: inside the cell's box and inside its hexagon (flat top and bottom,
                    // points at the middle of the side edges), so a tap matches only the cell drawn there.
                    if ((pointX - dx) > 0 && (pointX - dx) < R * 2 && (pointY - dy) > 0 && (pointY - dy) < r * 2
                            && Math.abs(pointX - dx - R) * r * 2 + Math.abs(pointY - dy - r) * R < R * r * 2) {
                        // isOk is reset on every hit, so touching any tile other than confirm
                        // clears the pressed look.
                        isOk = false;
                        if (index_skap == index) {
                            focusIndex = index;
                            tempBrand = 1;
                        } else if (index_iw == index) {
                            focusIndex = index;
                            tempBrand = 0;
                        } else if (index_ok == index) {
                            isOk = true;
                        }

                        if (isCickOk && isOk) {

                            // The delay lets the pressed confirm image draw before the activity
                            // finishes. A second tap within it replaces the first, so the choice
                            // is handed over once.
                            mainHandler.removeCallbacksAndMessages(null);
                            mainHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    if (mContext instanceof SwitchBrand) {
                                        IdeaWakerApplication.brand_type = tempBrand;
                                        ((SwitchBrand) mContext).nextActivity();
                                    }
                                }
                            }, 300);
                        }
                        // The first tile containing the point wins and the scan stops; a point on
                        // no tile changes nothing.
                        invalidate();
                        return;
                    }
                } else {
                    if (index_ok == index) {
                        // The label's baseline sits on the tile's vertical middle, centred across
                        // the tile width.
                        canvas.drawBitmap(imgStart[isOk ? 1 : 0], dx, dy, mPaint);

                        mPaint.setTextSize(fontSize);
                        mPaint.setColor(Color.WHITE);
                        canvas.drawText(strStart, dx + (R * 2 - mPaint.measureText(strStart)) / 2, dy + r, mPaint);
                    }

                    // A tile here is highlighted only while focusIndex points at it.
                    if (index_skap == index) {
                        canvas.drawBitmap(imgSkap[focusIndex == index ? 1 : 0], dx, dy, mPaint);
                    } else if (index_iw == index) {
                        canvas.drawBitmap(imgIW[focusIndex == index ? 1 : 0], dx, dy, mPaint);
                    } else if (index_more == index) {
                        canvas.drawBitmap(imgMore[focusIndex == index ? 1 : 0], dx, dy, mPaint);
                        mPaint.setTextSize(fontSize);
                        mPaint.setColor(Color.WHITE);
                        canvas.drawText(strHope, dx + (R * 2 - mPaint.measureText(strHope)) / 2, dy + r, mPaint);
                    } else if (index_ok == index) {

                    } else {
                        // While confirm is pressed only the special tiles remain and the plain
                        // tiles are skipped.
                        if (!isOk) {
                            canvas.drawBitmap(imgCell, dx, dy, mPaint);
                        }
                    }

                }

            }
        }
    }

    /**
     * Recycles every bitmap and nulls the references; with imgCell null, onDraw and onTouchEvent
     * skip the grid from then on.
     */
    public void release() {
        if (imgCell != null && !imgCell.isRecycled()) {
            imgCell.recycle();
            imgCell = null;
        }
        if (imgSkap != null) {
            for (int i = 0; i < imgSkap.length; i++) {
                if (imgSkap[i] != null && !imgSkap[i].isRecycled()) {// 回收并且置为null
                    imgSkap[i].recycle();
                    imgSkap[i] = null;
                }
            }
            imgSkap = null;
        }
        if (imgIW != null) {
            for (int i = 0; i < imgIW.length; i++) {
                if (imgIW[i] != null && !imgIW[i].isRecycled()) {// 回收并且置为null
                    imgIW[i].recycle();
                    imgIW[i] = null;
                }
            }
            imgIW = null;
        }
        if (imgMiddle != null) {
            for (int i = 0; i < imgMiddle.length; i++) {
                if (imgMiddle[i] != null && !imgMiddle[i].isRecycled()) {// 回收并且置为null
                    imgMiddle[i].recycle();
                    imgMiddle[i] = null;
                }
            }
            imgMiddle = null;
        }
        if (imgMore != null) {
            for (int i = 0; i < imgMore.length; i++) {
                if (imgMore[i] != null && !imgMore[i].isRecycled()) {// 回收并且置为null
                    imgMore[i].recycle();
                    imgMore[i] = null;
                }
            }
            imgMore = null;
        }
        if (imgStart != null) {
            for (int i = 0; i < imgStart.length; i++) {
                if (imgStart[i] != null && !imgStart[i].isRecycled()) {// 回收并且置为null
                    imgStart[i].recycle();
                    imgStart[i] = null;
                }
            }
            imgStart = null;
        }
    }

    /**
     * Returning true for every event keeps the gesture coming to this view, so ACTION_UP follows
     * ACTION_DOWN. A press only updates the highlight, while a release (isCickOk true) can
     * schedule the confirm.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                if (imgCell != null) {

                    drawPoly6Map(null, -imgCell.getWidth() / 2, -imgCell.getHeight() * 3 / 4, (imgCell.getWidth()) / 2, event.getX(), event.getY(),
                            false);
                }

                break;
            case MotionEvent.ACTION_UP:

                if (imgCell != null) {

                    drawPoly6Map(null, -imgCell.getWidth() / 2, -imgCell.getHeight() * 3 / 4, (imgCell.getWidth()) / 2, event.getX(), event.getY(),
                            true);
                }

                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            default:
                break;
        }
        return true;
    }

}
