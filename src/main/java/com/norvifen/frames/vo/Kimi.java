/*
 * A parcelable value object holding an id and a name, whose equality and hash code depend on the
 * id alone. writeToParcel packs both fields into a two-element string array, and the Parcel
 * constructor unpacks them by position.
 */
package com.norvifen.frames.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class Kimi implements Parcelable {

	String kimiId;
	String kimiName;

	public Kimi() {

	}

    /**
     * Reads the array that writeToParcel writes, so index 0 must stay the id and index 1 the name
     * in both places.
     */
    public Kimi(Parcel source) {

        String[] data = new String[2];

        source.readStringArray(data);

        // please don't change the order unless you really mean it :)
        kimiId = data[0];
        kimiName = data[1];

    }

    public String getKimiId() {
		return kimiId;
	}

	public void setKimiId(String kimiId) {
		this.kimiId = kimiId;
	}

	public String getKimiName() {
		return kimiName;
	}

	public void setKimiName(String kimiName) {
		this.kimiName = kimiName;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only kimiId feeds the hash, which matches equals: two objects with the same id and
		// different names hash alike.
		result = prime * result + ((kimiId == null) ? 0 : kimiId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing exact classes means a Kimi and a LocalKimi with the same id are not equal.
		if (getClass() != obj.getClass())
			return false;
		Kimi other = (Kimi) obj;
		if (kimiId == null) {
			if (other.kimiId != null)
				return false;
		} else if (!kimiId.equals(other.kimiId))
			return false;
		return true;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStringArray(new String[]{kimiId, kimiName});
	}

    public static final Parcelable.Creator<Kimi> CREATOR
            = new Parcelable.Creator<Kimi>() {

        @Override
        public Kimi createFromParcel(Parcel source) {
            return new Kimi(source);
        }

        @Override
        public Kimi[] newArray(int size) {
            return new Kimi[size];
        }
    };
}
