// Stand-in for Minecraft's net.minecraft.client.CameraType, written for Valdeno: only the members the mod calls.
package net.minecraft.client;

public enum CameraType {
    FIRST_PERSON,
    THIRD_PERSON_BACK
}
