/*
 * Parcelable pointer sample that holds a pointer id and x/y coordinates, so a touch point can be
 * passed through a Parcel. Fields are written and read in one fixed order, and CREATOR lets the
 * platform rebuild instances through RemotePointCreator.
 */
package com.tencent.qqbrowsertv.game;

import android.os.Parcel;
import android.os.Parcelable;

public class RemotePoint implements Parcelable {
    private int pointerId;
    private float x;
    private float y;

    public final void setPointerId(int pointerId) {
        this.pointerId = pointerId;
    }

    public final void setX(float x) {
        this.x = x;
    }

    public final float getX() {
        return this.x;
    }

    public final void setY(float y) {
        this.y = y;
    }

    public final float getY() {
        return this.y;
    }

    public RemotePoint() {
        this.pointerId = 0;
        this.x = 0.0f;
        this.y = 0.0f;
    }

    /**
     * Must read in exactly the order writeToParcel writes: int id, then x, then y. Reordering
     * either side garbles every field.
     */
    public RemotePoint(Parcel parcel) {
        this.pointerId = parcel.readInt();
        this.x = parcel.readFloat();
        this.y = parcel.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.pointerId);
        parcel.writeFloat(this.x);
        parcel.writeFloat(this.y);
    }

    public static final Creator CREATOR = new RemotePointCreator();
}
