/*
 * Stand-in for the OEM framework's extra configuration fields (carried by Configuration on the
 * device): which font a user chose, and a sequence number that changes with each choice.
 */
package android.content.res;

public class OnePlusExtraConfiguration {
    public int mFontUserId;
    public int mFontSeq;
    public int mFontID;
}
