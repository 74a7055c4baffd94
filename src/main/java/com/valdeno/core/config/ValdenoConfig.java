/*
 * Holds each setting as a public field with its default, grouped in sections that Gson fills from
 * JSON. normalize is meant to run after deserialization. It first applies one-time migrations
 * keyed on the stored schemaVersion, then stamps the current version, replaces null sections and
 * clamps the numeric settings into their allowed ranges.
 */
package com.valdeno.core.config;

/** Editable defaults and troubleshooting switches. */
public final class ValdenoConfig {
    /**
     * Matches the version normalize stamps, so a config created from defaults skips the migration
     * blocks.
     */
    public int schemaVersion = 9;
    public Debug debug = new Debug();
    public Ecosystem ecosystem = new Ecosystem();
    public Visuals visuals = new Visuals();
    public Encounters encounters = new Encounters();

    public static final class Debug {
        public boolean enabled = false;
        public boolean actionBar = false;
        public boolean bossBarMarker = false;
        public boolean renderLogs = false;
    }

    public static final class Ecosystem {
        /**
         * Spawn weights are clamped to 0..100 by normalize.
         */
        public int deerSpawnWeight = 12;
        public int snailSpawnWeight = 14;
        public int lichenTortoiseSpawnWeight = 4;
        public int stonebackSpawnWeight = 2;
        public int dappledDeerSpawnWeight = 36;
        public int dappledSnailSpawnWeight = 28;
        public boolean rainwalkerNaturalSpawning = true;

        public boolean herdsEnabled = true;
        public boolean creatureNeedsEnabled = true;
        public boolean weatherRoutinesEnabled = true;
        /** Always reset to 0 on load. */
        public int deerFawnChance = 0;
        /** Always reset to false on load. */
        public boolean deerBreedingEnabled = false;
        public int deerHerdPopulationLimit = 10;
        public double deerHerdSpacing = 3.2;
        public boolean deerDigParticles = true;
        public boolean deerForagingLoot = true;
        public int deerForagingLootChance = 5;
        /** Always reset to false on load. */
        public boolean deerManualBreedingEnabled = false;
        public boolean deerHiddenCamouflage = true;
        public int deerBurrowDurationSeconds = 8;
        public boolean deerWeaponIntimidationEnabled = true;
        public boolean deerSprintingScaresDeer = true;
        public boolean deerCreativeScaresDeer = true;
        public int deerBraveChance = 30;
        public boolean deerPumpkinsScareDeer = true;
        public int deerPumpkinFearRadius = 5;
    }

    public static final class Encounters {
        public boolean bossesEnabled = true;
        public boolean sanctuariesEnabled = true;
    }

    public static final class Visuals {
        public boolean lanternSnailDynamicLight = true;
        public boolean deerEmissiveEyes = true;
        /** Editable eye brightness multiplier, clamped to 0..1. */
        public double deerEyeGlowStrength = 0.9;
    }

    /**
     * Assumes min <= max; clamp(120, 0, 100) gives 100 and clamp(-3, 0, 100) gives 0.
     */
    private static int clamp(int input, int min, int max) {
        return Math.max(min, Math.min(max, input));
    }

    public void normalize() {
        // Migrations compare against the old stored version and replace a value only while it
        // still equals a former default, so edited values survive. Each migration checks for a
        // null section because null sections are only replaced further down.
        if (schemaVersion < 2 && ecosystem != null && ecosystem.deerBurrowDurationSeconds == 18) {
            ecosystem.deerBurrowDurationSeconds = 8;
        }
        // Steps chain: a version 3 file with snailSpawnWeight 5 becomes 12 here and 14 in the next
        // block.
        if (schemaVersion < 4 && ecosystem != null) {
            if (ecosystem.deerSpawnWeight == 4) ecosystem.deerSpawnWeight = 12;
            if (ecosystem.snailSpawnWeight == 5) ecosystem.snailSpawnWeight = 12;
        }
        if (schemaVersion < 5 && ecosystem != null) {
            // One-time move from the older default weights; customized values are kept.
            if (ecosystem.snailSpawnWeight == 12) ecosystem.snailSpawnWeight = 14;
            if (ecosystem.dappledSnailSpawnWeight == 24) ecosystem.dappledSnailSpawnWeight = 28;
        }
        // Unlike the other migrations, this overrides the user's choice and switches bosses and
        // sanctuaries back on for any file older than version 9.
        if (schemaVersion < 9 && encounters != null) {
            encounters.bossesEnabled = true;
            encounters.sanctuariesEnabled = true;
        }
        // Stamped only after the migration checks, since each of them reads the old value.
        schemaVersion = 9;
        // Sections written as null in the JSON arrive as null fields; they are rebuilt with
        // defaults before the clamps below dereference them.
        if (debug == null) debug = new Debug();
        if (ecosystem == null) ecosystem = new Ecosystem();
        if (visuals == null) visuals = new Visuals();
        if (encounters == null) encounters = new Encounters();
        ecosystem.deerSpawnWeight = clamp(ecosystem.deerSpawnWeight, 0, 100);
        ecosystem.snailSpawnWeight = clamp(ecosystem.snailSpawnWeight, 0, 100);
        ecosystem.lichenTortoiseSpawnWeight = clamp(ecosystem.lichenTortoiseSpawnWeight, 0, 100);
        ecosystem.stonebackSpawnWeight = clamp(ecosystem.stonebackSpawnWeight, 0, 100);
        ecosystem.dappledDeerSpawnWeight = clamp(ecosystem.dappledDeerSpawnWeight, 0, 100);
        ecosystem.dappledSnailSpawnWeight = clamp(ecosystem.dappledSnailSpawnWeight, 0, 100);
        // These three are forced off on every load, whatever the file says.
        ecosystem.deerFawnChance = 0;
        ecosystem.deerBreedingEnabled = false;
        ecosystem.deerManualBreedingEnabled = false;
        ecosystem.deerHerdPopulationLimit = clamp(ecosystem.deerHerdPopulationLimit, 2, 16);
        // NaN is reset first because Math.min and Math.max pass NaN through, so it would survive
        // the clamp.
        if (!Double.isFinite(ecosystem.deerHerdSpacing)) ecosystem.deerHerdSpacing = 3.2;
        // Example: 7.5 becomes 5.0 and 1.0 becomes 2.0.
        ecosystem.deerHerdSpacing = Math.max(2.0, Math.min(5.0, ecosystem.deerHerdSpacing));
        ecosystem.deerForagingLootChance = clamp(ecosystem.deerForagingLootChance, 0, 20);
        ecosystem.deerBurrowDurationSeconds = clamp(ecosystem.deerBurrowDurationSeconds, 5, 60);
        ecosystem.deerBraveChance = clamp(ecosystem.deerBraveChance, 0, 80);
        ecosystem.deerPumpkinFearRadius = clamp(ecosystem.deerPumpkinFearRadius, 2, 7);
        if (!Double.isFinite(visuals.deerEyeGlowStrength)) visuals.deerEyeGlowStrength = 0.9;
        visuals.deerEyeGlowStrength = Math.max(0.0, Math.min(1.0, visuals.deerEyeGlowStrength));
    }
}
