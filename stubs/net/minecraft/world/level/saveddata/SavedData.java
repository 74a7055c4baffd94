// Stand-in for Minecraft's net.minecraft.world.level.saveddata.SavedData, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.saveddata;

/** Data kept per level beside its blocks; dirty when it changed since it was last saved. */
public abstract class SavedData {
    public void setDirty() {
    }
}
