package selmevia.alarm;

/**
 * Callbacks for the four swipe directions on a SwipeButtonView_custom.
 */
public interface SwipeListener {
    void onSwipeLeft(SwipeButtonView_custom view);

    void onSwipeRight(SwipeButtonView_custom view);

    void onSwipeUp(SwipeButtonView_custom view);

    void onSwipeDown(SwipeButtonView_custom view);
}
