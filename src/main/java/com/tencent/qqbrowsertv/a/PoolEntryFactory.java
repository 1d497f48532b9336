/*
 * Supplies a new AppConfig.PoolEntry each time an ObjectPools pool needs one.
 */
package com.tencent.qqbrowsertv.a;

import com.tencent.qqbrowsertv.util.ObjectPools;

final class PoolEntryFactory implements ObjectPools.PoolFactory
{
	@Override
	public final Object create()
	{
		return new AppConfig.PoolEntry();
	}
}
