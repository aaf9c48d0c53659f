/*
 * Stand-in for the BottomBar library (com.roughike.bottombar), written for this project because
 * the library is not served. A row of tabs read from the XML resource that the attribute
 * app:bb_tabXmlResource names:
 *   <tabs><tab id="@+id/..." title="@string/..." icon="@drawable/..."/>...</tabs>
 * Each tab is a TextView (icon above the title) whose id is the tab id.
 */
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;

public class BottomBar extends LinearLayout {
    private static final int COLOR_SELECTED = 0xFF3F51B5;
    private static final int COLOR_NORMAL = 0xFF9E9E9E;

    private int currentPosition;
    private OnTabSelectListener onTabSelectListener;
    private OnTabReselectListener onTabReselectListener;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int attr = getResources().getIdentifier("bb_tabXmlResource", "attr", context.getPackageName());
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr});
        int tabsXml = a.getResourceId(0, 0);
        a.recycle();
        if (tabsXml != 0)
            addTabs(tabsXml);
        updateTabs();
    }

    private void addTabs(int tabsXml) {
        try (XmlResourceParser parser = getResources().getXml(tabsXml)) {
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() != XmlPullParser.START_TAG || !"tab".equals(parser.getName()))
                    continue;
                TextView tab = new TextView(getContext());
                tab.setId(parser.getAttributeResourceValue(null, "id", View.NO_ID));
                int title = parser.getAttributeResourceValue(null, "title", 0);
                tab.setText(title != 0 ? getResources().getText(title) : parser.getAttributeValue(null, "title"));
                tab.setCompoundDrawablesWithIntrinsicBounds(0, parser.getAttributeResourceValue(null, "icon", 0), 0, 0);
                tab.setGravity(Gravity.CENTER);
                final int position = getChildCount();
                tab.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (position == currentPosition) {
                            if (onTabReselectListener != null)
                                onTabReselectListener.onTabReSelected(v.getId());
                        } else {
                            selectTabAtPosition(position);
                        }
                    }
                });
                addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Bad tab XML resource", e);
        }
    }

    /**
     * Marks the current tab selected and colours it.
     */
    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(i == currentPosition);
            tab.setTextColor(i == currentPosition ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    /**
     * Makes the tab at position current without telling the listener.
     */
    public void setDefaultTabPosition(int position) {
        currentPosition = position;
        updateTabs();
    }

    /**
     * Selects the tab and tells the select listener; nothing happens if it is already selected.
     */
    public void selectTabAtPosition(int position) {
        if (position == currentPosition)
            return;
        currentPosition = position;
        updateTabs();
        if (onTabSelectListener != null)
            onTabSelectListener.onTabSelected(getChildAt(position).getId());
    }

    /**
     * Also tells the new listener at once which tab is selected.
     */
    public void setOnTabSelectListener(OnTabSelectListener listener) {
        onTabSelectListener = listener;
        if (listener != null && currentPosition < getChildCount())
            listener.onTabSelected(getChildAt(currentPosition).getId());
    }

    public void setOnTabReselectListener(OnTabReselectListener listener) {
        onTabReselectListener = listener;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }
}
