/*
 * Carries one permission name together with a list of package names across Binder as a Parcelable.
 * writeToParcel writes the permission string and then the list, and the private Parcel
 * constructor, reached through CREATOR, reads them back in that same order.
 */
package android.app.enterprise;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of an application permission black or white list: the permission and the packages
 * the list holds for it. IApplicationPermissionControlPolicy returns these in typed lists.
 */
public class AppPermissionControlInfo implements Parcelable {
    public static final Creator<AppPermissionControlInfo> CREATOR = new Creator<AppPermissionControlInfo>() {
        @Override
        public AppPermissionControlInfo createFromParcel(Parcel in) {
            return new AppPermissionControlInfo(in);
        }

        @Override
        public AppPermissionControlInfo[] newArray(int size) {
            return new AppPermissionControlInfo[size];
        }
    };

    public String permission;
    public List<String> packageList;

    public AppPermissionControlInfo(String permission, List<String> packageList) {
        this.permission = permission;
        this.packageList = packageList;
    }

    /**
     * Reads the fields in the order writeToParcel writes them; if either side changed order, the
     * list's bytes would be read as the permission string.
     */
    private AppPermissionControlInfo(Parcel in) {
        this.permission = in.readString();
        this.packageList = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        // Nothing here writes a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.permission);
        out.writeStringList(this.packageList);
    }
}
