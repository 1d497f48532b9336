package com.tencent.feedback.common.strategy;

/**
 * A strategy reply as stored: its command id and its raw body.
 */
public final class StrategyRecord {

    public int type;

    public byte[] data;
}
