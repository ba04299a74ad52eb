/*
 * An immutable description of one power dialog item, carried between processes as a Parcelable.
 * writeToParcel and CREATOR must keep the same field order: id, text, icon, a presence flag
 * followed by the intent when there is one, and then the action type. Adding a field means
 * changing both in step, or every later field is read from the wrong offset.
 */
package com.samsung.android.knox.custom;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A custom item of the power dialog: its id, label, icon resource and the intent it sends
 * (intentActionType says how: activity, broadcast or service).
 */
public class PowerItem implements Parcelable {
    public static final int INTENT_ACTION_START_ACTIVITY = 1;
    public static final int INTENT_ACTION_BROADCAST = 2;
    public static final int INTENT_ACTION_START_SERVICE = 3;

    public static final Parcelable.Creator<PowerItem> CREATOR = new Parcelable.Creator<PowerItem>() {
        @Override
        public PowerItem createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so these reads run in the same order as the
            // writes. The flag int decides whether an Intent is parsed at all, so a null intent
            // costs only one int.
            return new PowerItem(in.readInt(), in.readString(), in.readInt(),
                    in.readInt() != 0 ? Intent.CREATOR.createFromParcel(in) : null, in.readInt());
        }

        @Override
        public PowerItem[] newArray(int size) {
            return new PowerItem[size];
        }
    };

    private final int mId;
    private final String mText;
    private final int mIcon;
    private final Intent mIntent;
    private final int mIntentActionType;

    public PowerItem(int id, String text, int icon, Intent intent, int intentActionType) {
        this.mId = id;
        this.mText = text;
        this.mIcon = icon;
        this.mIntent = intent;
        this.mIntentActionType = intentActionType;
    }

    public int getId() {
        return mId;
    }

    public String getText() {
        return mText;
    }

    public int getIcon() {
        return mIcon;
    }

    public Intent getIntent() {
        return mIntent;
    }

    public int getIntentActionType() {
        return mIntentActionType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mId);
        out.writeString(mText);
        out.writeInt(mIcon);
        // 1 or 0 tells the reader whether Intent data follows; without it a null intent could not
        // be told from a present one.
        if (mIntent != null) {
            out.writeInt(1);
            mIntent.writeToParcel(out, flags);
        } else {
            out.writeInt(0);
        }
        out.writeInt(mIntentActionType);
    }
}
