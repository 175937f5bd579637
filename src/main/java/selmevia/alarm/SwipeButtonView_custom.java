/*
 * Builds a swipe control from an inflated label and a SwipeButtonController_custom seek bar,
 * styled from XML attributes. This view follows the seek bar's progress to fade the label. The
 * controller reads the public reversed and toggled fields and calls flipThumb or resetThumb when a
 * swipe completes. Attributes are read once in the constructor into fields, and setEnabled later
 * reapplies the stored icon and colors.
 */
package selmevia.alarm;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import common.app.support.util.Helpers;

public class SwipeButtonView_custom extends RelativeLayout
        implements SeekBar.OnSeekBarChangeListener {

    public boolean reversed = false;
    protected Drawable thumbBackground;
    protected LayerDrawable thumbLayer;
    protected TextView textView;
    protected String text;

    protected int thumbColor;
    protected int thumbIconRes;
    /**
     * The default is 16sp converted to pixels. The initializer runs after the super constructor,
     * so getContext is usable, and applyAttributes keeps this value when the attribute is absent.
     */
    protected float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getContext().getResources().getDisplayMetrics());
    protected int strokeColor;
    protected int backgroundColor;
    protected int textColor;
    protected boolean hideTextOnSwipe;

    protected SwipeButtonController_custom controller;

    protected Drawable background;

    /**
     * Set from the start_toggled attribute, then flipped by the controller on each completed swipe
     * in reversed mode.
     */
    public boolean toggled = false;

    public SwipeButtonView_custom(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is attached to this view and must contain the sb_text label and the sb_swipe
        // controller looked up next.
        inflate(getContext(), R.layout.sb_swipe_view_custom, this);

        setBackground(ContextCompat.getDrawable(getContext(), R.drawable.sb_swipe_view_bg));
        textView = findViewById(R.id.sb_text);
        controller = findViewById(R.id.sb_swipe);
        controller.setOnSeekBarChangeListener(this);

        background = this.getBackground();
        // The controller's thumb must be a LayerDrawable holding thumb_background and thumb_image
        // layers; otherwise this cast throws ClassCastException.
        thumbLayer = (LayerDrawable) controller.getThumb();
        thumbBackground = thumbLayer.findDrawableByLayerId(R.id.thumb_background);

        // The label stays hidden until a drag starts; onProgressChanged decides its visibility
        // from then on.
        textView.setVisibility(GONE);

        TypedArray attributes = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.SwipeButtonView_custom, 0, 0);
        try {
            applyAttributes(attributes);
        } finally {
            // The TypedArray is recycled even if reading an attribute throws.
            attributes.recycle();
        }
    }

    /**
     * Indices are positions in R.styleable.SwipeButtonView_custom and must follow its order: 0
     * stroke, 1 hide text, 2 background, 3 reversed, 4 toggled, 5 text, 6 text color, 7 text size,
     * 8 thumb color, 9 thumb icon.
     */
    private void applyAttributes(TypedArray attributes) {

        toggled = attributes.getBoolean(R.styleable.SwipeButtonView_custom_sb_swipe_start_toggled, false);
        reversed = attributes.getBoolean(R.styleable.SwipeButtonView_custom_sb_swipe_reversed, false);
        text = attributes.getString(R.styleable.SwipeButtonView_custom_sb_swipe_text);
        textColor = attributes.getColor(R.styleable.SwipeButtonView_custom_sb_swipe_text_color, ContextCompat.getColor(getContext(), R.color.sb_text_color_default));
        hideTextOnSwipe = attributes.getBoolean(R.styleable.SwipeButtonView_custom_sb_swipe_animate_text, true);
        textSize = attributes.getDimension(R.styleable.SwipeButtonView_custom_sb_swipe_text_size, textSize);

        // set text
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setText(text);
        textView.setTextColor(textColor);

        // set thumb drawable
        thumbIconRes = attributes.getResourceId(R.styleable.SwipeButtonView_custom_sb_thumb_image, R.drawable.ic_forward);
        Drawable thumbIcon = ContextCompat.getDrawable(getContext(), thumbIconRes);
        thumbLayer.setDrawableByLayerId(R.id.thumb_image, thumbIcon);

        // set thumb background color
        thumbColor = attributes.getColor(R.styleable.SwipeButtonView_custom_sb_thumb_bg_color, ContextCompat.getColor(getContext(), R.color.sb_thumb_button_color_default));
        Helpers.tintDrawable(thumbBackground, thumbColor);

        // set swipe background color
        backgroundColor = attributes.getColor(R.styleable.SwipeButtonView_custom_sb_swipe_bg_color, ContextCompat.getColor(getContext(), R.color.sb_swipe_bg_color_default));
        Helpers.tintDrawable(background, backgroundColor);

        // set border stroke to background
        this.strokeColor = attributes.getColor(R.styleable.SwipeButtonView_custom_sb_stroke_bg_color, ContextCompat.getColor(getContext(), R.color.sb_stroke_color_default));
        // The 4-pixel stroke is drawn only when the color is set explicitly and the background is
        // a GradientDrawable. mutate keeps the change off other users of the same drawable state.
        if (attributes.hasValue(R.styleable.SwipeButtonView_custom_sb_stroke_bg_color)) {
            if (background instanceof GradientDrawable) {
                ((GradientDrawable) background.mutate()).setStroke(4, strokeColor);
            }
        }

        // A view that starts toggled shows the thumb already flipped, as flipThumb would leave it.
        if (toggled) {
            controller.setRotation(180);
            alignTextToStart();
        }
    }

    private void alignTextToStart() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        // A value of 0 turns off the right and end rules, so the label pins to the left and start
        // edges in both absolute and relative layout.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        textView.setLayoutParams(layoutParams);
    }

    /**
     * Returns the seek bar to its normal orientation; the label stays aligned to the start edge.
     */
    public void resetThumb() {
        controller.setRotation(0);
        alignTextToStart();
    }

    public void flipThumb() {
        controller.setRotation(180);
        alignTextToStart();
    }

    @Override
    public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
        // The label fades as the thumb moves: with a max of 100, progress 50 gives alpha 0.5.
        if (hideTextOnSwipe) {
            textView.setAlpha(1 - (progress / 100f));
            textView.setVisibility(VISIBLE);
        }
        // At 0 the label hides whatever the setting, so with hideTextOnSwipe false this method
        // never shows it.
        if (progress == 0) {
            textView.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar s) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar s) {
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setEnabled(enabled);
        }

        // After the enabled state changes, a fresh icon drawable and the stored colors are applied
        // again.
        Drawable thumbIcon = ContextCompat.getDrawable(getContext(), thumbIconRes);
        thumbLayer.setDrawableByLayerId(R.id.thumb_image, thumbIcon);
        Helpers.tintDrawable(thumbBackground, thumbColor);
        Helpers.tintDrawable(background, backgroundColor);
    }
}
