/*
 * Drives the mod end to end through the stub server. Each test writes a JSON config, starts the
 * server (which loads that config), joins players and advances ticks, then checks the recorded
 * system messages and each player's tab-list map. The static block builds the mod once, so its
 * listeners sit on the shared bus for every test. Manager state is static, so the AfterEach stop
 * is what clears it between tests.
 */
package com.example.fakeping;

import static org.junit.jupiter.api.Assertions.*;

import com.example.fakeping.config.FakePingConfig;
import com.example.fakeping.network.FakeChatManager;
import com.example.fakeping.network.FakeDisconnectedSimulationManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;

import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.loading.FMLPaths;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class FakePingModTest {
    private static final Path FILE = FMLPaths.CONFIGDIR.get().resolve("fakeping.json");

    static {
        new FakePingMod();
    }

    private final MinecraftServer server = new MinecraftServer();
    /**
     * This is the player list's own list, so it fills as the server broadcasts.
     */
    private final List<String> broadcast = server.m_6846_().broadcast;

    private void start(String json) throws IOException {
        Files.createDirectories(FILE.getParent());
        Files.writeString(FILE, json);
        server.start();
    }

    private Map<UUID, String> join(String name) {
        // Returns the listener's live map, which later packets keep changing, so a test can hold
        // it and check it after ticking.
        return server.join(name).f_8906_.tabList;
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    @Test
    void startWritesTheDefaultsWhenTheFileIsMissing() throws IOException {
        Files.deleteIfExists(FILE);
        server.start();
        assertTrue(Files.readString(FILE).contains("\n    \"intervalSeconds\": 30,\n"));
        assertEquals(30, FakePingConfig.get().disconnectedSimulation.disconnectIntervalSeconds);
    }

    @Test
    void missingKeysAndSectionsKeepTheirDefaults() throws IOException {
        // Only enabled and the tab-list names are given, and every other key and section keeps its
        // default.
        start("{enabled: false, tabList: {names: ['Steve']}}");
        FakePingConfig.Config config = FakePingConfig.get();
        assertFalse(config.enabled);
        assertEquals(List.of("Steve"), config.tabList.names);
        assertTrue(config.tabList.enabled);
        assertEquals(5, config.disconnectedSimulation.maxOfflineDurationMinutes);
    }

    @Test
    void timerSendsFakeLinesNeverUnderARealName() throws IOException {
        start("{fakeChat: {intervalSeconds: 1, names: ['Steve', 'ALICE'], messages: ['hi']}}");
        join("Alice");
        // With intervalSeconds 1 a line goes out every 20 ticks: none after 19 ticks, ten after
        // 200 ticks in all.
        server.tick(19);
        assertEquals(List.of(), broadcast);
        server.tick(181);
        // Every line comes from Steve, because ALICE matches the online Alice when case is
        // ignored, so it is never used.
        assertEquals(Collections.nCopies(10, "<Steve> hi"), broadcast);
    }

    @Test
    void sendManualRefusesRealNamesBlanksAndADisabledMod() throws IOException {
        start("{}");
        join("Alice");
        // The padded name is trimmed, as the single broadcast line shows, while aLICE is refused
        // because it matches the online Alice.
        assertTrue(FakeChatManager.sendManual(server, " Steve ", "hi"));
        assertFalse(FakeChatManager.sendManual(server, "aLICE", "hi"));
        assertFalse(FakeChatManager.sendManual(server, " ", "hi"));
        assertFalse(FakeChatManager.sendManual(server, "Steve", " "));
        FakePingConfig.get().enabled = false;
        assertFalse(FakeChatManager.sendManual(server, "Steve", "hi"));
        assertEquals(List.of("<Steve> hi"), broadcast);
    }

    @Test
    void sendRandomNowFallsBackToTabListNames() throws IOException {
        start("{tabList: {names: ['Steve']}, fakeChat: {messages: ['hi']}}");
        // fakeChat has no names, so Steve is taken from the tab list; once a real steve joins, no
        // name is left.
        assertTrue(FakeChatManager.sendRandomNow(server));
        assertEquals(List.of("<Steve> hi"), broadcast);
        join("steve");
        assertFalse(FakeChatManager.sendRandomNow(server));
    }

    @Test
    void playerJoiningAfterStartSeesTheConfiguredNames() throws IOException {
        start("{tabList: {names: ['Steve', ' Notch ', '']}}");
        // Padded names are trimmed and the empty one is dropped.
        assertEquals(Set.of("Steve", "Notch"), Set.copyOf(join("Alice").values()));
    }

    @Test
    void disabledTabListShowsNoNames() throws IOException {
        start("{tabList: {enabled: false, names: ['Steve']}}");
        assertEquals(Map.of(), join("Alice"));
    }

    @Test
    void simulatedDisconnectLeavesAndRejoins() throws IOException {
        // A disconnect may start each second, at most one at a time by default, and each lasts
        // exactly one minute, 1200 ticks.
        start("{tabList: {names: ['Steve', 'Notch', 'Herobrine']}, disconnectedSimulation:"
                + " {disconnectIntervalSeconds: 1, minOfflineDurationMinutes: 1, maxOfflineDurationMinutes: 1}}");
        Map<UUID, String> tabList = join("Alice");
        server.tick(20);
        Set<String> hidden = new HashSet<>(List.of("Steve", "Notch", "Herobrine"));
        hidden.removeAll(tabList.values());
        // The single hidden name makes a one-element set whose text, such as [Notch], matches the
        // message's argument list.
        assertEquals(List.of("multiplayer.player.left " + hidden), broadcast);
        // After 1219 ticks the name is still away; tick 1220 brings it back, 1200 ticks after the
        // leave seen by tick 20.
        server.tick(1199);
        assertEquals(1, FakeDisconnectedSimulationManager.getDisconnectedCount());
        server.tick(1);
        // Three counts only the fake entries, because joining sends Alice no entry for herself.
        assertEquals(3, tabList.size());
        assertEquals("multiplayer.player.joined " + hidden, broadcast.get(1));
    }

    @Test
    void lastVisibleNameNeverLeavesAndStopResets() throws IOException {
        start("{tabList: {names: ['Steve', 'Notch']},"
                + " disconnectedSimulation: {disconnectIntervalSeconds: 1, maxSimultaneousDisconnects: 5}}");
        // Five disconnects are allowed, yet the last visible name is kept, so after 200 ticks only
        // one of the two is away.
        server.tick(200);
        assertEquals(1, FakeDisconnectedSimulationManager.getDisconnectedCount());
        server.stop();
        assertEquals(0, FakeDisconnectedSimulationManager.getDisconnectedCount());
    }

    @Test
    void deactivationShowsEveryConfiguredNameAndDropsOthers() throws IOException {
        start("{tabList: {names: ['Steve', 'Notch', 'Herobrine']}, disconnectedSimulation: {disconnectIntervalSeconds: 1}}");
        Map<UUID, String> tabList = join("Alice");
        server.tick(20);
        FakePingConfig.Config config = FakePingConfig.get();
        config.tabList.names = List.of("Steve", "Notch");
        config.disconnectedSimulation.enableDisconnectedSimulation = false;
        // With the simulation off and Herobrine no longer configured, the tab list ends with
        // exactly Steve and Notch, whichever name was away.
        FakeDisconnectedSimulationManager.applyConfig(server, config);
        server.tick(100);
        assertEquals(0, FakeDisconnectedSimulationManager.getDisconnectedCount());
        assertEquals(Set.of("Steve", "Notch"), Set.copyOf(tabList.values()));
    }
}
