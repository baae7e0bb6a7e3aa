/*
 * FrameLayout that draws its content with rounded corners. Each draw renders the children into an
 * offscreen bitmap and erases the corners with a cached alpha mask. The result is then copied onto
 * the real canvas. The mask is rebuilt only when the canvas size changes. The corner radius is
 * fixed at 12 dp.
 */
package oblevex.autoatendimento.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

public class RoundedCornerLayout extends FrameLayout {

    private static final float CORNER_RADIUS = 12f;  // Valor em DP

    /**
     * Radius in pixels, for example 24 px on a screen with a density factor of 2.0.
     */
    private float cornerRadius;
    private Paint paint;
    private Paint maskPaint;
    private Bitmap maskBitmap;

    public RoundedCornerLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public RoundedCornerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public RoundedCornerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {

        cornerRadius = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                CORNER_RADIUS,
                context.getResources().getDisplayMetrics());

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // CLEAR mode makes this paint erase the destination wherever the drawn mask has coverage.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // Without this, a ViewGroup marked as not drawing is rendered through dispatchDraw only,
        // and the draw override below would be skipped.
        setWillNotDraw(false);
    }

    /**
     * The mask starts fully opaque and then has the rounded rectangle cleared, so only the four
     * corner regions stay opaque. The local maskPaint shadows the field and does not change it.
     */
    private Bitmap createMask(int width, int height) {

        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(mask);
        Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(Color.WHITE);

        canvas.drawRect(0, 0, width, height, maskPaint);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        RectF rectF = new RectF(0, 0, width, height);

        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, maskPaint);

        return mask;
    }

    @Override
    public void draw(Canvas canvas) {

        // A zero-sized canvas is skipped because Bitmap.createBitmap rejects zero dimensions.
        // Nothing is drawn in that case.
        if(canvas.getWidth() > 0 && canvas.getHeight() > 0){

            // Criando uma cópia do conteúdo atual
            Bitmap bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
            // A new ARGB bitmap is allocated on every draw, and super.draw renders the children
            // into it instead of the screen.
            Canvas canvasBitmap = new Canvas(bitmap);
            super.draw(canvasBitmap);

            // Criando a máscara se ainda não tiver sido criada ou se o tamanho mudou
            if(maskBitmap == null
                    || maskBitmap.getWidth() != canvas.getWidth()
                    || maskBitmap.getHeight() != canvas.getHeight()) {
                maskBitmap = createMask(canvas.getWidth(), canvas.getHeight());
            }

            // Aplicando a máscara à cópia
            canvasBitmap.drawBitmap(maskBitmap, 0f, 0f, maskPaint);

            // Desenhando a cópia no canvas original
            canvas.drawBitmap(bitmap, 0f, 0f, paint);
        }
    }
}
