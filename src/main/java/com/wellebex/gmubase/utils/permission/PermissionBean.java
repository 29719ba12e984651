/*
 * Describes one runtime permission to request, the hint and settings-panel texts shown for it, and
 * the options for guiding the user to settings. It also carries the resulting status back to the
 * caller. Weaker permissions of the same group can be attached as child beans, and
 * getRequestPermissions merges the main permission and those children into one array for a single
 * system request. Beans move between the caller and the dialog as Parcelables, so the Parcel
 * constructor, writeToParcel and readFromParcel must keep one shared field order. Equality and
 * hashing use only the permission string.
 */
package com.wellebex.gmubase.utils.permission;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

/**
 * 权限包装bean
 */
public class PermissionBean implements Parcelable {

    /**
     * Manifest permission string. getPermission, equals and hashCode treat a null value as an
     * empty string.
     */
    private String permission;

    /**
     * Created on the first addSameGroupWeakPermission call and null until then;
     * getRequestPermissions uses that null to return a single-element array.
     */
    private ArrayList<PermissionBean> sameGroupWeakPermissionList;

    /**
     * Hint title and body shown while the system prompt is up; the holder hides the hint area when
     * the title is empty.
     */
    private String toastTitle;

    private String toastMessage;

    /**
     * When true, a plain denial (rationale still allowed) opens the go-to-settings panel instead
     * of moving to the next bean.
     */
    private boolean guideToSettingIfDenied = false;

    /**
     * When true, a permanent denial opens the go-to-settings panel, whether it was detected now or
     * read from the status cache.
     */
    private boolean guideToSettingIfPermanentDenied = false;

    /**
     * Set only by the go-to-settings button, so the caller can tell a user sent to settings apart
     * from a plain permanent denial.
     */
    private boolean userSelectGuideToSetting = false;

    /**
     * Optional settings-panel texts; when empty, the panel keeps the text its views already show.
     */
    private String gotoSettingTipMessage;

    private String gotoSettingTipTitle;

    /**
     * One of the three constants below. It starts at 0, which equals PERMISSION_GRANTED, until the
     * flow or the caller sets it.
     */
    private @PermissionStatus
    int permissionStatus;

    /**
     * The annotation is kept only in source, so lint can flag ints outside the three status
     * constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({PERMISSION_GRANTED, PERMISSION_DENIED, PERMISSION_PERMANENT_DENIED})
    public @interface PermissionStatus {
    }

    public static final int PERMISSION_GRANTED = 0;
    public static final int PERMISSION_DENIED = -1;
    public static final int PERMISSION_PERMANENT_DENIED = -2;

    /**
     * Puts the main permission first, then each attached weak permission in the order it was
     * added. Example: main WRITE_EXTERNAL_STORAGE with one weak READ_EXTERNAL_STORAGE gives
     * [WRITE, READ]. With no children, the result is a one-element array holding the raw field,
     * which may be null.
     */
    public String[] getRequestPermissions() {
        if (sameGroupWeakPermissionList == null) {
            return new String[]{permission};
        }

        String[] permissions = new String[sameGroupWeakPermissionList.size() + 1];
        for (int i = 0; i < sameGroupWeakPermissionList.size(); i++) {
            permissions[i + 1] = sameGroupWeakPermissionList.get(i).getPermission();
        }
        // The holder reads grantResults[0] as this bean's outcome, so the main permission must
        // stay at index 0. The loop above therefore starts writing at index 1.
        permissions[0] = permission;

        return permissions;
    }

    public PermissionBean(String permission) {
        this.permission = permission;
    }

    /**
     * Attaches the second permission as a child bean built from the bare string.
     */
    public PermissionBean(String permission, String sameGroupWeakPermission) {
        this.permission = permission;
        addSameGroupWeakPermission(sameGroupWeakPermission);
    }

    public PermissionBean(String permission, String toastTitle, String toastMessage) {
        this.permission = permission;
        this.toastTitle = toastTitle;
        this.toastMessage = toastMessage;
    }

