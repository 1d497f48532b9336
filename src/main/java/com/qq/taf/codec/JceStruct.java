/*
 * Base for structs that serialize themselves: subclasses write their fields to a JceOutputStream
 * and read them back from a JceInputStream. encode and toString delegate to writeTo and display.
 */
package com.qq.taf.codec;

import java.io.Serializable;

/**
 * JceStruct基类<br>
 * 使用说明：<br>
 * 创建一个子类，需要实现writeTo、readFrom、display函数<br>
 */
public abstract class JceStruct implements Serializable{

	public abstract void writeTo(JceOutputStream os);
	
	public abstract void readFrom(JceInputStream is);

	/**
	 * 将格式化内容追加到sb，供toString使用
	 * 
	 * @param sb
	 *            : StringBuilder
	 * @param level
	 *            : 整型，toString传入0
	 */
	public abstract void display(StringBuilder sb, int level);

	/**
	 * 按UTF-8编码成字节数组
	 */
	public byte[] encode() {
		JceOutputStream os = new JceOutputStream();
		writeTo(os);
		return os.toByteArray();
	}

	/**
	 * 返回JceStruct格式化的字符串，便于打印调试
	 */
	public String toString(){
		StringBuilder sb = new StringBuilder();
		display(sb, 0);
		return sb.toString();
	}
}
