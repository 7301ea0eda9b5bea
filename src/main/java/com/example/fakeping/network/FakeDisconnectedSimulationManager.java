/*
 * Marks names from the tab list config as offline for a while and brings them back later, passing
 * the names still visible to FakeTabManager.applyVisibleNames whenever that set changes. All state
 * is static: offlineUntil maps a trimmed name to the tick it returns, configuredNames holds the
 * sanitized tab list names, and nextDecisionTick and nextExpiryTick cache when the next disconnect
 * and the earliest return are due. tick relies on configuredNames, which only applyConfig fills,
 * so applyConfig has to run after a config load. Each tick then expires due names and, under a
 * cap, disconnects one more either by chance or on a fixed interval.
 */
package com.example.fakeping.network;

import com.example.fakeping.config.FakePingConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public final class FakeDisconnectedSimulationManager {
    /**
     * Used only when the interval is 0: 0.0025 per tick averages one disconnect every 400 ticks,
     * about 20 seconds at 20 ticks per second.
     */
    private static final double DISCONNECT_CHANCE_PER_TICK = 0.0025;
    private static final Map<String, Long> offlineUntil = new HashMap<>();
    private static Set<String> configuredNames = Set.of();
    private static long nextDecisionTick;
    /**
     * Long.MAX_VALUE means no name is offline, so the expiry check in tick cannot fire.
     */
    private static long nextExpiryTick = Long.MAX_VALUE;

    private FakeDisconnectedSimulationManager() {}

    public static void applyConfig(MinecraftServer server, FakePingConfig.Config config) {
        configuredNames = Set.copyOf(sanitize(config == null || config.tabList == null ? List.of() : config.tabList.names));
        // Offline entries for names that are no longer configured are dropped before the earliest
        // expiry is recomputed.
        offlineUntil.keySet().removeIf(name -> !configuredNames.contains(name));
        recomputeNextExpiry();
        if (!isActive(config)) {
            offlineUntil.clear();
            nextExpiryTick = Long.MAX_VALUE;
            nextDecisionTick = 0L;
        } else if (server != null) {
            int intervalSeconds = config.disconnectedSimulation.disconnectIntervalSeconds;
            // Reapplying the config pushes the next interval-based disconnect a full interval past
            // the current tick; an interval of 0 leaves the chance-based path in charge.
            nextDecisionTick = intervalSeconds > 0 ? server.m_129921_() + intervalTicks(intervalSeconds) : 0L;
        }
        if (server != null) {
            FakeTabManager.applyVisibleNames(server, isActive(config) ? getVisibleNames(configuredNames) : List.of());
        }
    }

    public static void tick(MinecraftServer server) {
        FakePingConfig.Config config = FakePingConfig.get();
        if (server == null || !isActive(config) || configuredNames.isEmpty()) {
            if (!offlineUntil.isEmpty()) {
                offlineUntil.clear();
            }
            nextDecisionTick = 0L;
            nextExpiryTick = Long.MAX_VALUE;
            return;
        }

        long now = server.m_129921_();
        boolean changed = false;

        if (now >= nextExpiryTick) {
            changed |= expireOfflineNames(server, now);
        }

        FakePingConfig.DisconnectedSimulation sim = config.disconnectedSimulation;
        // At least one configured name stays visible: with 3 names and maxSimultaneousDisconnects
        // 5 the cap is 2, and with 1 name it is 0.
        int maxOffline = Math.min(sim.maxSimultaneousDisconnects, Math.max(0, configuredNames.size() - 1));
        if (offlineUntil.size() < maxOffline) {
            int intervalSeconds = sim.disconnectIntervalSeconds;
            if (intervalSeconds == 0) {
                if (ThreadLocalRandom.current().nextDouble() < DISCONNECT_CHANCE_PER_TICK) {
                    changed |= disconnectOne(server, now, sim);
                }
            } else if (now >= nextDecisionTick) {
                nextDecisionTick = now + intervalTicks(intervalSeconds);
                changed |= disconnectOne(server, now, sim);
            }
        } else if (sim.disconnectIntervalSeconds > 0) {
            nextDecisionTick = now + intervalTicks(sim.disconnectIntervalSeconds);
        }

        if (changed) {
            // The tab list is rebuilt only when a name left or returned during this tick.
            FakeTabManager.applyVisibleNames(server, getVisibleNames(configuredNames));
        }
    }

    public static List<String> getVisibleNames(Collection<String> configured) {
        if (configured == null || configured.isEmpty()) {
            return List.of();
        }

        List<String> visible = new ArrayList<>(configured.size());
        for (String name : configured) {
            // The lookup uses the trimmed name, matching the trimmed keys that disconnectOne
            // stores from configuredNames.
            if (name != null && !name.isBlank() && !offlineUntil.containsKey(name.trim())) {
                visible.add(name.trim());
            }
        }
        return visible;
    }

    public static int getDisconnectedCount() {
        return offlineUntil.size();
    }

    public static void shutdown() {
        offlineUntil.clear();
        configuredNames = Set.of();
        nextDecisionTick = 0L;
        nextExpiryTick = Long.MAX_VALUE;
    }

    private static boolean isActive(FakePingConfig.Config config) {
        return config != null
                && config.enabled
                && config.tabList != null
                && config.tabList.enabled
                && config.disconnectedSimulation != null
                && config.disconnectedSimulation.enableDisconnectedSimulation;
    }

    private static boolean disconnectOne(MinecraftServer server, long now, FakePingConfig.DisconnectedSimulation sim) {
        // Collects the names not already offline; the list is created lazily, so nothing is
        // allocated when every name is offline.
        List<String> available = null;
        for (String name : configuredNames) {
            if (!offlineUntil.containsKey(name)) {
                if (available == null) {
                    available = new ArrayList<>();
                }
                available.add(name);
            }
        }
        if (available == null || available.isEmpty()) {
            return false;
        }

        String name = available.get(ThreadLocalRandom.current().nextInt(available.size()));
        long until = now + randomDurationTicks(sim);
        offlineUntil.put(name, until);
        // Adding an entry can only lower the earliest expiry, so comparing against the cached
        // value replaces a full recompute.
        if (until < nextExpiryTick) {
            nextExpiryTick = until;
        }

        if (sim.showConnectionMessages) {
            server.m_6846_().m_240416_(Component.m_237110_("multiplayer.player.left", name), false);
        }
        return true;
    }

    private static boolean expireOfflineNames(MinecraftServer server, long now) {
        boolean changed = false;
        Iterator<Map.Entry<String, Long>> iterator = offlineUntil.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Long> entry = iterator.next();
            if (entry.getValue() <= now) {
                String name = entry.getKey();
                iterator.remove();
                changed = true;
                // Reads the current config rather than the one tick used, so the message setting
                // follows the most recently loaded config.
                if (FakePingConfig.get().disconnectedSimulation.showConnectionMessages) {
                    server.m_6846_().m_240416_(Component.m_237110_("multiplayer.player.joined", name), false);
                }
            }
        }
        // Recomputed after removals, which yields Long.MAX_VALUE once the map is empty.
        recomputeNextExpiry();
        return changed;
    }

    private static void recomputeNextExpiry() {
        long next = Long.MAX_VALUE;
        for (long expiry : offlineUntil.values()) {
            if (expiry < next) {
                next = expiry;
            }
        }
        nextExpiryTick = next;
    }

    private static long intervalTicks(int seconds) {
        // Converts seconds to ticks at 20 per second; for example, 15 seconds gives 300 ticks.
        return Math.min(Long.MAX_VALUE / 20L, (long) seconds * 20L);
    }

    private static long randomDurationTicks(FakePingConfig.DisconnectedSimulation config) {
        // The minimum is raised to at least 1 minute and the maximum to at least the minimum, then
        // a whole number of minutes is drawn inclusively: min 2 and max 5 give 2400 to 6000 ticks.
        long min = Math.max(1L, config.minOfflineDurationMinutes);
        long max = Math.max(min, config.maxOfflineDurationMinutes);
        long minutes = ThreadLocalRandom.current().nextLong(min, max + 1L);
        return Math.max(20L, minutes * 60L * 20L);
    }

    private static Set<String> sanitize(List<String> names) {
        if (names == null || names.isEmpty()) {
            return Set.of();
        }
        Set<String> result = new HashSet<>();
        for (String name : names) {
            // Null and blank names are skipped and the rest are trimmed; duplicates collapse, so
            // each name counts once toward the cap.
            if (name != null && !name.isBlank()) {
                result.add(name.trim());
            }
        }
        return result;
    }
}
