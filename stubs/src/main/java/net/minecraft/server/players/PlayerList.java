// Stand-in for Minecraft 1.20.1.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();
    /**
     * Only this stub has this list, which holds each system message's text in order for the tests
     * to read.
     */
    public final List<String> broadcast = new ArrayList<>();

    public List<ServerPlayer> m_11314_() {
        return players;
    }

    /**
     * Records and prints the text instead of sending it to each player as Minecraft does, and
     * overlay is ignored.
     */
    public void m_240416_(Component message, boolean overlay) {
        broadcast.add(message.getString());
        System.out.println("[Server] " + message.getString());
    }

    public void m_11268_(Packet packet) {
        players.forEach(player -> player.f_8906_.m_9829_(packet));
    }
}
