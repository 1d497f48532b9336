/*
 * UpdateRsp is a Jce record carrying the values of an update response: an update's status,
 * download address, text, size, release time, ROM version limits, checksum and version numbers.
 * writeTo serializes each field under a fixed number, and readFrom fills the fields back from the
 * same numbers, so the two must stay in step. equals compares every field, clone gives a shallow
 * copy, and display prints the fields with labels through JceDisplayer.
 */
package OPT;

import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;
import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceUtil;

public final class UpdateRsp extends JceStruct implements Cloneable {
	public int dataType = 0;
	public int status = 0;
	public String url = "";
	public String text = "";
	public String mark = "";
	public String fileSize = "";
	public String releaseTime = "";
	public String title = "";
	public int maxRomVersion = 0;
	public int minRomVersion = 0;
	public int coreVersion = 0;
	public String md5 = "";
	public int packageType = 0;
	public int version = 0;

	@Override
	public final boolean equals(Object obj) {
		boolean equal = false;
		if (obj != null) {
			// Callers must pass an UpdateRsp, because any other non-null type ends in a
			// ClassCastException here instead of a false result.
			UpdateRsp other = (UpdateRsp) obj;
			// Equal only when all fourteen fields match, ints and strings alike.
			if (JceUtil.equals(dataType, other.dataType) && JceUtil.equals(status, other.status) && JceUtil.equals(url, other.url)
					&& JceUtil.equals(text, other.text) && JceUtil.equals(mark, other.mark) && JceUtil.equals(fileSize, other.fileSize)
					&& JceUtil.equals(releaseTime, other.releaseTime) && JceUtil.equals(title, other.title)
					&& JceUtil.equals(maxRomVersion, other.maxRomVersion) && JceUtil.equals(minRomVersion, other.minRomVersion)
					&& JceUtil.equals(coreVersion, other.coreVersion) && JceUtil.equals(md5, other.md5)
					&& JceUtil.equals(packageType, other.packageType) && JceUtil.equals(version, other.version))
				equal = true;
		}
		return equal;
	}

	@Override
	public final int hashCode() {
		try {
			// Every call prints a stack trace and returns 0, so all instances share one hash value
			// in hash-based collections.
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
			// The copy is shallow, so its strings are the same objects as the original's.
			obj = super.clone();
		} catch (CloneNotSupportedException exception) {
			// UpdateRsp implements Cloneable, so super.clone does not throw here; were this branch
			// reached with assertions off, the method would return null.
			assert false;
		}
		return obj;
	}

	@Override
	public final void writeTo(JceOutputStream outputStream) {
		// Numbers run 0 to 7 and then 9 to 14, and both methods leave number 8 unused, so a new
		// field must take a number neither method already uses.
		outputStream.write(dataType, 0);
		outputStream.write(status, 1);
		// Strings are written only when non-null, so a null field is left out of the output. Int
		// fields are always written.
		if (url != null)
			outputStream.write(url, 2);
		if (text != null)
			outputStream.write(text, 3);
		if (mark != null)
			outputStream.write(mark, 4);
		if (fileSize != null)
			outputStream.write(fileSize, 5);
		if (releaseTime != null)
			outputStream.write(releaseTime, 6);
		if (title != null)
			outputStream.write(title, 7);
		// The jump from 7 to 9 also appears in readFrom; renumbering either side alone would pair
		// values with the wrong fields.
		outputStream.write(maxRomVersion, 9);
		outputStream.write(minRomVersion, 10);
		outputStream.write(coreVersion, 11);
		if (md5 != null)
			outputStream.write(md5, 12);
		outputStream.write(packageType, 13);
		outputStream.write(version, 14);
	}

	@Override
	public final void readFrom(JceInputStream inputStream) {
		// Every read here passes false. Int reads also pass the field's current value, which is
		// zero on a new object.
		dataType = inputStream.read(dataType, 0, false);
		status = inputStream.read(status, 1, false);
		// Each string field gets whatever readString returns for its number, so the "" default set
		// at declaration is replaced on every read.
		url = inputStream.readString(2, false);
		text = inputStream.readString(3, false);
		mark = inputStream.readString(4, false);
		fileSize = inputStream.readString(5, false);
		releaseTime = inputStream.readString(6, false);
		title = inputStream.readString(7, false);
		maxRomVersion = inputStream.read(maxRomVersion, 9, false);
		minRomVersion = inputStream.read(minRomVersion, 10, false);
		coreVersion = inputStream.read(coreVersion, 11, false);
		md5 = inputStream.readString(12, false);
		packageType = inputStream.read(packageType, 13, false);
		version = inputStream.read(version, 14, false);
	}

	@Override
	public final void display(StringBuilder stringBuilder, int i) {
		// The labels are display text only, listed in the same order as the writes.
		JceDisplayer jceDisplayer = new JceDisplayer(stringBuilder, i);
		jceDisplayer.display(dataType, "iDataType");
		jceDisplayer.display(status, "iStatus");
		jceDisplayer.display(url, "sURL");
		jceDisplayer.display(text, "sText");
		jceDisplayer.display(mark, "sMark");
		jceDisplayer.display(fileSize, "sFileSize");
		jceDisplayer.display(releaseTime, "sReleaseTime");
		jceDisplayer.display(title, "sTitle");
		jceDisplayer.display(maxRomVersion, "iMaxRomVersion");
		jceDisplayer.display(minRomVersion, "iMinRomVersion");
		jceDisplayer.display(coreVersion, "iCoreVersion");
		jceDisplayer.display(md5, "sMd5");
		jceDisplayer.display(packageType, "ePackageType");
		jceDisplayer.display(version, "iVersion");
	}
}
