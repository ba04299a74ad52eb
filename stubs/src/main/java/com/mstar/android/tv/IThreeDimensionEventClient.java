/*
 * Stand-in for com.mstar.android.tv.IThreeDimensionEventClient, part of the TV-chip vendor's TV API (the chip and its
 * framework are not rebuilt). An app's event callback, as the project's event listeners call it.
 */
package com.mstar.android.tv;

public interface IThreeDimensionEventClient extends android.os.IInterface {
}
