/*
 * Loads config/valdeno.json into a ValdenoConfig, normalizes it and publishes it through get.
 * initialize writes defaults when the file is missing and rewrites the file after a schema
 * migration. It falls back to in-memory defaults on any read or parse failure. Until initialize
 * runs, get returns plain defaults.
 */
package com.valdeno.core.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Loads and normalizes the Valdeno JSON configuration. */
public final class ConfigManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("Valdeno/Config");
    private static final Gson JSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    /**
     * Volatile so readers calling get see the instance swapped in by initialize without taking its
     * lock.
     */
    private static volatile ValdenoConfig current = new ValdenoConfig();

    private ConfigManager() {
    }

    /** Returns the currently loaded configuration. */
    public static ValdenoConfig get() {
        return current;
    }

    public static synchronized void initialize() {
        Path configFile = FabricLoader.getInstance().getConfigDir().resolve("valdeno.json");
        ValdenoConfig loaded = new ValdenoConfig();
        try {
            if (Files.isRegularFile(configFile)) {
                String content = Files.readString(configFile, StandardCharsets.UTF_8);
                loaded = JSON.fromJson(content, ValdenoConfig.class);
                // Gson yields null for an empty document; throwing here routes it to the defaults
                // fallback below.
                if (loaded == null) {
                    throw new IllegalArgumentException("Empty configuration document");
                }
            } else {
                Files.createDirectories(configFile.getParent());
                Files.writeString(configFile, JSON.toJson(loaded) + System.lineSeparator(), StandardCharsets.UTF_8);
            }
            // Captured before normalize, which sets schemaVersion to 9; a freshly written default
            // file already has 9, so it is not treated as migrated.
            int oldSchema = loaded.schemaVersion;
            loaded.normalize();
            if (Files.isRegularFile(configFile) && oldSchema < loaded.schemaVersion) {
                Path backup = configFile.resolveSibling("valdeno.json.before-bosses.bak");
                try {
                    // An existing backup is kept, so later migrations do not overwrite the first
                    // saved copy.
                    if (!Files.exists(backup)) Files.copy(configFile, backup);
                    Files.writeString(configFile, JSON.toJson(loaded) + System.lineSeparator(), StandardCharsets.UTF_8);
                    LOGGER.info("Migrated Valdeno settings from {} to {}", oldSchema, loaded.schemaVersion);
                } catch (IOException migrationError) {
                    // The normalized values stay in use although the file keeps its old schema and
                    // will migrate again on the next load.
                    LOGGER.warn("Boss encounters are enabled in memory but config migration could not be saved", migrationError);
                }
            }
            LOGGER.info("Loaded Valdeno configuration: {}", configFile);
        } catch (RuntimeException | IOException readError) {
            LOGGER.error("Could not read config/valdeno.json; using defaults and leaving the file unchanged", readError);
            loaded = new ValdenoConfig();
        }
        current = loaded;
    }
}
