package com.solletia.player.core.player;

/**
 * Receives the P2P player's events (for example 28, the P2P service is ready).
 */
public interface ICallBackForP2P {

    public void onP2PEvent(int eventId, int extra);
}
