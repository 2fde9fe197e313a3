/*
 * Wraps a byte array so it can travel in a Parcel. writeToParcel writes only the array, and
 * CREATOR rebuilds the object through the protected constructor, which reads that array back.
 */
package com.baidu.duer.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>
 * 说明：可序列化的字节数组
 *
 */
public class ByteArrayObj implements Parcelable {

	private byte[] _byte;

	public ByteArrayObj() {
	}

	public byte[] get_byte() {
		return _byte;
	}

	public void set_byte(byte[] _byte) {
		this._byte = _byte;
	}

	protected ByteArrayObj(Parcel in) {
		// createByteArray reads back exactly what writeByteArray wrote, so a null array is
		// restored as null.
		_byte = in.createByteArray();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByteArray(_byte);

	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<ByteArrayObj> CREATOR = new Creator<ByteArrayObj>() {
		@Override
		public ByteArrayObj createFromParcel(Parcel in) {
			return new ByteArrayObj(in);
		}

		@Override
		public ByteArrayObj[] newArray(int size) {
			return new ByteArrayObj[size];
		}
	};
}
