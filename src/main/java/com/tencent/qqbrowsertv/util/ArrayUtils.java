/*
 * A growable byte buffer that can be written to as an OutputStream and sent through a Parcel, plus
 * checks that treat null and empty alike and a helper that boxes int arguments into a list. Every
 * write goes through ensureCapacity before copying bytes, and count marks how many leading bytes
 * of the backing array are valid. trimToSize drops the spare tail, and the Parcel methods carry
 * only the valid bytes.
 */
package com.tencent.qqbrowsertv.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;

public final class ArrayUtils {

	public static final class ByteArrayBuffer extends OutputStream implements
			Parcelable {
		private static final byte[] EMPTY_BYTES = new byte[0];
		private int count;
		/**
		 * Starts as the shared empty array, so nothing is allocated until the first write; only
		 * the first count bytes hold data.
		 */
		private byte[] buffer = EMPTY_BYTES;

		public ByteArrayBuffer() {
			
		}

		public ByteArrayBuffer(int size) {
			if (size > 0) {
				buffer = new byte[size];
			}
		}

		/**
		 * Returns the backing array itself, which can be longer than the written data, so readers
		 * must stop at the written length.
		 */
		public byte[] getBuffer() {
			return buffer;
		}

		public void trimToSize() {
			if (count == 0) {
				buffer = EMPTY_BYTES;
			} else if (buffer.length > count) {
				final byte[] newBuffer = new byte[count];
				System.arraycopy(buffer, 0, newBuffer, 0, count);
				buffer = newBuffer;
			}
			return;
		}

		@Override
		public String toString() {
			// Decodes only the written bytes, using the platform default charset.
			return new String(buffer, 0, count);
		}

		// OutputStream
		@Override
		public void write(int oneByte) {
			ensureCapacity(count + 1);
			buffer[count++] = (byte) oneByte;
			return;
		}

		@Override
		public void write(final byte[] buffer, final int offset,
				final int length) {
			if (length > 0) {
				// Example: with count 3 and a 4-byte array, writing 5 bytes needs 8, so the array
				// grows to 16 before the copy.
				ensureCapacity(count + length);
				System.arraycopy(buffer, offset, this.buffer, count, length);
				count += length;
			}
			return;
		}

		// Parcelable.

		public static final Creator CREATOR = new ByteArrayBufferCreator();

		/**
		 * Reads in the same order writeToParcel writes: the count first, then an array holding
		 * exactly count bytes, so the restored buffer has no spare room.
		 */
		public void readFromParcel(final Parcel source) {
			count = source.readInt();
			buffer = source.createByteArray();
		}

		@Override
		public void writeToParcel(final Parcel dest, final int flags) {
			dest.writeInt(count);
			dest.writeByteArray(buffer, 0, count);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		// Grows to twice the required capacity when the buffer is too small.
		private void ensureCapacity(final int capacity) {
			if (buffer.length < capacity) {
				final byte[] newBuffer = new byte[capacity << 1];
				System.arraycopy(buffer, 0, newBuffer, 0, count);
				buffer = newBuffer;
			}
			return;
		}

	}

	public static boolean isEmpty(byte[] array) {
		return array == null || array.length == 0;
	}

	public static boolean isEmpty(Collection collection) {
		return collection == null || collection.isEmpty();
	}

	/**
	 * Each int is autoboxed to an Integer, and the list is presized to the number of arguments.
	 */
	public static ArrayList toIntList(int... elements) {
		final ArrayList list = new ArrayList(elements.length);
		for (int i = 0; i < elements.length; i++) {
			list.add(elements[i]);
		}
		return list;
	}
}
