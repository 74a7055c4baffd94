// Stand-in for Fabric Loader's net.fabricmc.loader.api.FabricLoader, written for Valdeno: only the members the mod calls.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return Instance.INSTANCE;
    }

    /** run/config under the working folder. */
    Path getConfigDir();

    final class Instance implements FabricLoader {
        private static final Instance INSTANCE = new Instance();

        private Instance() {
        }

        @Override
        public Path getConfigDir() {
            return Path.of("").toAbsolutePath().resolve("run").resolve("config");
        }
    }
}
