package com.calvotor.sdk.agent.listener;

/**
 * Hears the answers to scores, leaderboards and pictures.
 */
public interface SGLeaderboardListener extends SGResponseListener {
}
