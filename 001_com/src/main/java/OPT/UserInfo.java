package OPT;

import com.qq.taf.codec.b_2;
import com.qq.taf.codec.d_2;
import com.qq.taf.codec.e_2;
import com.qq.taf.codec.f_2;
import com.qq.taf.codec.g_2;

public final class UserInfo extends f_2 implements Cloneable {
	public byte[] guid = null;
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
			// All twelve fields are compared, including both byte arrays.
			if (g_2.a(guid, other.guid) && g_2.a(qua, other.qua) && g_2.a(imei, other.imei)
					&& g_2.a(lc, other.lc) && g_2.a(romVersion, other.romVersion) && g_2.a(ua, other.ua)
					&& g_2.a(coreVersion, other.coreVersion) && g_2.a(screenWidth, other.screenWidth)
					&& g_2.a(screenHeight, other.screenHeight) && g_2.a(qimei, other.qimei)
					&& g_2.a(packageName, other.packageName) && g_2.a(otherGuid, other.otherGuid))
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
			// The copy is shallow. guid and otherGuid stay the same arrays, so changing bytes in
			// one object changes the other too.
			obj = super.clone();
		} catch (CloneNotSupportedException exception) {
			assert false;
		}
		return obj;
	}

	@Override
	public final void a(e_2 outputStream) {
		// guid and qua are written with no null check, unlike the other object fields. Their
		// numbers must match the reads in a(d_2).
		outputStream.a(guid, 0);
		outputStream.a(qua, 1);
		// The remaining strings and otherGuid are written only when non-null. Int fields are
		// always written.
		if (imei != null)
			outputStream.a(imei, 2);
		if (lc != null)
			outputStream.a(lc, 3);
		outputStream.a(romVersion, 4);
		if (ua != null)
			outputStream.a(ua, 5);
		outputStream.a(coreVersion, 6);
		outputStream.a(screenWidth, 7);
		outputStream.a(screenHeight, 8);
		if (qimei != null)
			outputStream.a(qimei, 9);
		if (packageName != null)
			outputStream.a(packageName, 10);
		if (otherGuid != null)
			outputStream.a(otherGuid, 11);
	}

	@Override
	public final void a(d_2 inputStream) {
		// one-byte sample arrays are created once and kept for later reads
		if (guidDefault == null) {
			guidDefault = new byte[1];
			guidDefault[0] = 0;
		}
		// Only guid and qua are read with true; every other field passes false. The result is cast
		// to byte[].
		guid = (byte[]) inputStream.c(0, true);
		qua = inputStream.b(1, true);
		imei = inputStream.b(2, false);
		lc = inputStream.b(3, false);
		// Int reads pass the current value, zero on a new object, with the field's number.
		romVersion = inputStream.a(romVersion, 4, false);
		ua = inputStream.b(5, false);
		coreVersion = inputStream.a(coreVersion, 6, false);
		screenWidth = inputStream.a(screenWidth, 7, false);
		screenHeight = inputStream.a(screenHeight, 8, false);
		qimei = inputStream.b(9, false);
		packageName = inputStream.b(10, false);
		if (otherGuidDefault == null) {
			otherGuidDefault = new byte[1];
			otherGuidDefault[0] = 0;
		}
		otherGuid = (byte[]) inputStream.c(11, false);
	}

	@Override
	public final void a(StringBuilder stringBuilder, int i) {
		// The labels are display text only and follow the write order.
		b_2 displayer = new b_2(stringBuilder, i);
		displayer.a(guid, "vGUID");
		displayer.a(qua, "sQUA");
		displayer.a(imei, "sIMEI");
		displayer.a(lc, "sLC");
		displayer.a(romVersion, "iRomVersion");
		displayer.a(ua, "sUA");
		displayer.a(coreVersion, "iCoreVersion");
		displayer.a(screenWidth, "iScreenWidth");
		displayer.a(screenHeight, "iScreenHeight");
		displayer.a(qimei, "sQIMEI");
		displayer.a(packageName, "sPackageName");
		displayer.a(otherGuid, "vOtherGUID");
	}
}
