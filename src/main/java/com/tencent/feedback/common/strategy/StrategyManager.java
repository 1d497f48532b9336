package com.tencent.feedback.common.strategy;

import android.content.Context;

import com.tencent.feedback.common.storage.RecordDao;

/**
 * Tells whether the server's strategy may be used and whether one has been stored.
 */
public final class StrategyManager {

    private static StrategyManager instance = null;

    private final Context context;

    private final CommonStrategy commonStrategy = new CommonStrategy();

    private StrategyManager(Context context) {
        this.context = context;
    }

    public static synchronized StrategyManager getInstance(Context context) {
        if (instance == null || instance.context != context) {
            instance = new StrategyManager(context);
        }
        return instance;
    }

    public CommonStrategy getCommonStrategy() {
        return commonStrategy;
    }

    /**
     * True once a strategy reply of the ua module (command 301) has been stored.
     */
    public boolean isStrategyUpdated() {
        return RecordDao.loadStrategy(context, 301) != null;
    }

    public static final class CommonStrategy {

        /**
         * A strategy the server sends is always taken; until one comes the local one is used.
         */
        public boolean isServerStrategyValid() {
            return true;
        }
    }
}
