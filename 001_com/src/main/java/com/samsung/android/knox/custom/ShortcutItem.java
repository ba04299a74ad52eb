/*
 * An immutable shortcut description passed between processes as a Parcelable. The icon is held as
 * PNG bytes so that it parcels as a plain byte array: toIconArray encodes a Bitmap into that form,
 * and getIcon decodes it again on each call. writeToParcel and CREATOR share one fixed field
 * order, and the intent is preceded by a presence flag because it may be null.
 */
package com.samsung.android.knox.custom;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;

/**
 * A home screen shortcut to add (addShortcutToHomeScreen): its type (1 application, 2 file with
 * its own icon, 3 folder), name, intent, parent (screen or folder title), cell, folder colour,
 * folder position, whether more items follow, and its icon (PNG bytes).
 */
public class ShortcutItem implements Parcelable {
    public static final Parcelable.Creator<ShortcutItem> CREATOR = new Parcelable.Creator<ShortcutItem>() {
        @Override
        public ShortcutItem createFromParcel(Parcel in) {
            // Arguments are evaluated left to right, so the reads follow the write order: type,
            // name, flag and intent, parent, cellX, cellY, colour, folder position, more items,
            // icon. createByteArray gives null back for an array written as null.
            return new ShortcutItem(in.readInt(), in.readString(), in.readInt() != 0 ? Intent.CREATOR.createFromParcel(in) : null,
                    in.readString(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.createByteArray());
        }

        @Override
        public ShortcutItem[] newArray(int size) {
            return new ShortcutItem[size];
        }
    };

    private final int mShortcutType;
    private final String mName;
    private final Intent mIntent;
    private final String mParent;
    private final int mCellX;
    private final int mCellY;
    private final int mColour;
    private final int mFolderPosition;
    private final int mMoreItems;
    /**
     * The caller's array is kept as it is, not copied, so changing it after construction changes
     * what this item parcels and decodes.
     */
    private final byte[] mIcon;

    public ShortcutItem(int shortcutType, String name, Intent intent, String parent, int cellX, int cellY,
            int colour, int folderPosition, int moreItems, byte[] icon) {
        this.mShortcutType = shortcutType;
        this.mName = name;
        this.mIntent = intent;
        this.mParent = parent;
        this.mCellX = cellX;
        this.mCellY = cellY;
        this.mColour = colour;
        this.mFolderPosition = folderPosition;
        this.mMoreItems = moreItems;
        this.mIcon = icon;
    }

    public int getShortcutType() {
        return mShortcutType;
    }

    public String getName() {
        return mName;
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

    public int getColour() {
        return mColour;
    }

    public int getFolderPosition() {
        return mFolderPosition;
    }

    public int getMoreItems() {
        return mMoreItems;
    }

    /** The icon as PNG bytes, as the launcher stores it; null for none. */
    public byte[] getIconArray() {
        return mIcon;
    }

    /**
     * Decodes again on every call. Both "no bytes" and bytes that BitmapFactory can't read give
     * null rather than an exception.
     */
    public BitmapDrawable getIcon() {
        if (mIcon == null) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(mIcon, 0, mIcon.length);
        return bitmap == null ? null : new BitmapDrawable(null, bitmap);
    }

    /** PNG bytes of a bitmap, for the icon argument. */
    public static byte[] toIconArray(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so Bitmap.compress ignores the quality of 100. The result is the byte
        // form that getIconArray and getIcon expect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mShortcutType);
        out.writeString(mName);
        if (mIntent != null) {
            out.writeInt(1);
            mIntent.writeToParcel(out, flags);
        } else {
            out.writeInt(0);
        }
        out.writeString(mParent);
        out.writeInt(mCellX);
        out.writeInt(mCellY);
        out.writeInt(mColour);
        out.writeInt(mFolderPosition);
        out.writeInt(mMoreItems);
        // writeByteArray accepts null and is paired with createByteArray in CREATOR, so a shortcut
        // without an icon round-trips as null.
        out.writeByteArray(mIcon);
    }
}
