package com.peltetix.minecartspeed.client;

import net.fabricmc.api.ClientModInitializer;

/**
 * Minecart Speed — client-side entry point.
 *
 * <p>The mod is server-authoritative; nothing is set up on the client.
 */
public class MinecartSpeedClient implements ClientModInitializer {

    /**
     * Left empty: boosts and config are handled on the server only.
     */
    @Override
    public void onInitializeClient() {
    }
}
