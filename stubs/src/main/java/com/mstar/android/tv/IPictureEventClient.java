/*
 * Stand-in for com.mstar.android.tv.IPictureEventClient, part of the TV-chip vendor's TV API (the chip and its
 * framework are not rebuilt). An app's event callback, as the project's event listeners call it.
 */
package com.mstar.android.tv;

public interface IPictureEventClient extends android.os.IInterface {
}
