package com.android.server.vcaction;

import android.graphics.Rect;

/**
 * Those que to Get important info needed to display/create the bubble and forward them to
 * OpVCAction and its outer classes when needed.
 */
public interface IOpVCActionProvider {
    /**
     * Important information(What) describing the allow condition for a bubble to display has changed.
     */
    public interface ActionListener {
        /**
         * The argument is a bit mask: OpVCAction names bits 1, 2, 0x20 and 0x40, and waits 500 ms
         * instead of 10 ms before re-checking when bit 0x40 (input type) is set.
         */
        void onConditionChanged(int what);
    }

    /**
     * Whether the screen is occupied by IME elements currently.
     */
    public boolean isInputWindowShown();

    /**
     * Whether the input type of edited view requires only digits.
     */
    public boolean isNumberEdit();

    /**
     * Whether the content of edited view is empty.
     */
    public boolean isEditObjectEmpty();

    /**
     * Where keyboard(IME) listed, used to reference the place to display the bubble in order to
     * avoid superposition with IME.
     */
    public Rect getImeCoordinate();

    /**
     * Register this as a listener for some allow-condition-check related message.
     */
    public void setActionListener(ActionListener listener);

    /**
     * Insert this code into edit obj.
     */
    public void commitVerificationCode(CharSequence code);
}
