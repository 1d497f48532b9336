/*
 * Root of the statistics records. It holds the record type, timestamp, uid and version string,
 * which ObjectSerializer writes under JSON keys 0, 9, 10 and 11. Subclass constructors set the
 * type: 29 for device records and 30 for start records.
 */
package com.solletia.plugin.core.api.mapping.params;

import com.solletia.player.utils.json.JsonKey;

import java.io.Serializable;

/**
 * 统计实体参数
 */
public class StatBaseParam implements Serializable
{
	private static final long serialVersionUID = -7900704592555788667L;
	
	private int   	type;
	/**
	 * datetime is an int, so any time value callers store must fit in 32 bits.
	 */
	private int     datetime;
	private String  uid;
	private String  kbVersion;
	
	@JsonKey(name = "0")
	public int getType()
	{
		return type;
	}
	
	public void setType(int type)
	{
		this.type = type;
	}
	
	@JsonKey(name = "10")
	public String getUid()
	{
		return uid;
	}
	
	public void setUid(String uid)
	{
		this.uid = uid;
	}
	
	@JsonKey(name = "11")
	public String getKbVersion()
	{
		return kbVersion;
	}
	
	public void setKbVersion(String kbVersion)
	{
		this.kbVersion = kbVersion;
	}
	
	@JsonKey(name = "9")
	public int getDatetime()
	{
		return datetime;
	}
	
	public void setDatetime(int datetime)
	{
		this.datetime = datetime;
	}
}
