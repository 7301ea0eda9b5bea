// Stand-in for Minecraft 1.20.1.
package net.minecraft.network.protocol.game;

import com.mojang.authlib.GameProfile;
import java.util.Collection;
import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public record ClientboundPlayerInfoUpdatePacket(List<GameProfile> entries) implements Packet {
    /**
     * Minecraft's packet also carries the actions and each entry's latency, game mode and listed
     * flag, whereas this stub keeps only the profiles.
     */
    public static ClientboundPlayerInfoUpdatePacket m_247122_(Collection<ServerPlayer> players) {
        return new ClientboundPlayerInfoUpdatePacket(players.stream().map(ServerPlayer::m_36316_).toList());
    }
}
