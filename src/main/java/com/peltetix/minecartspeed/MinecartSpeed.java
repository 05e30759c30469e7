/*
 * Loads the JSON config at startup and publishes it through a static accessor that the boost logic
 * and minecart mixin read on each tick. A registered operator-only command, /minecartspeed reload,
 * swaps in a freshly loaded config without a restart and reports the new boost speed.
 */
package com.peltetix.minecartspeed;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.permissions.Permission;
import net.minecraft.server.permissions.PermissionLevel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Minecart Speed — server-side entry point.
 *
 * <p>The actual speed boost lives in {@code mixin.AbstractMinecartEntityMixin},
 * which hooks per-tick minecart movement. This class wires up the JSON config
 * and the operator command.
 */
public class MinecartSpeed implements ModInitializer {

    public static final String MOD_ID = "minecart-speed";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Gamemaster command level, so only operators pass the command's requires check.
     */
    private static final Permission OP_PERMISSION = new Permission.HasCommandLevel(PermissionLevel.GAMEMASTERS);

    /**
     * Volatile so a reload on the command thread is seen by ticking code; a reload replaces the
     * whole object rather than editing its fields.
     */
    private static volatile MinecartSpeedConfig CONFIG;

    /** Live config. Reloaded by {@code /minecartspeed reload}. */
    public static MinecartSpeedConfig config() {
        // Null until onInitialize runs, which is why callers check for null.
        return CONFIG;
    }

    @Override
    public void onInitialize() {
        CONFIG = MinecartSpeedConfig.loadOrCreate();
        LOGGER.info("Minecart Speed loaded — boost {} blocks/sec, triggers: {}",
                CONFIG.boostSpeed, CONFIG.triggerBlocks);

        CommandRegistrationCallback.EVENT.register((dispatcher, buildContext, environment) ->
                dispatcher.register(Commands.literal("minecartspeed")
                        .requires(source -> source.permissions().hasPermission(OP_PERMISSION))
                        .then(Commands.literal("reload")
                                .executes(ctx -> {
                                    // On a read or parse error this yields defaults rather than
                                    // keeping the previous config.
                                    CONFIG = MinecartSpeedConfig.loadOrCreate();
                                    ctx.getSource().sendSuccess(
                                            () -> Component.literal("Minecart Speed config reloaded (" +
                                                    CONFIG.boostSpeed + " blocks/sec)"),
                                            true);
                                    // Brigadier treats a positive return as success.
                                    return 1;
                                }))
                )
        );
    }
}
