package com.calvotor.sdk.agent.listener;

/**
 * Hears the answers to the configuration download.
 */
public interface SGConfigurationListener extends SGResponseListener {
}
