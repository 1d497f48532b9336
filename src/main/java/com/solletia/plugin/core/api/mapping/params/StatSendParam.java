/*
 * Envelope that carries crc, key and a list of statistics records, with the list written under the
 * JSON key static. The getter and setter use a raw List, so the compiler does not check that the
 * elements are StatBaseParam.
 */
package com.solletia.plugin.core.api.mapping.params;

import com.solletia.player.utils.json.JsonKey;

import java.io.Serializable;
import java.util.List;

/**
 * 统计发送实体参数
 */
public class StatSendParam implements Serializable
{
	private static final long serialVersionUID = -8339810209476482381L;
	
	private long crc;
	private int  key;
	private List<StatBaseParam> paramList;
	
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
	public List getParamList()
	{
		return paramList;
	}
	
	public void setParamList(List paramList)
	{
		this.paramList = paramList;
	}
}
