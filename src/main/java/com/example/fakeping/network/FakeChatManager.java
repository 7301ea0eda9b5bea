/*
 * Posts chat lines under made-up names, either on a fixed schedule or on demand. tick counts
 * server ticks in a shared static counter. Once the configured interval has elapsed it calls
 * sendRandomNow, which takes a random name from resolveNames and a random configured message and
 * hands both to sendManual. sendManual refuses any name that equals a connected player's name
 * ignoring case, so a real player's name is not used. Every path returns false rather than sending
 * when the config or the input rules the line out.
 */
package com.example.fakeping.network;

import com.example.fakeping.config.FakePingConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class FakeChatManager {
    /**
     * Ticks counted since the last send; reset to zero whenever the feature is off, after each
     * send attempt and on shutdown.
     */
    private static long ticks;

    private FakeChatManager() {}

    public static void tick(MinecraftServer server) {
        FakePingConfig.Config root = FakePingConfig.get();
        FakePingConfig.FakeChat config = root.fakeChat;
        if (!root.enabled || config == null || !config.enabled || config.intervalSeconds <= 0) {
            ticks = 0L;
            return;
        }

        // Seconds become ticks at 20 per second, so intervalSeconds 30 sends on the 600th call;
        // the counter resets even if sendRandomNow returns false.
        long interval = Math.max(1L, config.intervalSeconds) * 20L;
        if (++ticks < interval) {
            return;
        }

        ticks = 0L;
        sendRandomNow(server);
    }

    private static List<String> resolveNames(MinecraftServer server, FakePingConfig.Config config) {
        List<String> configured = config.fakeChat.names;
        // fakeChat.names is used when it is non-empty; otherwise tabList.names is used, and a null
        // list becomes an empty one.
        List<String> source = configured == null || configured.isEmpty()
                ? (config.tabList.names == null ? List.of() : config.tabList.names)
                : configured;
        if (source.isEmpty() || server == null) {
            return source;
        }

        // Real names are lowercased with Locale.ROOT and candidates are trimmed and lowercased the
        // same way, so " Steve" is dropped while Steve is online; null and blank candidates are
        // dropped too.
        Set<String> realLower = new HashSet<>();
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            realLower.add(player.m_36316_().getName().toLowerCase(Locale.ROOT));
        }
        // With nobody online the list comes back unfiltered, null or blank entries included, and
        // sendManual then rejects those.
        if (realLower.isEmpty()) {
            return source;
        }

        List<String> filtered = new ArrayList<>(source.size());
        for (String name : source) {
            if (name != null && !name.isBlank() && !realLower.contains(name.trim().toLowerCase(Locale.ROOT))) {
                filtered.add(name);
            }
        }
        return filtered;
    }

    public static boolean sendRandomNow(MinecraftServer server) {
        FakePingConfig.Config config = FakePingConfig.get();
        if (!config.enabled) {
            return false;
        }
        List<String> names = resolveNames(server, config);
        List<String> messages = config.fakeChat.messages == null ? List.of() : config.fakeChat.messages;
        // The null server check comes after resolveNames, which accepts a null server by returning
        // the unfiltered list.
        if (server == null || names.isEmpty() || messages.isEmpty()) {
            return false;
        }

        String name = names.get(ThreadLocalRandom.current().nextInt(names.size()));
        String message = messages.get(ThreadLocalRandom.current().nextInt(messages.size()));
        return sendManual(server, name, message);
    }

    public static boolean sendManual(MinecraftServer server, String name, String message) {
        if (server == null || !FakePingConfig.get().enabled || name == null || name.isBlank() || message == null || message.isBlank()) {
            return false;
        }

        String trimmed = name.trim();
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            // Checked here as well because callers can pass any name; a match ignoring case aborts
            // the send.
            if (player.m_36316_().getName().equalsIgnoreCase(trimmed)) {
                return false;
            }
        }

        // The line takes the form "<name> message", using the trimmed name and the message as
        // given.
        server.m_6846_().m_240416_(Component.m_237113_("<" + trimmed + "> " + message), false);
        return true;
    }

    public static void shutdown() {
        ticks = 0L;
    }
}
