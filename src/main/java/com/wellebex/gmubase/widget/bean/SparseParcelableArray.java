/*
 * A SparseArray that meets the Parcelable contract without carrying its entries. writeToParcel
 * writes nothing and the Parcel constructor reads nothing, so CREATOR always rebuilds an empty
 * array. Any entries are lost when the array crosses a Parcel boundary.
 */
package com.wellebex.gmubase.widget.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

/**
 * 可作为Parcelable传递的SparseArray，不写入也不读取任何内容
 */
public class SparseParcelableArray<E> extends SparseArray<E> implements Parcelable {

    public SparseParcelableArray() {
        super();
    }

    public SparseParcelableArray(Parcel source) {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<SparseParcelableArray> CREATOR = new Parcelable.Creator<SparseParcelableArray>() {
        @Override
        public SparseParcelableArray createFromParcel(Parcel source) {
            return new SparseParcelableArray(source);
        }

        @Override
        public SparseParcelableArray[] newArray(int size) {
            return new SparseParcelableArray[size];
        }
    };
}
