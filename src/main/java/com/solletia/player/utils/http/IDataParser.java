/*
 * Turns a server's reply text into a result object whose type is chosen by the implementer.
 */
package com.solletia.player.utils.http;

/**
 * 服务端返回文本的解析器
 */
public interface IDataParser {
	Object parseData(String str);
}
