package com.belrazo.binder.sdk;

/**
 * Reports left and right swipes as the int constants below.
 */
public interface OnSwipeActionListener {

    //swipe事件的左右方向
    public int DIRECTION_LEFT = 0;
    /**
     * Values must stay 0 and 1, since directions pass to and from the SDK as raw ints.
     */
    public int DIRECTION_RIGHT = 1;

    /**
     * 用于客户端监听swipe事件（左右滑动）
     *
     * @param direction 滑动的方向，0代表向左，1代表向右
     */
    void onSwipe(int direction);
}
