/*
 * Text view whose three constructors all replace the typeface with a bold Roboto font from the
 * app's assets, right after the superclass has applied its attributes.
 */
package com.ralmerex.imagerecovery.ui.base;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class MyTextView extends AppCompatTextView {
    public MyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTypeface(attrs);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(attrs);
    }

    public MyTextView(Context context) {
        super(context);
        applyTypeface(null);
    }

    private void applyTypeface(AttributeSet attrs) {
        // A new Typeface is created from the asset for each instance, and createFromAsset throws
        // if that asset file is absent.
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Bold.ttf");
        setTypeface(tf);
    }
}
