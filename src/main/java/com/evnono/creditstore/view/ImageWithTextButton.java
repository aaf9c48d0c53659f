/*
 * A compound button built from a LinearLayout that holds one ImageView and one TextView. The
 * three-argument constructor reads the ImageWithTextButton styled attributes and sets up both
 * child views. It then makes the layout clickable and focusable, and uses the position attribute
 * to choose the orientation and the order of the children. The public setters only forward to the
 * image or text child, so content can change after inflation without rebuilding the layout.
 */
package com.evnono.creditstore.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnono.creditstore.R;

public class ImageWithTextButton extends LinearLayout {

    private TextView mTxt;

    private ImageView mImg;

    /**
     * Chains to the full constructor with null attributes, so every styled attribute falls back to
     * its default: no text, black 14sp text, no image, wrap-content image size and position 2
     * (image above text).
     */
    public ImageWithTextButton(Context context) {
        this(context, null);
    }

    public ImageWithTextButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageWithTextButton(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs, defStyle);

        // Ready two views.
        mImg = new ImageView(context);
        mTxt = new TextView(context);

        // get custom styles.
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.ImageWithTextButton);
        String text = styledAttrs.getString(R.styleable.ImageWithTextButton_text);
        // In pixels, as getDimension returns it; the default is 14sp.
        float textSize = styledAttrs.getDimension(R.styleable.ImageWithTextButton_textSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
        int textColor = styledAttrs.getColor(R.styleable.ImageWithTextButton_textColor, Color.BLACK);
        Drawable drawable = styledAttrs.getDrawable(R.styleable.ImageWithTextButton_image);
        // getDimension takes a float default, so WRAP_CONTENT (-2) goes in as -2.0 and the cast
        // turns it back into -2, which LayoutParams reads as wrap content; a 48dp value at density
        // 2.0 instead becomes 96 pixels.
        int imgWidth = (int)styledAttrs.getDimension(R.styleable.ImageWithTextButton_imageWidth, LayoutParams.WRAP_CONTENT);
        int imgHeight = (int)styledAttrs.getDimension(R.styleable.ImageWithTextButton_imageHeight, LayoutParams.WRAP_CONTENT);
        int position = styledAttrs.getInt(R.styleable.ImageWithTextButton_position, 2);

        // TextView setup.
        setText(text);
        // Pixel units are passed because textSize is already converted; passing it as sp would
        // scale it twice, e.g. 28px at density 2.0 would be read as 28sp and become 56px.
        mTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mTxt.setTextColor(textColor);
        mTxt.setGravity(Gravity.CENTER);
        // Full width with centred gravity keeps the label centred over or under the image in the
        // vertical arrangement.
        LayoutParams txtLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mTxt.setLayoutParams(txtLp);

        // ImageView setup.
        setImageDrawable(drawable);
        LayoutParams imgLp = new LayoutParams(imgWidth, imgHeight);
        mImg.setLayoutParams(imgLp);

        // LinearLayout setup.
        setClickable(true);
        setFocusable(true);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.abc_btn_default_mtrl_shape);

        // Positions 1 and 2 stack vertically, 3 and 4 side by side.
        switch (position)
        {
            // A position outside 1 to 4 matches neither switch, so the orientation stays at the
            // LinearLayout default and neither child is added.
            case 1:
            case 2:
                setOrientation(LinearLayout.VERTICAL);
                break;
            case 3:
            case 4:
                setOrientation(LinearLayout.HORIZONTAL);
                break;
        }

        // Positions 1 and 3 put the text first, 2 and 4 the image first.
        switch (position) {
            case 1:
            case 3:
                addView(mTxt);
                addView(mImg);
                break;
            case 2:
            case 4:
                addView(mImg);
                addView(mTxt);
                break;
        }

        // Recycling has to follow the last read from styledAttrs, and the array is not used after
        // this.
        styledAttrs.recycle();

    }


    /**
     * Only the image content changes here; the size taken from imageWidth and imageHeight stays as
     * set in the constructor.
     */
    public void setImageResource(int resId) {
        mImg.setImageResource(resId);
    }

    public void setImageBitmap(Bitmap bm) {
        mImg.setImageBitmap(bm);
    }

    public void setImageDrawable(Drawable drawable) {
        mImg.setImageDrawable(drawable);
    }

    public final void setText(CharSequence text) {
        mTxt.setText(text);
    }

    public void setText(CharSequence text, TextView.BufferType type) {
        mTxt.setText(text, type);
    }

    public final void setText(char[] text, int start, int len) {
        mTxt.setText(text, start, len);
    }

    public final void setText(int resid) {
        mTxt.setText(resid);
    }

    public final void setText(int resid, TextView.BufferType type) {
        mTxt.setText(resid, type);
    }
}
