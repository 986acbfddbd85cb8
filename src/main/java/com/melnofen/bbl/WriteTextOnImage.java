/*
 * Renders a 600 by 240 pixel banner in the app's primary color with one line of bold white text
 * centred on it; getConvertedImage returns null until WriteTextOnImage has run.
 */
package com.melnofen.bbl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import androidx.core.content.ContextCompat;

/**
 * Draws a line of text onto a banner image, as the drawer header shows it.
 */
public class WriteTextOnImage {

    private Bitmap convertedImage;

    public void WriteTextOnImage(Context context, String text) {
        convertedImage = Bitmap.createBitmap(600, 240, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(convertedImage);
        canvas.drawColor(ContextCompat.getColor(context, R.color.colorPrimary));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextSize(40);
        paint.setTextAlign(Paint.Align.CENTER);
        // The y value is the text baseline, so the 40-pixel text sits slightly above the middle;
        // text wider than 600 pixels is cut off at both sides.
        canvas.drawText(text, canvas.getWidth() / 2f, canvas.getHeight() / 2f, paint);
    }

    public Bitmap getConvertedImage() {
        return convertedImage;
    }
}
