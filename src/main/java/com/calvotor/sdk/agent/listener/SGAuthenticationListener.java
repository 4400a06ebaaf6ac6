package com.calvotor.sdk.agent.listener;

/**
 * Hears the answers to account requests (register, login, password, verification, profile, first-seen date, Facebook login to the game server).
 */
public interface SGAuthenticationListener extends SGResponseListener {
}
