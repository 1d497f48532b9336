/*
 * Common base for the table classes, adding nothing beyond BaseColumns.
 */
package com.tencent.qqbrowsertv.provider;

import android.provider.BaseColumns;

public interface ProviderColumns extends BaseColumns {
}
