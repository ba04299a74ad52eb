/*
 * An immutable status bar colouring passed between processes as a Parcelable. AttributeColour is
 * not Parcelable itself, so the outer class writes each entry inline. The layout is the icon, then
 * a count (-1 for a null array), then for each entry a presence int followed by its attribute and
 * colour when present. For example, the array {null, (50, c)} is written as 2, 0, 1, 50, c.
 */
package com.samsung.android.knox.custom;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A status bar icon's colouring: which icon (2 = battery level) and the colour to use from each
 * attribute value on (for the battery, levels 0-100 rising).
 */
public class StatusbarIconItem implements Parcelable {
    public static final int BATTERY_LEVEL = 2;

    /** One attribute value (e.g. battery level) and its colour. */
    public static class AttributeColour {
        /**
         * The value from which the colour applies; for the battery, this is a level from 0 to 100.
         */
        private final int mAttribute;
        private final int mColour;

        public AttributeColour(int attribute, int colour) {
            this.mAttribute = attribute;
            this.mColour = colour;
        }

        public int getAttribute() {
            return mAttribute;
        }

        public int getColour() {
            return mColour;
        }
    }

    public static final Parcelable.Creator<StatusbarIconItem> CREATOR = new Parcelable.Creator<StatusbarIconItem>() {
        @Override
        public StatusbarIconItem createFromParcel(Parcel in) {
            int icon = in.readInt();
            int count = in.readInt();
            // A count of -1 gives a null array, and the loop then never runs since 0 < -1 is
            // false. A count of 0 gives an empty array, so null and empty survive the round trip
            // as different values.
            AttributeColour[] colours = count < 0 ? null : new AttributeColour[count];
            for (int i = 0; i < count; i++) {
                // Attribute is read before colour, matching the write order, because arguments are
                // evaluated left to right. A 0 flag restores a null entry.
                colours[i] = in.readInt() != 0 ? new AttributeColour(in.readInt(), in.readInt()) : null;
            }
            return new StatusbarIconItem(icon, colours);
        }

        @Override
        public StatusbarIconItem[] newArray(int size) {
            return new StatusbarIconItem[size];
        }
    };

    private final int mIcon;
    /**
     * Stored as passed, without a copy, so a caller that changes the array later also changes this
     * item.
     */
    private final AttributeColour[] mAttributeColours;

    public StatusbarIconItem(int icon, AttributeColour[] attributeColours) {
        this.mIcon = icon;
        this.mAttributeColours = attributeColours;
    }

    public int getIcon() {
        return mIcon;
    }

    public AttributeColour[] getAttributeColourArray() {
        return mAttributeColours;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mIcon);
        // -1 marks a null array, kept apart from 0 for an empty one.
        out.writeInt(mAttributeColours == null ? -1 : mAttributeColours.length);
        if (mAttributeColours != null) {
            for (AttributeColour a : mAttributeColours) {
                // A per-entry flag lets null elements round-trip instead of failing on
                // getAttribute.
                out.writeInt(a == null ? 0 : 1);
                if (a != null) {
                    out.writeInt(a.getAttribute());
                    out.writeInt(a.getColour());
                }
            }
        }
    }
}
