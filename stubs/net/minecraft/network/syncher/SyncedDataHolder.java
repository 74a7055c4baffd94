// Stand-in for Minecraft's net.minecraft.network.syncher.SyncedDataHolder, written for Valdeno: only the members the mod calls.
package net.minecraft.network.syncher;

public interface SyncedDataHolder {
    void onSyncedDataUpdated(EntityDataAccessor<?> accessor);
}
