/*
 * Checks how ConfigManager.initialize loads, creates and upgrades valdeno.json in the Fabric
 * config directory. Each test starts with the file and backup deleted and initialize already run
 * once, so the first test sees freshly written defaults. A schema 8 file is migrated to schema 9
 * with bosses enabled, and its earlier text is kept in a backup. An empty file yields defaults in
 * memory and is left as it is.
 */
package com.valdeno.core.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ConfigManagerTest {
    private final Path file = FabricLoader.getInstance().getConfigDir().resolve("valdeno.json");
    /**
     * The migration copies the pre-upgrade text here, and the tests compare it with the old file
     * exactly.
     */
    private final Path backup = file.resolveSibling("valdeno.json.before-bosses.bak");

    /**
     * Runs before and after every test, so no file or backup carries into the next test, and the
     * closing initialize leaves the in-memory config at defaults.
     */
    @BeforeEach
    @AfterEach
    void freshDefaults() throws IOException {
        Files.deleteIfExists(file);
        Files.deleteIfExists(backup);
        ConfigManager.initialize();
    }

    @Test
    void missingFileIsWrittenWithDefaults() throws IOException {
        assertTrue(Files.isRegularFile(file));
        assertEquals(9, JsonParser.parseString(Files.readString(file)).getAsJsonObject().get("schemaVersion").getAsInt());
        assertTrue(ConfigManager.get().encounters.bossesEnabled);
    }

    @Test
    void oldSchemaTurnsBossesOnAndKeepsABackup() throws IOException {
        String old = "{\"schemaVersion\":8,\"encounters\":{\"bossesEnabled\":false}}";
        Files.writeString(file, old);
        ConfigManager.initialize();

        assertEquals(9, ConfigManager.get().schemaVersion);
        assertTrue(ConfigManager.get().encounters.bossesEnabled);
        assertEquals(old, Files.readString(backup));
        assertTrue(JsonParser.parseString(Files.readString(file)).getAsJsonObject()
                .getAsJsonObject("encounters").get("bossesEnabled").getAsBoolean());
    }

    @Test
    void emptyFileGivesDefaultsAndStaysUntouched() throws IOException {
        Files.writeString(file, "");
        // Setting the in-memory flag to false first proves that the following initialize resets
        // the config to defaults instead of keeping the earlier value.
        ConfigManager.get().encounters.bossesEnabled = false;
        ConfigManager.initialize();

        assertTrue(ConfigManager.get().encounters.bossesEnabled);
        assertEquals("", Files.readString(file));
        assertFalse(Files.exists(backup));
    }
}
