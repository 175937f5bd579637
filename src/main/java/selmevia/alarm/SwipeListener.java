package selmevia.alarm;

/**
 * Callbacks for the four swipe events on a SwipeButtonView_custom.
 */
public interface SwipeListener {
    void onDeactivate(SwipeButtonView_custom view);

    void onMove(SwipeButtonView_custom view);

    void onRelease(SwipeButtonView_custom view);

    void onActivate(SwipeButtonView_custom view);
}
