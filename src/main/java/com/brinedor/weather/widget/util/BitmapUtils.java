/*
 * Makes the widget's bitmaps: a drawable found by name (null if there is none), a copy shrunk by
 * an integer factor, or text drawn into a bitmap just big enough for it. loadBitmap needs
 * App.onCreate to have run.
 */
package com.brinedor.weather.widget.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.brinedor.weather.widget.App;

public class BitmapUtils {

    public static Bitmap loadBitmap(String key) {
        Resources res = App.getInstance().getResources();
        int id = res.getIdentifier(key, "drawable", App.getInstance().getPackageName());
        return id == 0 ? null : BitmapFactory.decodeResource(res, id);
    }

    public static Bitmap processBitmap(Bitmap bitmap, int factor) {
        if (bitmap == null) {
            return null;
        }
        // Integer division: 200 x 100 with factor 3 gives 66 x 33; max keeps each side at least 1,
        // because createScaledBitmap rejects a size of 0.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / factor),
                Math.max(1, bitmap.getHeight() / factor), true);
    }

    public static Bitmap createTextBitmap(Context context, String text, Typeface typeface, int size, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface);
        paint.setTextSize(size);
        paint.setColor(color);
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
        int height = Math.max(1, metrics.bottom - metrics.top);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The baseline sits at -top (top is negative), so with top -30 and bottom 8 the bitmap is
        // 38 high and the text starts at y 0.
        new Canvas(bitmap).drawText(text, 0, -metrics.top, paint);
        return bitmap;
    }
}
