// Stand-in for Minecraft 1.20.1.
package net.minecraft.server.network;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final Map<UUID, String> tabList = new LinkedHashMap<>();
    private final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    /**
     * Minecraft writes the packet to the client's connection. Here an update or remove packet is
     * applied to tabList, a map of id to name that models the client's tab list. Every update
     * entry is added whatever its actions, other packet types change nothing, and each call prints
     * the list.
     */
    public void m_9829_(Packet packet) {
        if (packet instanceof ClientboundPlayerInfoUpdatePacket update) {
            update.entries().forEach(profile -> tabList.put(profile.getId(), profile.getName()));
        } else if (packet instanceof ClientboundPlayerInfoRemovePacket remove) {
            remove.profileIds().forEach(tabList::remove);
        }
        System.out.println("[" + player.m_36316_().getName() + "'s tab list] " + tabList.values());
    }
}
