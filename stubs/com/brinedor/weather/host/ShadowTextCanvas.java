package com.brinedor.weather.host;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyCanvas;

/**
 * Host stand-in: Robolectric's Canvas draws no pixels and keeps drawn text to itself; this also
 * writes the text into the target bitmap's description, so that what a bitmap shows can be read.
 */
@Implements(value = Canvas.class, isInAndroidSdk = false)
public class ShadowTextCanvas extends ShadowLegacyCanvas {

    @Implementation
    @Override
    protected void drawText(String text, float x, float y, Paint paint) {
        super.drawText(text, x, y, paint);
        // Android rasterizes the glyphs; here the bitmap gains only text in its description.
        appendDescription(" with text " + text);
    }
}
