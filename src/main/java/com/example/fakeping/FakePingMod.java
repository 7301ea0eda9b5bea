/*
 * Registers four listeners on the shared event bus that drive the mod's static managers through
 * the server's life. On start the config is loaded and handed to the disconnect simulation. At the
 * END phase of each tick the chat and disconnect managers advance. A player who logs in is sent
 * the fake tab entries already on show, and on stopping all three managers are cleared. Loading
 * must come before applyConfig, because that call is given the settings load has just read.
 */
package com.example.fakeping;

import com.example.fakeping.config.FakePingConfig;
import com.example.fakeping.network.FakeChatManager;
import com.example.fakeping.network.FakeDisconnectedSimulationManager;
import com.example.fakeping.network.FakeTabManager;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.TickEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

/** The mod's start: hooks the managers to the server's events. */
@Mod("fakeping")
public final class FakePingMod {
    public FakePingMod() {
        NeoForge.EVENT_BUS.addListener((ServerStartedEvent event) -> {
            FakePingConfig.load();
            FakeDisconnectedSimulationManager.applyConfig(event.getServer(), FakePingConfig.get());
        });
        // The managers count one call a tick.
        NeoForge.EVENT_BUS.addListener((TickEvent.ServerTickEvent event) -> {
            if (event.phase == TickEvent.Phase.END) {
                FakeChatManager.tick(event.getServer());
                FakeDisconnectedSimulationManager.tick(event.getServer());
            }
        });
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent event) ->
                FakeTabManager.sendShownTo((ServerPlayer) event.getEntity()));
        NeoForge.EVENT_BUS.addListener((ServerStoppingEvent event) -> {
            FakeChatManager.shutdown();
            FakeDisconnectedSimulationManager.shutdown();
            FakeTabManager.shutdown();
        });
    }
}
