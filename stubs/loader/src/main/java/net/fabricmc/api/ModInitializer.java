// Stand-in for Fabric Loader: the common-side entrypoint type.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
