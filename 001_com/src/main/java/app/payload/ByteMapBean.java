package app.payload;

import com.tencent.feedback.c.a_2;
import com.tencent.feedback.c.b_2;
import com.tencent.feedback.c.c_2;
import java.util.HashMap;
import java.util.Map;

public final class ByteMapBean extends c_2 implements Cloneable {
	public Map entries = null;

	private static Map defaultValues;

	@Override
	public final void a(b_2 writer) {
		// The map is written under number 0, the same number the read below uses.
		writer.a(entries, 0);
	}

	@Override
	public final void a(a_2 reader) {
		// sample entry that gives the reader the key and value types of the map
		if (ByteMapBean.defaultValues == null) {
			ByteMapBean.defaultValues = new HashMap();
			Integer key = Integer.valueOf(0);
			byte[] b1 = new byte[1];
			b1[0] = 0;
			ByteMapBean.defaultValues.put(key, b1);
		}
		// The stored sample map is kept for later reads, and the result is cast to Map.
		entries = (Map)reader.a(ByteMapBean.defaultValues, 0, true);
	}
}
