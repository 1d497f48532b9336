/*
 * Envelope that sends statistics as one string. The content goes out under the JSON key static,
 * next to crc and key. encrypt is fixed at 1 because it has no setter. toString prints the
 * content, key and crc.
 */
package com.solletia.plugin.core.api.mapping.params;

import com.solletia.player.utils.json.JsonKey;

import java.io.Serializable;

/**
 * 统计发送实体参数
 */
public class StatEncryptSendParam implements Serializable
{
	private static final long serialVersionUID = 2701252022642609424L;
	
	private int  encrypt = 1;
	private long crc;
	private int  key;
	private String staticStr;
	
	@JsonKey(name="encrypt")
	public int getEncrypt()
	{
		return encrypt;
	}
	
	@JsonKey(name="crc")
	public long getCrc()
	{
		return crc;
	}
	
	public void setCrc(long crc)
	{
		this.crc = crc;
	}
	
	@JsonKey(name="key")
	public int getKey()
	{
		return key;
	}
	
	public void setKey(int key)
	{
		this.key = key;
	}
	
	@JsonKey(name="static")
	public String getContent()
	{
		return staticStr;
	}
	
	public void setContent(String content)
	{
		this.staticStr = content;
	}
	
	@Override
	public String toString()
	{
		return "Content : "+this.staticStr+" key : "+this.key+" crc : "+this.crc;
	}
}