    /**
     * Sets only the permanent-denial guide; guideToSettingIfDenied stays false.
     */
    public PermissionBean(String permission, String toastTitle, String toastMessage, boolean guideToSettingIfPermanentDenied) {
        this.permission = permission;
        this.toastTitle = toastTitle;
        this.toastMessage = toastMessage;
        this.guideToSettingIfPermanentDenied = guideToSettingIfPermanentDenied;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * every later field.
     */
    protected PermissionBean(Parcel in) {
        permission = in.readString();
        // Rebuilds the child list with the same CREATOR; a null list written by writeTypedList
        // reads back as null.
        sameGroupWeakPermissionList = in.createTypedArrayList(PermissionBean.CREATOR);
        toastTitle = in.readString();
        toastMessage = in.readString();
        // Booleans travel as single bytes; any nonzero byte means true.
        guideToSettingIfDenied = in.readByte() != 0;
        guideToSettingIfPermanentDenied = in.readByte() != 0;
        userSelectGuideToSetting = in.readByte() != 0;
        gotoSettingTipMessage = in.readString();
        gotoSettingTipTitle = in.readString();
        permissionStatus = in.readInt();
    }

    /**
     * Lets Parcel and Bundle rebuild beans, including the nested child lists.
     */
    public static final Creator<PermissionBean> CREATOR = new Creator<PermissionBean>() {
        @Override
        public PermissionBean createFromParcel(Parcel in) {
            return new PermissionBean(in);
        }

        @Override
        public PermissionBean[] newArray(int size) {
            return new PermissionBean[size];
        }

    };

    /**
     * Never returns null. A missing permission reads as an empty string, and equals and hashCode
     * rely on this.
     */
    public String getPermission() {
        return permission == null ? "" : permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public ArrayList<PermissionBean> getSameGroupWeakPermissionList() {
        return sameGroupWeakPermissionList;
    }

    /**
     * The new child bean has only its permission set; its texts, flags and status are defaults.
     */
    public void addSameGroupWeakPermission(String sameGroupWeakPermission) {
        addSameGroupWeakPermission(new PermissionBean(sameGroupWeakPermission));
    }

    /**
     * No duplicate check is made; each call adds one more entry to the request array.
     */
    public void addSameGroupWeakPermission(PermissionBean weakPermissionBean) {
        if (sameGroupWeakPermissionList == null) {
            sameGroupWeakPermissionList = new ArrayList<>();
        }
        sameGroupWeakPermissionList.add(weakPermissionBean);
    }

    public String getToastTitle() {
        return toastTitle == null ? "" : toastTitle;
    }

    public void setToastTitle(String toastTitle) {
        this.toastTitle = toastTitle;
    }

    public String getToastMessage() {
        return toastMessage == null ? "" : toastMessage;
    }

    public void setToastMessage(String toastMessage) {
        this.toastMessage = toastMessage;
    }

    public boolean isGuideToSettingIfPermanentDenied() {
        return guideToSettingIfPermanentDenied;
    }

    public void setGuideToSettingIfPermanentDenied(boolean guideToSettingIfPermanentDenied) {
        this.guideToSettingIfPermanentDenied = guideToSettingIfPermanentDenied;
    }

    public boolean isGuideToSettingIfDenied() {
        return guideToSettingIfDenied;
    }

    public void setGuideToSettingIfDenied(boolean guideToSettingIfDenied) {
        this.guideToSettingIfDenied = guideToSettingIfDenied;
    }

    public boolean isUserSelectGuideToSetting() {
        return userSelectGuideToSetting;
    }

    public void setUserSelectGuideToSetting(boolean userSelectGuideToSetting) {
        this.userSelectGuideToSetting = userSelectGuideToSetting;
    }

    public String getGotoSettingTipMessage() {
        return gotoSettingTipMessage == null ? "" : gotoSettingTipMessage;
    }

    public void setGotoSettingTipMessage(String gotoSettingTipMessage) {
        this.gotoSettingTipMessage = gotoSettingTipMessage;
    }

    public String getGotoSettingTipTitle() {
        return gotoSettingTipTitle == null ? "" : gotoSettingTipTitle;
    }

    public void setGotoSettingTipTitle(String gotoSettingTipTitle) {
        this.gotoSettingTipTitle = gotoSettingTipTitle;
    }

    public int getPermissionStatus() {
        return permissionStatus;
    }

    /**
     * The annotation limits callers to the status constants only through lint; at runtime any int
     * is stored.
     */
    public void setPermissionStatus(@PermissionStatus int permissionStatus) {
        this.permissionStatus = permissionStatus;
    }

    /**
     * Two beans are equal when their permission strings match, whatever their texts, flags, status
     * or children. A null permission and an empty one count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PermissionBean that = (PermissionBean) o;
        return getPermission().equals(that.getPermission());
    }

    @Override
    public int hashCode() {
        return getPermission().hashCode();
    }

    @Override
    public String toString() {
        return "PermissionBean{" +
                "permission='" + permission + '\'' +
                ", sameGroupWeakPermissionList=" + sameGroupWeakPermissionList +
                ", toastTitle='" + toastTitle + '\'' +
                ", toastMessage='" + toastMessage + '\'' +
                ", guideToSettingIfDenied=" + guideToSettingIfDenied +
                ", guideToSettingIfPermanentDenied=" + guideToSettingIfPermanentDenied +
                ", userSelectGuideToSetting=" + userSelectGuideToSetting +
                ", gotoSettingTipMessage='" + gotoSettingTipMessage + '\'' +
                ", gotoSettingTipTitle='" + gotoSettingTipTitle + '\'' +
                ", permissionStatus=" + permissionStatus +
                '}';
    }

    /**
     * Returns 0 because the bean holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match the Parcel constructor and readFromParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(permission);
        dest.writeTypedList(sameGroupWeakPermissionList);
        dest.writeString(toastTitle);
        dest.writeString(toastMessage);
        dest.writeByte((byte) (guideToSettingIfDenied ? 1 : 0));
        dest.writeByte((byte) (guideToSettingIfPermanentDenied ? 1 : 0));
        dest.writeByte((byte) (userSelectGuideToSetting ? 1 : 0));
        dest.writeString(gotoSettingTipMessage);
        dest.writeString(gotoSettingTipTitle);
        dest.writeInt(permissionStatus);
    }

    /**
     * Overwrites every field of an existing bean, in the same order the Parcel constructor reads
     * them.
     */
    public void readFromParcel(Parcel src) {
        permission = src.readString();
        sameGroupWeakPermissionList = src.createTypedArrayList(PermissionBean.CREATOR);
        toastTitle = src.readString();
        toastMessage = src.readString();
        guideToSettingIfDenied = src.readByte() != 0;
        guideToSettingIfPermanentDenied = src.readByte() != 0;
        userSelectGuideToSetting = src.readByte() != 0;
        gotoSettingTipMessage = src.readString();
        gotoSettingTipTitle = src.readString();
        permissionStatus = src.readInt();
    }


}
