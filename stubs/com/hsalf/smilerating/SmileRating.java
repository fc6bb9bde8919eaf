// Stand-in for com.hsalf.smilerating.SmileRating (SmileRating library): a row of five faces drawn as
// plain circles, the selected one filled. A tap selects the face under it (0 terrible .. 4 great)
// and calls OnSmileySelectionListener.onSmileySelected.
package com.hsalf.smilerating;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SmileRating extends View {
    private static final int FACES = 5;

    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSmileySelectionListener onSmileySelectionListener;
    private int selectedSmile = -1;

    public interface OnSmileySelectionListener {
        void onSmileySelected(int smiley, boolean reselected);
    }

    public SmileRating(Context context, AttributeSet attrs) {
        super(context, attrs);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        outlinePaint.setColor(Color.GRAY);
        selectedPaint.setColor(Color.rgb(0xFF, 0xC1, 0x07));
    }

    public void setOnSmileySelectionListener(OnSmileySelectionListener onSmileySelectionListener) {
        this.onSmileySelectionListener = onSmileySelectionListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int face = Math.round(48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(face * FACES, widthMeasureSpec), resolveSize(face, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) FACES;
        float radius = Math.min(cell, getHeight()) / 2f - outlinePaint.getStrokeWidth();
        for (int i = 0; i < FACES; i++) {
            float cx = cell * i + cell / 2f;
            if (i == selectedSmile) {
                canvas.drawCircle(cx, getHeight() / 2f, radius, selectedPaint);
            }
            canvas.drawCircle(cx, getHeight() / 2f, radius, outlinePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the lift selects a face, with no sliding between faces. For example, on a 240 px
        // wide view a lift at x = 100 gives 100 * 5 / 240 = 2, the middle face.
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0) {
            int smiley = Math.max(0, Math.min(FACES - 1, (int) (event.getX() * FACES / getWidth())));
            boolean reselected = smiley == selectedSmile;
            selectedSmile = smiley;
            invalidate();
            if (onSmileySelectionListener != null) {
                onSmileySelectionListener.onSmileySelected(smiley, reselected);
            }
        }
        return true;
    }
}
