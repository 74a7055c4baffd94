// Stand-in for Minecraft's net.minecraft.util.datafix.DataFixTypes, written for Valdeno: only the members the mod calls.
package net.minecraft.util.datafix;

// The kinds of saved data the game upgrades between versions; the stand-in upgrades nothing.
public enum DataFixTypes {
}
