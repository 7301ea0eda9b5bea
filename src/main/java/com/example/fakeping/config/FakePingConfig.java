/*
 * Reads the mod's settings from fakeping.json in the loader's config folder with Gson and keeps
 * them in one shared Config object, which get hands out and load replaces. Until load runs, get
 * returns the built-in defaults. A missing file is created holding those defaults, and an existing
 * one is parsed. Any read or write failure is rethrown unchecked, so it propagates out of the
 * server-start listener that calls load.
 */
package com.example.fakeping.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.neoforged.fml.loading.FMLPaths;

/** The settings in config/fakeping.json. Missing keys keep these field initializers' defaults. */
public final class FakePingConfig {
    /**
     * Pretty printing indents two spaces per level, so a nested key such as intervalSeconds is
     * written four spaces in, and a test checks exactly that.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static Config config = new Config();

    private FakePingConfig() {}

    public static Config get() {
        return config;
    }

    public static void load() {
        Path file = FMLPaths.CONFIGDIR.get().resolve("fakeping.json");
        try {
            if (Files.exists(file)) {
                // Gson's fromJson on a string parses leniently, so unquoted keys and single-quoted
                // strings, as the tests write them, are accepted.
                config = GSON.fromJson(Files.readString(file), Config.class);
            } else {
                // Writes the defaults so that an admin has a file to edit.
                config = new Config();
                Files.createDirectories(file.getParent());
                Files.writeString(file, GSON.toJson(config));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static class Config {
        public boolean enabled = true;
        public TabList tabList = new TabList();
        public FakeChat fakeChat = new FakeChat();
        public DisconnectedSimulation disconnectedSimulation = new DisconnectedSimulation();
    }

    public static class TabList {
        public boolean enabled = true;
        public List<String> names = List.of();
    }

    public static class FakeChat {
        public boolean enabled = true;
        public int intervalSeconds = 30;
        public List<String> names = List.of();
        public List<String> messages = List.of();
    }

    public static class DisconnectedSimulation {
        public boolean enableDisconnectedSimulation = true;
        public int disconnectIntervalSeconds = 30;
        public int maxSimultaneousDisconnects = 1;
        public boolean showConnectionMessages = true;
        public int minOfflineDurationMinutes = 2;
        public int maxOfflineDurationMinutes = 5;
    }
}
