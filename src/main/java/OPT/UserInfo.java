/*
 * Holds one client's device and app details and moves them to and from a tagged JCE byte stream.
 * writeTo puts each field under a fixed tag from 0 to 11, and readFrom reads them back under the
 * same tags, so the two methods must change together. Tags 0 and 1 are always written and read as
 * required. The other tags are optional: ints are always written, while strings and otherGuid are
 * written only when non-null. display prints every field with a label, and equals compares every
 * field.
 */
package OPT;

import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;
import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceUtil;

public final class UserInfo extends JceStruct implements Cloneable {
	public byte[] guid = null;
	/**
	 * Strings start as "" rather than null, so a new object writes tags 1, 2, 3, 5, 9 and 10 as
	 * empty strings instead of leaving them out.
	 */
	public String qua = "";
	public String imei = "";
	public String lc = "";
	public int romVersion = 0;
	public String ua = "";
	public int coreVersion = 0;
	public int screenWidth = 0;
	public int screenHeight = 0;
	public String qimei = "";
	public String packageName = "";
	public byte[] otherGuid = null;

	static byte[] guidDefault;
	static byte[] otherGuidDefault;

	public final byte[] getGuid() {
		return guid;
	}

	public final String getQua() {
		return qua;
	}

	public final String getLc() {
		return lc;
	}

	public final String getQimei() {
		return qimei;
	}

	@Override
	public final boolean equals(Object obj) {
		boolean equal = false;
		if (obj != null) {
			UserInfo other = (UserInfo) obj;
			// All twelve fields, byte arrays and strings included, go through JceUtil.equals, and
			// every one must match for true.
			if (JceUtil.equals(guid, other.guid) && JceUtil.equals(qua, other.qua) && JceUtil.equals(imei, other.imei)
					&& JceUtil.equals(lc, other.lc) && JceUtil.equals(romVersion, other.romVersion) && JceUtil.equals(ua, other.ua)
					&& JceUtil.equals(coreVersion, other.coreVersion) && JceUtil.equals(screenWidth, other.screenWidth)
					&& JceUtil.equals(screenHeight, other.screenHeight) && JceUtil.equals(qimei, other.qimei)
					&& JceUtil.equals(packageName, other.packageName) && JceUtil.equals(otherGuid, other.otherGuid))
				equal = true;
		}
		return equal;
	}

	@Override
	public final int hashCode() {
		try {
			throw new Exception("Need define key first!");
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return 0;
	}

	@Override
	public final Object clone() {
		Object obj = null;
		try {
			obj = super.clone();
		} catch (CloneNotSupportedException exception) {
			assert false;
		}
		return obj;
	}

	@Override
	public final void writeTo(JceOutputStream outputStream) {
		// guid and qua are written with no null check, unlike the other object fields. Their
		// numbers must match the reads in readFrom.
		outputStream.write(guid, 0);
		outputStream.write(qua, 1);
		// A null imei leaves tag 2 out of the stream, and readFrom reads tag 2 as optional, so a
		// stream without it still reads.
		if (imei != null)
			outputStream.write(imei, 2);
		if (lc != null)
			outputStream.write(lc, 3);
		// Int fields have no null state, so they are always written, even when 0.
		outputStream.write(romVersion, 4);
		if (ua != null)
			outputStream.write(ua, 5);
		outputStream.write(coreVersion, 6);
		outputStream.write(screenWidth, 7);
		outputStream.write(screenHeight, 8);
		if (qimei != null)
			outputStream.write(qimei, 9);
		if (packageName != null)
			outputStream.write(packageName, 10);
		if (otherGuid != null)
			outputStream.write(otherGuid, 11);
	}

	@Override
	public final void readFrom(JceInputStream inputStream) {
		// one-byte sample arrays are created once and kept for later reads
		if (guidDefault == null) {
			guidDefault = new byte[1];
			guidDefault[0] = 0;
		}
		// Passing true marks tags 0 and 1 as required, which matches writeTo writing them without
		// a check.
		guid = inputStream.readBytes(0, true);
		qua = inputStream.readString(1, true);
		imei = inputStream.readString(2, false);
		lc = inputStream.readString(3, false);
		// The current value is passed as the default, so a stream without tag 4 leaves romVersion
		// unchanged, for example 0 on a new object. The same holds for tags 6 to 8.
		romVersion = inputStream.read(romVersion, 4, false);
		ua = inputStream.readString(5, false);
		coreVersion = inputStream.read(coreVersion, 6, false);
		screenWidth = inputStream.read(screenWidth, 7, false);
		screenHeight = inputStream.read(screenHeight, 8, false);
		qimei = inputStream.readString(9, false);
		packageName = inputStream.readString(10, false);
		if (otherGuidDefault == null) {
			otherGuidDefault = new byte[1];
			otherGuidDefault[0] = 0;
		}
		otherGuid = inputStream.readBytes(11, false);
	}

	@Override
	public final void display(StringBuilder stringBuilder, int i) {
		JceDisplayer displayer = new JceDisplayer(stringBuilder, i);
		// Labels follow tag order from 0 to 11 and differ from the field names, for example guid
		// prints as vGUID.
		displayer.display(guid, "vGUID");
		displayer.display(qua, "sQUA");
		displayer.display(imei, "sIMEI");
		displayer.display(lc, "sLC");
		displayer.display(romVersion, "iRomVersion");
		displayer.display(ua, "sUA");
		displayer.display(coreVersion, "iCoreVersion");
		displayer.display(screenWidth, "iScreenWidth");
		displayer.display(screenHeight, "iScreenHeight");
		displayer.display(qimei, "sQIMEI");
		displayer.display(packageName, "sPackageName");
		displayer.display(otherGuid, "vOtherGUID");
	}
}
