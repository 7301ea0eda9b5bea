// Stand-in for Minecraft 1.20.1.
// Its main method is the host: it loads the mod named on the command line, starts, then reads
// console lines: "join NAME", "tick N", "stop".
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.UUID;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.TickEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

public class MinecraftServer {
    private final PlayerList playerList = new PlayerList();
    private final ServerLevel overworld = new ServerLevel();
    private int tickCount;

    public PlayerList m_6846_() {
        return playerList;
    }

    public int m_129921_() {
        return tickCount;
    }

    public ServerLevel m_129783_() {
        return overworld;
    }

    /**
     * Only posts ServerStartedEvent; Minecraft loads its worlds first and then runs its own tick
     * loop, while here ticks happen only when tick is called.
     */
    public void start() {
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    /**
     * Minecraft has no such method, and its player list also broadcasts a joined message and sends
     * tab entries for real players; neither happens here, so tab lists hold only the mod's
     * entries.
     */
    public ServerPlayer join(String name) {
        ServerPlayer player = new ServerPlayer(this, overworld, new GameProfile(UUID.randomUUID(), name));
        playerList.m_11314_().add(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /**
     * Runs the requested ticks at once rather than on Minecraft's timed loop of 20 a second. Each
     * tick posts START, advances the counter and then posts END, so END listeners already see the
     * new count.
     */
    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            NeoForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
            tickCount++;
            NeoForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
        }
    }

    /**
     * Only posts ServerStoppingEvent: players stay in the list and the server can be started
     * again.
     */
    public void stop() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
    }

    /**
     * Minecraft starts from a separate main class. This one first builds the class named by the
     * first argument through its no-argument constructor, so the mod's listeners are in place for
     * the start event.
     */
    public static void main(String[] args) throws Exception {
        Class.forName(args[0]).getConstructor().newInstance();
        MinecraftServer server = new MinecraftServer();
        server.start();
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        // Reading ends at end of input or at a line that is exactly stop, and blank lines and
        // unknown commands are ignored.
        for (String line; (line = console.readLine()) != null && !line.equals("stop"); ) {
            String[] words = line.trim().split("\\s+");
            if (words[0].equals("join")) {
                server.join(words[1]);
            } else if (words[0].equals("tick")) {
                server.tick(Integer.parseInt(words[1]));
            }
        }
        server.stop();
    }
}
