package com.calvotor.sdk.agent.listener;

/**
 * Hears the answers to the reward offers.
 */
public interface SGFlurryClipsRewardsListener extends SGResponseListener {
}
