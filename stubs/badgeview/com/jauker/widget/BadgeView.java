/*
 * Stand-in for the BadgeView library (com.jauker.widget), written for this project because the
 * library is not served. A small count shown over the top right corner of a target view.
 */
package com.jauker.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {
    private int badgeCount;
    private boolean hideOnNull = true;

    public BadgeView(Context context) {
        super(context);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setGravity(Gravity.CENTER);
        setPadding(dip(5), dip(1), dip(5), dip(1));
        updateBadge();
    }

    private int dip(int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
    }

    /**
     * Puts the badge over the target: into the target's parent if that is a FrameLayout, otherwise
     * into a new FrameLayout that takes the target's place and holds the target. Null is ignored.
     */
    public void setTargetView(View target) {
        if (getParent() != null)
            ((ViewGroup) getParent()).removeView(this);
        if (target == null || target.getParent() == null)
            return;
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent instanceof FrameLayout) {
            parent.addView(this);
        } else {
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            parent.removeView(target);
            FrameLayout container = new FrameLayout(getContext());
            container.addView(target);
            container.addView(this);
            parent.addView(container, index, params);
        }
    }

    /**
     * A rounded background of the given colour; the radius is in dip.
     */
    public void setBackground(int dipRadius, int badgeColor) {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dip(dipRadius));
        background.setColor(badgeColor);
        setBackground(background);
    }

    /**
     * Margins in dip around the badge inside the target's frame.
     */
    public void setBadgeMargin(int leftDip, int topDip, int rightDip, int bottomDip) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.setMargins(dip(leftDip), dip(topDip), dip(rightDip), dip(bottomDip));
        setLayoutParams(params);
    }

    /**
     * When true, a count of 0 hides the badge.
     */
    public void setHideOnNull(boolean hideOnNull) {
        this.hideOnNull = hideOnNull;
        updateBadge();
    }

    public void setBadgeCount(int count) {
        badgeCount = count;
        updateBadge();
    }

    public void incrementBadgeCount(int increment) {
        setBadgeCount(badgeCount + increment);
    }

    private void updateBadge() {
        setText(String.valueOf(badgeCount));
        setVisibility(hideOnNull && badgeCount == 0 ? GONE : VISIBLE);
    }
}
