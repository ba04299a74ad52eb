/*
 * An immutable widget description passed between processes as a Parcelable. writeToParcel and
 * CREATOR must stay in the same field order: type, an intent presence flag followed by the intent,
 * parent, cellX, cellY, sizeX, sizeY, more items. A new field has to be added at the same place in
 * both, or every field after it is read from the wrong offset.
 */
package com.samsung.android.knox.custom;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A home screen widget to add (addWidgetToHomeScreen): its type (5 or 7), the intent naming the
 * widget provider, parent screen, cell, size in cells and whether more items follow.
 */
public class WidgetItem implements Parcelable {
    public static final Parcelable.Creator<WidgetItem> CREATOR = new Parcelable.Creator<WidgetItem>() {
        @Override
        public WidgetItem createFromParcel(Parcel in) {
            // Arguments are evaluated left to right, so the reads line up with the writes. The
            // flag int decides whether an Intent is parsed, so a null intent is restored as null.
            return new WidgetItem(in.readInt(), in.readInt() != 0 ? Intent.CREATOR.createFromParcel(in) : null,
                    in.readString(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt());
        }

        @Override
        public WidgetItem[] newArray(int size) {
            return new WidgetItem[size];
        }
    };

    private final int mWidgetType;
    /**
     * May be null; the parcel format carries that through the presence flag.
     */
    private final Intent mIntent;
    private final String mParent;
    private final int mCellX;
    private final int mCellY;
    /**
     * Width and height in cells, as distinct from cellX and cellY, which place the widget's cell.
     */
    private final int mSizeX;
    private final int mSizeY;
    private final int mMoreItems;

    public WidgetItem(int widgetType, Intent intent, String parent, int cellX, int cellY, int sizeX, int sizeY, int moreItems) {
        this.mWidgetType = widgetType;
        this.mIntent = intent;
        this.mParent = parent;
        this.mCellX = cellX;
        this.mCellY = cellY;
        this.mSizeX = sizeX;
        this.mSizeY = sizeY;
        this.mMoreItems = moreItems;
    }

    public int getWidgetType() {
        return mWidgetType;
    }

    public Intent getIntent() {
        return mIntent;
    }

    public String getParent() {
        return mParent;
    }

    public int getCellX() {
        return mCellX;
    }

    public int getCellY() {
        return mCellY;
    }

    public int getSizeX() {
        return mSizeX;
    }

    public int getSizeY() {
        return mSizeY;
    }

    public int getMoreItems() {
        return mMoreItems;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mWidgetType);
        // 1 or 0 tells the reader whether Intent data follows; without it a null intent would
        // leave the reader unable to find the parent string.
        if (mIntent != null) {
            out.writeInt(1);
            mIntent.writeToParcel(out, flags);
        } else {
            out.writeInt(0);
        }
        // writeString accepts null and readString restores it, so a missing parent needs no flag
        // of its own.
        out.writeString(mParent);
        out.writeInt(mCellX);
        out.writeInt(mCellY);
        out.writeInt(mSizeX);
        out.writeInt(mSizeY);
        out.writeInt(mMoreItems);
    }
}
