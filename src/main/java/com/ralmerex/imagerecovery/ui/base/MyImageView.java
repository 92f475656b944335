/*
 * Image view that reads one boolean attribute at construction to decide whether it is clickable.
 * Clickable instances get a ripple background resource. All three constructors run the same setup
 * after the superclass constructor.
 */
package com.ralmerex.imagerecovery.ui.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.ralmerex.imagerecovery.R;

public class MyImageView extends AppCompatImageView {
    public MyImageView(Context context) {
        super(context);
        applyAttributes(null);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs);
    }

    private void applyAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.MyImageView,
                0, 0);
        // Index 0 is the first attribute of the MyImageView styleable. When neither the XML nor
        // the theme sets it, including the null attrs from the one-argument constructor, it falls
        // back to true.
        boolean clickable = typedArray.getBoolean(0, true);
        typedArray.recycle();
        setClickable(clickable);
        if (clickable) {
            setBackgroundResource(R.drawable.ripple_click_img);
        }
    }
}
