/*
 * Stand-in for the OEM framework's com.samsung.android.cover.CoverState: the state of a device cover
 * as the cover service reports it (open or closed, its type, whether one is attached).
 */
package com.samsung.android.cover;

public class CoverState {
    public static final boolean SWITCH_STATE_COVER_OPEN = true;
    public static final boolean SWITCH_STATE_COVER_CLOSE = false;
    /** No cover. */
    public static final int TYPE_NONE = 255;

    public boolean switchState = SWITCH_STATE_COVER_OPEN;
    public int type = TYPE_NONE;
    public boolean attached;

    public CoverState() {
    }

    public CoverState(boolean switchState, int type, boolean attached) {
        this.switchState = switchState;
        this.type = type;
        this.attached = attached;
    }

    public boolean getSwitchState() {
        return switchState;
    }

    public int getType() {
        return type;
    }

    public boolean getAttachState() {
        return attached;
    }

    public void copyFrom(CoverState other) {
        switchState = other.switchState;
        type = other.type;
        attached = other.attached;
    }
}
