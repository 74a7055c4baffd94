// Stand-in for Fabric Loader's net.fabricmc.api.ModInitializer, written for Valdeno: only the members the mod calls.
package net.fabricmc.api;

@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
