// Stand-in for Minecraft's net.minecraft.client.Options, written for Valdeno: only the members the mod calls.
package net.minecraft.client;

import net.minecraft.server.level.ParticleStatus;

/** The player's settings, at the game's defaults: all particles, first-person camera. */
public class Options {
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>(ParticleStatus.ALL);
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public OptionInstance<ParticleStatus> particles() {
        return particles;
    }

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }
}
