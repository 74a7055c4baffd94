// Stand-in for Fabric API's net.fabricmc.fabric.api.registry.fluid.FluidBehavior, written for Valdeno: only the members the mod calls.
package net.fabricmc.fabric.api.registry.fluid;

/** How entities move in a fluid: their speed in it. */
public final class FluidBehavior {
    private final float movementSpeed;

    private FluidBehavior(Builder builder) {
        this.movementSpeed = builder.movementSpeed;
    }

    // A builder that starts from water's behaviour.
    public static Builder simple() {
        return new Builder();
    }

    public float movementSpeed() {
        return movementSpeed;
    }

    public static final class Builder {
        private float movementSpeed = 0.02F;

        private Builder() {}

        public Builder movementSpeed(float movementSpeed) {
            this.movementSpeed = movementSpeed;
            return this;
        }

        public Builder movementSlowdown(float movementSlowdown) {
            return this;
        }

        public Builder flowingPushScale(double flowingPushScale) {
            return this;
        }

        public Builder allowSwimming(boolean allowSwimming) {
            return this;
        }

        public Builder allowSprinting(boolean allowSprinting) {
            return this;
        }

        public Builder enableDrowning(boolean enableDrowning) {
            return this;
        }

        public Builder allowBoats(boolean allowBoats) {
            return this;
        }

        public FluidBehavior build() {
            return new FluidBehavior(this);
        }
    }
}
