/*
 * Holds a task id, a state code and a message, and moves them across Binder as a Parcelable.
 * writeToParcel writes the two ints and then the string, and CREATOR reads them back in that order
 * straight into the public constructor.
 */
package android.app.enterprise;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The state of one datafade wipe task, as IDataFadePolicy.getDatafadeWipeInfoList lists it and as
 * IDatafadeWipeCallback reports it: task id, state and message.
 */
public class DatafadeInfo implements Parcelable {
    public static final Creator<DatafadeInfo> CREATOR = new Creator<DatafadeInfo>() {
        @Override
        public DatafadeInfo createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads run taskId, state, message,
            // which matches the order writeToParcel writes them.
            return new DatafadeInfo(in.readInt(), in.readInt(), in.readString());
        }

        @Override
        public DatafadeInfo[] newArray(int size) {
            return new DatafadeInfo[size];
        }
    };

    public int taskId;
    public int state;
    public String message;

    public DatafadeInfo(int taskId, int state, String message) {
        this.taskId = taskId;
        this.state = state;
        this.message = message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.taskId);
        out.writeInt(this.state);
        out.writeString(this.message);
    }
}
