/*
 * Draws a scanner viewfinder centred in the view: a square whose side is three fifths of the
 * shorter view side, a mask over everything outside it, a thin line across its middle and a square
 * outline.
 */
package com.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.telvinex.shopfor19n.R;

/**
 * 扫描取景框：居中的方框、框外半透明遮罩和中间的扫描线
 */
public class ViewfinderView extends View {

    private final Paint paint = new Paint();

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Integer math. For example, 1080x1920 gives side 648, left 216 and top 636.
        int side = Math.min(width, height) * 3 / 5;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        // The one Paint is reused across frames, and the previous frame ended in STROKE, so FILL
        // must be set again before the mask.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.viewfinder_mask));
        // These four rectangles cover the top band, the left and right sides of the square and the
        // bottom band, leaving the square itself unmasked.
        canvas.drawRect(0, 0, width, top, paint);
        canvas.drawRect(0, top, left, top + side, paint);
        canvas.drawRect(left + side, top, width, top + side, paint);
        canvas.drawRect(0, top + side, width, height, paint);
        paint.setColor(getResources().getColor(R.color.viewfinder_laser));
        // The line is inset 8 px from each side and is 3 px tall, from top+side/2-1 to
        // top+side/2+2.
        canvas.drawRect(left + 8, top + side / 2 - 1, left + side - 8, top + side / 2 + 2, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(getResources().getColor(R.color.viewfinder_frame));
        canvas.drawRect(left, top, left + side, top + side, paint);
    }
}
