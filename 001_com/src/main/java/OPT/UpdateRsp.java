package OPT;

import com.qq.taf.codec.b_2;
import com.qq.taf.codec.d_2;
import com.qq.taf.codec.e_2;
import com.qq.taf.codec.f_2;
import com.qq.taf.codec.g_2;

public final class UpdateRsp extends f_2 implements Cloneable {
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
			UpdateRsp other = (UpdateRsp) obj;
			// Equal only when all fourteen fields match, ints and strings alike.
			if (g_2.a(dataType, other.dataType) && g_2.a(status, other.status) && g_2.a(url, other.url)
					&& g_2.a(text, other.text) && g_2.a(mark, other.mark) && g_2.a(fileSize, other.fileSize)
					&& g_2.a(releaseTime, other.releaseTime) && g_2.a(title, other.title)
					&& g_2.a(maxRomVersion, other.maxRomVersion) && g_2.a(minRomVersion, other.minRomVersion)
					&& g_2.a(coreVersion, other.coreVersion) && g_2.a(md5, other.md5)
					&& g_2.a(packageType, other.packageType) && g_2.a(version, other.version))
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
			// The copy is shallow, so its strings are the same objects as the original's.
			obj = super.clone();
		} catch (CloneNotSupportedException exception) {
			assert false;
		}
		return obj;
	}

	@Override
	public final void a(e_2 outputStream) {
		outputStream.a(dataType, 0);
		outputStream.a(status, 1);
		// Strings are written only when non-null, so a null field is left out of the output. Int
		// fields are always written.
		if (url != null)
			outputStream.a(url, 2);
		if (text != null)
			outputStream.a(text, 3);
		if (mark != null)
			outputStream.a(mark, 4);
		if (fileSize != null)
			outputStream.a(fileSize, 5);
		if (releaseTime != null)
			outputStream.a(releaseTime, 6);
		if (title != null)
			outputStream.a(title, 7);
		outputStream.a(maxRomVersion, 9);
		outputStream.a(minRomVersion, 10);
		outputStream.a(coreVersion, 11);
		if (md5 != null)
			outputStream.a(md5, 12);
		outputStream.a(packageType, 13);
		outputStream.a(version, 14);
	}

	@Override
	public final void a(d_2 inputStream) {
		// Every read here passes false. Int reads also pass the field's current value, which is
		// zero on a new object.
		dataType = inputStream.a(dataType, 0, false);
		status = inputStream.a(status, 1, false);
		url = inputStream.b(2, false);
		text = inputStream.b(3, false);
		mark = inputStream.b(4, false);
		fileSize = inputStream.b(5, false);
		releaseTime = inputStream.b(6, false);
		title = inputStream.b(7, false);
		maxRomVersion = inputStream.a(maxRomVersion, 9, false);
		minRomVersion = inputStream.a(minRomVersion, 10, false);
		coreVersion = inputStream.a(coreVersion, 11, false);
		md5 = inputStream.b(12, false);
		packageType = inputStream.a(packageType, 13, false);
		version = inputStream.a(version, 14, false);
	}

	@Override
	public final void a(StringBuilder stringBuilder, int i) {
		// The labels are display text only, listed in the same order as the writes.
		b_2 jceDisplayer = new b_2(stringBuilder, i);
		jceDisplayer.a(dataType, "iDataType");
		jceDisplayer.a(status, "iStatus");
		jceDisplayer.a(url, "sURL");
		jceDisplayer.a(text, "sText");
		jceDisplayer.a(mark, "sMark");
		jceDisplayer.a(fileSize, "sFileSize");
		jceDisplayer.a(releaseTime, "sReleaseTime");
		jceDisplayer.a(title, "sTitle");
		jceDisplayer.a(maxRomVersion, "iMaxRomVersion");
		jceDisplayer.a(minRomVersion, "iMinRomVersion");
		jceDisplayer.a(coreVersion, "iCoreVersion");
		jceDisplayer.a(md5, "sMd5");
		jceDisplayer.a(packageType, "ePackageType");
		jceDisplayer.a(version, "iVersion");
	}
}
