package com.sonyericsson.extras.liveware.extension.weather.eugene;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sonyericsson.extras.liveware.extension.weather.R;

import java.util.ArrayList;

/**
 * This class can be used to visualize a view pager.
 * <p>
 * The view will show a number of items and highlight the selected. Touching an
 * unselected item will make it selected.
 */
public class CustomIndicator extends LinearLayout {
    /** The default weight of each view. */
    private static final float DEFAULT_WEIGHT = 1.0f;
    /** Used to store the current selected index. */
    private volatile int mSelectedIndex = 0;
    /** The resource id of the selected item. */
    private int mResourceSelected = 0;
    /** The resource id of the not selected items. */
    private int mResourceNotSelected = 0;
    /** The number of items of the pager. */
    private int mNumberOfItems = 0;
    /** Flag indicate if the view can be touch or not. */
    private boolean mEnableTouch = true;
    /** Flag indicate if the custom setColorFilter shall be used to change the
     * picture color. */
    private boolean mUseAccentColor = false;
    /** The listener that shall trigger every time a index changes. */
    private ICustomIndicatorListener mCustomIndicatorListener;
    /** Click listener that will be used on all items */
    private final OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            // This works because generateIndicator sets each item's id to its position, so the id
            // is the index.
            updateViews(v.getId());
        }
    };

    /**
     * Constructor.
     *
     * @param context
     *            The application context.
     * @param attrs
     *            The XML attributes.
     */
    public CustomIndicator(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // Read the xml attributes of the CustomIndicator styleable.
        final TypedArray styledAttrs = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.CustomIndicator, 0, 0);
        try {
            mNumberOfItems = styledAttrs.getInt(R.styleable.CustomIndicator_numberOfItems, 0);
            mResourceSelected = styledAttrs.getResourceId(
                    R.styleable.CustomIndicator_selectedDrawable, 0);
            mResourceNotSelected = styledAttrs.getResourceId(
                    R.styleable.CustomIndicator_notSelectedDrawable, 0);
            mEnableTouch = styledAttrs.getBoolean(R.styleable.CustomIndicator_touchEnabled, true);
            // When the attribute is absent, the accent colour defaults to true, unlike the field
            // initializer.
            mUseAccentColor = styledAttrs.getBoolean(R.styleable.CustomIndicator_useAccentColor,
                    true);

        } finally {
            styledAttrs.recycle();
        }

        generateIndicator();
    }

    /**
     * Helper method to update the views when a new index is selected.
     * @param index The new selected index.
     */
    private void updateViews(final int index) {
        // Kept for the listener, which is called even when the new index equals the old one.
        final int oldIndex = mSelectedIndex;
        // getChildAt returns null for an index outside the children, for example after
        // setNumberOfItems without generateIndicator; such an item is skipped.
        ImageView image = (ImageView) getChildAt(mSelectedIndex);
        if (image != null) {
            image.setImageResource(mResourceNotSelected);

            if (mUseAccentColor) {
                image.clearColorFilter();
            }
        }

        // There is no range check here: setIndex checks the range, and clicks rely on the view
        // ids.
        mSelectedIndex = index;

        image = (ImageView) getChildAt(mSelectedIndex);
        if (image != null) {
            image.setImageResource(mResourceSelected);

            if (mUseAccentColor) {
                image.setColorFilter(Color.BLACK);
            }
        }

        if (mCustomIndicatorListener != null) {
            mCustomIndicatorListener.onIndexChanged(oldIndex, mSelectedIndex);
        }
    }

    /**
     * This method will apply the views to the linear layout
     */
    public void generateIndicator() {

        // Rebuilds every item from scratch, so call it after setNumberOfItems or setResources;
        // those setters do not refresh the views.
        removeAllViews();
        // Generate the items
        if (mNumberOfItems > 0) {
            for (int i = 0; i < mNumberOfItems; i++) {

                // mSelectedIndex is not clamped: if it is at or beyond mNumberOfItems, no item is
                // drawn as selected.
                final int resource = mSelectedIndex == i ? mResourceSelected : mResourceNotSelected;
                // Generate the view
                final ImageView imageView = new ImageView(getContext());
                final LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT, DEFAULT_WEIGHT);
                imageView.setLayoutParams(params);
                imageView.setImageResource(resource);
                imageView.setId(i);
                // The selected item gets the black filter here whatever mUseAccentColor holds.
                if (mSelectedIndex == i) {
                    imageView.setColorFilter(Color.BLACK);
                }
                if (mEnableTouch) {
                    // The touch setting is read only while generating; a later change needs
                    // generateIndicator to take effect.
                    imageView.setOnClickListener(mClickListener);
                }
                addView(imageView);
            }
        }
    }

    /**
     * Getter for the current selected index.
     *
     * @return The selected index.
     */
    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    /**
     * Setter for the listener.
     *
     * @param listener
     *            The implemented listener.
     */
    public void setCustomIndicatorListener(final ICustomIndicatorListener listener) {
        mCustomIndicatorListener = listener;
    }

    /**
     * Getter for the number of items the indicator represent.
     *
     * @return The number of items.
     */
    public int getNumberOfItems() {
        return mNumberOfItems;
    }

    /**
     * Setter for the number of items the indicator represent. Values not
     * greater than 0 are ignored.
     *
     * @param numberOfItems
     *            A number greater than 0.
     */
    public void setNumberOfItems(final int numberOfItems) {
        if (numberOfItems > 0) {
            mNumberOfItems = numberOfItems;
        }
    }

    /**
     * Use this to enabled or disable the touch feature of the indicator.
     *
     * @param touchEnabled
     *            True if the indicator will be enables to register touch.
     */
    public void setTouchEnabled(final boolean touchEnabled) {
        // Applied only by the next generateIndicator call.
        mEnableTouch = touchEnabled;
    }

    /**
     * Getter for the touch state of the indicator.
     *
     * @return True if the indicator will be enables to register touch.
     */
    public boolean isTouchEnabled() {
        return mEnableTouch;
    }

    /**
     * Setter for if the views shall use accent color or resource color when
     * drawing.
     *
     * @param useAccentColor
     *            True if a BLACK color filter shall be applied to the items.
     */
    public void setUseAccentColor(boolean useAccentColor) {
        // Read by updateViews on each selection change; generateIndicator does not check it.
        mUseAccentColor = useAccentColor;
    }

    /**
     * Checks if accent color or the resource color is used when drawing in the
     * views.
     *
     * @return True if a BLACK color filter is applied to the items.
     */
    public boolean isUsingAccentColor() {
        return mUseAccentColor;
    }

    /**
     * Use this method if you are representing all items with a single drawable
     * resource.
     *
     * @param selected
     *            The resource id of the selected item.
     * @param notSelected
     *            The resource id of the non selected items.
     */
    public void setResources(final int selected, final int notSelected) {
        // Existing items keep their images until the next selection change or generateIndicator
        // call.
        mResourceSelected = selected;
        mResourceNotSelected = notSelected;
    }

    /**
     * Has no effect.
     *
     * @param selected
     *            The resource id of the selected items.
     * @param notSelected
     *            The resource id of the non selected items.
     */
    public void setResources(final ArrayList<Integer> selected, final ArrayList<Integer> notSelected) {

    }

    /**
     * Use this method to set the selected index of the indicator.
     *
     * @param index
     *            The index that will be selected.
     */
    public void setIndex(final int index) {

        // We only want to update the view if the index is valid
        if (index >= 0 && index <= (mNumberOfItems - 1)) {
            // For 4 items the accepted range is 0 to 3; anything else is ignored without notifying
            // the listener.
            updateViews(index);
        }
    }

    /**
     * Implement this interface to get notified of changes of index.
     */
    public interface ICustomIndicatorListener {
        /**
         * This method will trigger with the updated values every time the
         * indicator is updated.
         *
         * @param oldIndex
         *            The previous index.
         * @param newIndex
         *            The new index.
         */
        void onIndexChanged(int oldIndex, int newIndex);
    }

}
