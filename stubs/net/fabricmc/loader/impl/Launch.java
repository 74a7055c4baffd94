// Stand-in for Fabric Loader's start (net.fabricmc.loader.impl.Launch), written for Valdeno: only the members the mod calls.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;

/**
 * The loader's part, as a short example: reads fabric.mod.json from the classpath, makes the
 * entrypoint classes and calls onInitialize on each "main" one, then (unless started with
 * --server) onInitializeClient on each "client" one, and lists the mod's registered ids and then
 * what its client registered: entity renderers (each built with the renderer context), menu
 * screens and particle providers.
 */
public final class Launch {
    private static final String MOD_NAMESPACE = "valdeno";

    private static boolean mainInitialized;
    private static boolean clientInitialized;

    private Launch() {
    }

    public static void main(String[] args) {
        boolean server = Arrays.asList(args).contains("--server");
        initialize(!server);
        int total = 0;
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            String name = registry.key().identifier().getPath();
            for (Identifier id : registry.keySet()) {
                if (!id.getNamespace().equals(MOD_NAMESPACE)) continue;
                System.out.println(name + " " + id);
                total++;
            }
        }
        if (!server) printClientRegistrations();
        System.out.println("total " + total + " " + MOD_NAMESPACE + " ids registered");
    }

    private static void printClientRegistrations() {
        for (EntityType<?> type : EntityRenderers.createEntityRenderers(new EntityRendererProvider.Context()).keySet()) {
            Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
            if (id.getNamespace().equals(MOD_NAMESPACE)) System.out.println("renderer " + id);
        }
        for (Identifier id : BuiltInRegistries.MENU.keySet()) {
            if (id.getNamespace().equals(MOD_NAMESPACE) && MenuScreens.getConstructor(BuiltInRegistries.MENU.getValue(id)) != null) {
                System.out.println("screen " + id);
            }
        }
        for (Identifier id : BuiltInRegistries.PARTICLE_TYPE.keySet()) {
            if (id.getNamespace().equals(MOD_NAMESPACE)
                    && Minecraft.getInstance().particleEngine.getProvider(BuiltInRegistries.PARTICLE_TYPE.getValue(id)) != null) {
                System.out.println("particle " + id);
            }
        }
    }

    /**
     * Starts the mod once per JVM: the main entrypoints the first time, the client ones the first
     * time {@code client} is true (after the main ones).
     */
    public static synchronized void initialize(boolean client) {
        if (!mainInitialized) {
            mainInitialized = true;
            for (Object entrypoint : entrypoints("main")) ((ModInitializer) entrypoint).onInitialize();
        }
        if (client && !clientInitialized) {
            clientInitialized = true;
            for (Object entrypoint : entrypoints("client")) ((ClientModInitializer) entrypoint).onInitializeClient();
        }
    }

    private static List<Object> entrypoints(String kind) {
        List<Object> result = new ArrayList<>();
        for (JsonObject mod : readModJsons()) {
            if (!mod.has("entrypoints")) continue;
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (!entrypoints.has(kind)) continue;
            for (JsonElement entry : entrypoints.getAsJsonArray(kind)) {
                // An entry is a class name, or an object whose "value" is one.
                String className = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                result.add(instantiate(className));
            }
        }
        return result;
    }

    private static Object instantiate(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create entrypoint " + className, e);
        }
    }

    private static List<JsonObject> readModJsons() {
        List<JsonObject> mods = new ArrayList<>();
        try {
            Enumeration<URL> urls = Launch.class.getClassLoader().getResources("fabric.mod.json");
            while (urls.hasMoreElements()) {
                try (InputStream in = urls.nextElement().openStream()) {
                    mods.add(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read fabric.mod.json", e);
        }
        if (mods.isEmpty()) throw new IllegalStateException("No fabric.mod.json on the classpath");
        return mods;
    }
}
