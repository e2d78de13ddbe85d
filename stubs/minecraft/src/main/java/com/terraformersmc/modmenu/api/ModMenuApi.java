// Stand-in for Mod Menu's entrypoint interface: a mod offers its settings screen through it.
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    default ConfigScreenFactory<?> getModConfigScreenFactory() { return parent -> null; }
}
