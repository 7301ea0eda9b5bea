package com.example.fakeping.network;

import com.example.fakeping.config.FakePingConfig;
import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Shows fake names in every player's tab list. shown maps each name on display to the fake player
 * whose entry stands for it.
 */
public final class FakeTabManager {
    private static final Map<String, ServerPlayer> shown = new LinkedHashMap<>();

    private FakeTabManager() {}

    public static void applyVisibleNames(MinecraftServer server, List<String> names) {
        FakePingConfig.Config config = FakePingConfig.get();
        // An empty list means no simulation filters the names: every configured one shows while
        // the mod and the tab list are enabled, none otherwise.
        List<String> visible = names.isEmpty() && config.enabled && config.tabList.enabled
                ? FakeDisconnectedSimulationManager.getVisibleNames(config.tabList.names)
                : names;

        List<UUID> removed = new ArrayList<>();
        for (String name : List.copyOf(shown.keySet())) {
            if (!visible.contains(name)) {
                removed.add(shown.remove(name).m_36316_().getId());
            }
        }

        List<ServerPlayer> added = new ArrayList<>();
        for (String name : visible) {
            if (!shown.containsKey(name)) {
                // The offline-mode UUID, the one a server without sign-in gives this name.
                UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
                ServerPlayer player = new ServerPlayer(server, server.m_129783_(), new GameProfile(id, name));
                shown.put(name, player);
                added.add(player);
            }
        }

        if (!removed.isEmpty()) {
            server.m_6846_().m_11268_(new ClientboundPlayerInfoRemovePacket(removed));
        }
        if (!added.isEmpty()) {
            server.m_6846_().m_11268_(ClientboundPlayerInfoUpdatePacket.m_247122_(added));
        }
    }

    public static void sendShownTo(ServerPlayer player) {
        if (!shown.isEmpty()) {
            player.f_8906_.m_9829_(ClientboundPlayerInfoUpdatePacket.m_247122_(shown.values()));
        }
    }

    public static void shutdown() {
        shown.clear();
    }
}
