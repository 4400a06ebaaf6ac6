/*
 * Holds one leaderboard name; getLeaderboards sends each name, in order, in its request's boards
 * array.
 */
package com.calvotor.sdk.agent.leaderboard;

/**
 * Names one leaderboard to read.
 */
public class SGLBCriteria {
    private final String leaderboardName;

    public SGLBCriteria(String leaderboardName) {
        this.leaderboardName = leaderboardName;
    }

    public String getLeaderboardName() {
        return leaderboardName;
    }
}
