/*
 * Stand-in for the watch host's extension utility library, which no registry serves: the image
 * of a widget on the watch, an icon above a text or above an inner layout.
 */
package com.sonyericsson.extras.liveware.extension.util.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sonyericsson.extras.liveware.extension.util.SmartWatchConst;

/**
 * Lays out a black vertical column and draws it into a bitmap at exactly the 128x110 widget area.
 * The icon goes on top. Below it goes either the inflated inner layout or, when no inner layout is
 * set, the white text.
 */
public class SmartWatchWidgetImage {

    private static final int TEXT_SIZE = 16;

    protected final Context mContext;

    /** Decodes resources at their own size, as the watch shows pixels one to one. */
    protected final BitmapFactory.Options mBitmapOptions = new BitmapFactory.Options();

    private String mText;

    private int mIconId;

    private int mInnerLayoutId;

    public SmartWatchWidgetImage(Context context) {
        mContext = context;
        mBitmapOptions.inDensity = DisplayMetrics.DENSITY_DEFAULT;
        mBitmapOptions.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
    }

    public SmartWatchWidgetImage setText(String text) {
        mText = text;
        return this;
    }

    public SmartWatchWidgetImage setIconByResourceId(int iconId) {
        mIconId = iconId;
        return this;
    }

    public SmartWatchWidgetImage setInnerLayoutResourceId(int layoutId) {
        mInnerLayoutId = layoutId;
        return this;
    }

    /**
     * Called with the inflated inner layout before it is drawn, to fill in its views.
     */
    protected void applyInnerLayout(LinearLayout innerLayout) {
    }

    public Bitmap getBitmap() {
        int width = SmartWatchConst.ACTIVE_WIDGET_TOUCH_AREA.width();
        int height = SmartWatchConst.ACTIVE_WIDGET_TOUCH_AREA.height();
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackgroundColor(Color.BLACK);
        if (mIconId != 0) {
            ImageView icon = new ImageView(mContext);
            icon.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), mIconId,
                    mBitmapOptions));
            root.addView(icon);
        }
        if (mInnerLayoutId != 0) {
            LinearLayout inner = new LinearLayout(mContext);
            LayoutInflater.from(mContext).inflate(mInnerLayoutId, inner, true);
            applyInnerLayout(inner);
            root.addView(inner);
        } else if (mText != null) {
            TextView text = new TextView(mContext);
            text.setText(mText);
            text.setTextColor(Color.WHITE);
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);
            text.setGravity(Gravity.CENTER);
            root.addView(text);
        }
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }
}
