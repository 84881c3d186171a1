package mobi.evraren.garsavex.layouts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;

/**
 * Draws the four corner marks of the camera frame, each an L along the view's edges.
 */
public class CornerFrame extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float stroke;
    private final float length;

    public CornerFrame(@NonNull Context context, @ColorRes int colorRes) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        stroke = 4 * density;
        length = 32 * density;
        paint.setColor(ContextCompat.getColor(context, colorRes));
        paint.setStrokeWidth(stroke);
        paint.setStyle(Paint.Style.STROKE);
        // Square caps close the corner where the two lines of a mark meet.
        paint.setStrokeCap(Paint.Cap.SQUARE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Lines are drawn half a stroke inside, so the whole mark stays within the view.
        float left = stroke / 2;
        float top = stroke / 2;
        float right = getWidth() - stroke / 2;
        float bottom = getHeight() - stroke / 2;
        canvas.drawLines(new float[]{
                left, top, left + length, top, left, top, left, top + length,
                right, top, right - length, top, right, top, right, top + length,
                left, bottom, left + length, bottom, left, bottom, left, bottom - length,
                right, bottom, right - length, bottom, right, bottom, right, bottom - length
        }, paint);
    }
}
