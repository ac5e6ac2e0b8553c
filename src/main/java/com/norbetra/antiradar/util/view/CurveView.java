/*
 * Draws a translucent themed panel that fills the whole view except a smooth dip cut down into the
 * middle of the top edge. The outline is rebuilt in onSizeChanged from the current size and a
 * pixel offset chosen by the picture-in-picture window setting. onDraw only paints that cached
 * path, so the shape stays fixed between size changes. The colour comes from a theme attribute at
 * alpha 160, and setColorResource can replace it.
 */
package com.norbetra.antiradar.util.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.norbetra.antiradar.util.Setting;
import com.norbetra.antiradar.util.SystemHelper;
import com.norbetra.antiradar.util.ThemeUtils;

import uz.radaraniqlovchi.azizbek.R;

public class CurveView extends RelativeLayout {
    /**
     * Holds the outline built in onSizeChanged and stays empty until the first size change, so
     * nothing is drawn before then.
     */
    private Path path;
    private Paint paint;

    // ciste pozice bodu
    private Point leftPoint = new Point();
    /**
     * Together these points form two cubic segments: leftPoint to centerPoint, and centerPoint to
     * rightPoint.
     */
    private Point centerPoint = new Point();
    private Point leftControlA = new Point();
    private Point leftControlB = new Point();
    private Point curveCenter = new Point();
    private Point rightPoint = new Point();
    private Point rightControlA = new Point();
    private Point rightControlB = new Point();

    /**
     * Cached from getWidth and getHeight on each size change and used for the right and bottom
     * edges of the outline.
     */
    private int viewWidth;
    private int viewHeight;

    public CurveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initPath();
    }

    private void initPath() {
        path = new Path();
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.updateColor();
        // With a transparent background, only the filled path is visible.
        this.setBackgroundColor(Color.TRANSPARENT);
    }

    public void setColorResource(Context context, int resId) {
        // Paint.setColor replaces all four channels, so the alpha comes from the resource colour
        // rather than the 160 set in updateColor.
        paint.setColor(context.getResources().getColor(resId));
    }

    public void updateColor() {
        int color = ThemeUtils.resolveThemeColor(this.getContext(), R.attr.bgRDMainColor);
        paint.setColor(color);
        // This must come after setColor, which would otherwise reset alpha; 160 out of 255 is
        // about 63% opacity.
        paint.setAlpha(160);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawPath(this.path, this.paint);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int leftOffSet = 0;
        // Window types 0 to 4 map to 12, 16, 16, 24 and 28 dp converted to pixels; any other value
        // uses 16 raw pixels without conversion.
        int displayScaleIndex = Setting.getPipWindowType();
        switch(displayScaleIndex) {
            case 0:
                leftOffSet = (int) SystemHelper.dpToPx(this.getResources(), 12.0f);
                break;
            case 1:
                leftOffSet = (int) SystemHelper.dpToPx(this.getResources(), 16.0f);
                break;
            case 2:
                leftOffSet = (int) SystemHelper.dpToPx(this.getResources(), 16.0f);
                break;
            case 3:
                leftOffSet = (int) SystemHelper.dpToPx(this.getResources(), 24.0f);
                break;
            case 4:
                leftOffSet = (int) SystemHelper.dpToPx(this.getResources(), 28.0f);
                break;
            default:
                leftOffSet = 16;
        }

        this.viewWidth = this.getWidth();
        this.viewHeight = this.getHeight();

        // left
        leftPoint.set(viewWidth / 2 - leftOffSet * 2 - leftOffSet / 3, 0);
        // The bottom of the dip sits 1.25 offsets below the top. With an offset of 16 it is at y =
        // 20, and the dip runs from x = w/2-37 to w/2+37.
        centerPoint.set(viewWidth / 2, leftOffSet + leftOffSet / 4);
        // Both names now refer to the same Point object, so curveCenter always matches
        // centerPoint.
        curveCenter = centerPoint;
        // right
        rightPoint.set( viewWidth / 2 + leftOffSet * 2 + leftOffSet / 3, 0);

        // left control points
        this.leftControlA.set(leftPoint.x + leftOffSet + leftOffSet / 4, leftPoint.y);
        // This control point is one offset left of centre at the centre's height, so the curve
        // meets the bottom of the dip horizontally; with offset 16 it is at (w/2-16, 20).
        this.leftControlB.set(centerPoint.x - leftOffSet * 2 + leftOffSet, centerPoint.y);

         // right control points
         this.rightControlA.set(curveCenter.x + leftOffSet * 2 - leftOffSet, curveCenter.y);
         // This mirrors leftControlA, with the same 1.25-offset pull along the top edge; with
         // offset 16 it is at (w/2+17, 0).
         this.rightControlB.set(rightPoint.x - (leftOffSet + leftOffSet /4), rightPoint.y);

        // Reset clears the outline from the previous size so old shapes don't pile up in the path.
        this.path.reset();
        this.path.moveTo(0, 0);
        this.path.lineTo(leftPoint.x, leftPoint.y);
        path.cubicTo(leftControlA.x, leftControlA.y, leftControlB.x, leftControlB.y, curveCenter.x, curveCenter.y);
        path.cubicTo(rightControlA.x, rightControlA.y, rightControlB.x, rightControlB.y, rightPoint.x, rightPoint.y);
        // After the second curve returns to the top edge, the outline runs along the rest of the
        // top, down the right side and across the bottom, then closes back to the origin.
        this.path.lineTo(viewWidth, 0);
        this.path.lineTo(viewWidth, viewHeight);
        this.path.lineTo(0, viewHeight);
        this.path.close();
    }
}
