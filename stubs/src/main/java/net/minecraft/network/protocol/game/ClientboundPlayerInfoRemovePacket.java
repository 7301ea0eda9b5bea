// Stand-in for Minecraft 1.20.1.
package net.minecraft.network.protocol.game;

import java.util.List;
import java.util.UUID;
import net.minecraft.network.protocol.Packet;

/**
 * Unlike Minecraft's packet, this one has no way to be written to or read from a network buffer.
 */
public record ClientboundPlayerInfoRemovePacket(List<UUID> profileIds) implements Packet {}
