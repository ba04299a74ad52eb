/*
 * Stand-in for Android 9's android.view.IApplicationToken (gone from Android 15): the binder token of
 * an app's window token, as the window policy sees it.
 */
package android.view;

import android.os.IInterface;

public interface IApplicationToken extends IInterface {
    String getName();
}
