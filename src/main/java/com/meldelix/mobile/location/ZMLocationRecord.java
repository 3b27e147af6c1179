/*
 * Fixed coordinates plus a changeable record type, passed between Android components as a
 * Parcelable; writeToParcel and createFromParcel handle the fields in the same fixed order.
 */
package com.meldelix.mobile.location;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A position (degrees) with its role on the check-in map.
 */
public class ZMLocationRecord implements Parcelable {
    private final double _latitude;
    private final double _longitude;
    private ZMLocationRecordType _recordType;

    public ZMLocationRecord(double latitude, double longitude, ZMLocationRecordType recordType) {
        _latitude = latitude;
        _longitude = longitude;
        // A null type becomes Available, so a newly built record always has a type.
        _recordType = recordType == null ? ZMLocationRecordType.Available : recordType;
    }

    public double getLatitude() {
        return _latitude;
    }

    public double getLongitude() {
        return _longitude;
    }

    public ZMLocationRecordType getRecordType() {
        return _recordType;
    }

    public void setRecordType(ZMLocationRecordType recordType) {
        _recordType = recordType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(_latitude);
        dest.writeDouble(_longitude);
        // The type travels as its enum ordinal, and createFromParcel indexes values() with it, so
        // both sides need the same constant order.
        dest.writeInt(_recordType.ordinal());
    }

    public static final Parcelable.Creator<ZMLocationRecord> CREATOR = new Parcelable.Creator<ZMLocationRecord>() {
        public ZMLocationRecord createFromParcel(Parcel in) {
            // These reads must mirror writeToParcel: latitude, then longitude, then the type
            // ordinal.
            double lat = in.readDouble();
            double lon = in.readDouble();
            return new ZMLocationRecord(lat, lon, ZMLocationRecordType.values()[in.readInt()]);
        }

        public ZMLocationRecord[] newArray(int size) {
            return new ZMLocationRecord[size];
        }
    };

    @Override
    public String toString() {
        // For example, this gives NewCheckIn(52.52, 13.405).
        return _recordType + "(" + _latitude + ", " + _longitude + ")";
    }
}
