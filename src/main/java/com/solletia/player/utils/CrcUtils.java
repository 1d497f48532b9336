package com.solletia.player.utils;

import com.solletia.player.utils.json.ObjectSerializer;

import java.util.zip.CRC32;

/**
 * 统计参数校验码
 */
public final class CrcUtils {

	/**
	 * CRC32 of the parameter's JSON form (UTF-8). 0 when the parameter cannot be serialized.
	 */
	public static long calculateCrc(Object param) {
		String json = ObjectSerializer.toJson(param);
		if (json == null) {
			return 0;
		}
		CRC32 crc = new CRC32();
		try {
			crc.update(json.getBytes("UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			return 0;
		}
		return crc.getValue();
	}
}
