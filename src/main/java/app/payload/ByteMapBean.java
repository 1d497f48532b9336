/*
 * Wraps one map with Integer keys and byte-array values, written and read as required tag 0 of a
 * JCE stream.
 */
package app.payload;

import com.qq.taf.codec.JceInputStream;
import com.qq.taf.codec.JceOutputStream;
import com.qq.taf.codec.JceStruct;
import java.util.HashMap;
import java.util.Map;

public final class ByteMapBean extends JceStruct implements Cloneable {
	public Map entries = null;

	private static volatile Map defaultValues;

	@Override
	public final void writeTo(JceOutputStream writer) {
		writer.write(entries, 0);
	}

	@Override
	public final void readFrom(JceInputStream reader) {
		// sample entry that gives the reader the key and value types of the map
		if (ByteMapBean.defaultValues == null) {
			// The sample map's entry, Integer 0 mapped to a one-byte array, tells reader.read
			// which key and value types to decode.
			Map sample = new HashMap();
			Integer key = Integer.valueOf(0);
			byte[] b1 = new byte[1];
			b1[0] = 0;
			sample.put(key, b1);
			ByteMapBean.defaultValues = sample;
		}
		// Tag 0 is required here, to match writeTo, which always writes the map.
		entries = (Map)reader.read(ByteMapBean.defaultValues, 0, true);
	}

	@Override
	public final void display(StringBuilder sb, int level) {
	}
}
