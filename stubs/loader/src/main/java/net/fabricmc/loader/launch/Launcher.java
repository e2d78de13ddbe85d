// Stand-in for Fabric Loader: boots Mixin, runs the main entrypoints, then starts the given main class.
package net.fabricmc.loader.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class Launcher {
    private static ClassLoader booted;

    public static synchronized ClassLoader boot() {
        if (booted != null) {
            return booted;
        }
        try {
            ClassLoader parent = Launcher.class.getClassLoader();
            TransformingClassLoader loader = new TransformingClassLoader(parent);
            MixinService.loader = loader;
            MixinBootstrap.init();
            for (URL url : Collections.list(parent.getResources("fabric.mod.json"))) {
                try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject mod = JsonParser.parseReader(in).getAsJsonObject();
                    if (mod.has("mixins")) {
                        for (JsonElement config : mod.getAsJsonArray("mixins")) {
                            // Each mixins entry must be a plain string here, while Fabric Loader
                            // also accepts an object that gives a config name and an environment.
                            Mixins.addConfiguration(config.getAsString());
                        }
                    }
                }
            }
            MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
            loader.setTransformer(MixinService.factory.createTransformer());
            Thread.currentThread().setContextClassLoader(loader);
            Class<?> fabric = Class.forName("net.fabricmc.loader.api.FabricLoader", true, loader);
            Class<?> initializer = Class.forName("net.fabricmc.api.ModInitializer", true, loader);
            Object instance = fabric.getMethod("getInstance").invoke(null);
            Method onInitialize = initializer.getMethod("onInitialize");
            // Only the main entrypoints run here, though the side is set to client, while Fabric
            // Loader on a client also runs the client entrypoints after these.
            for (Object entrypoint : (List<?>) fabric.getMethod("getEntrypoints", String.class, Class.class)
                    .invoke(instance, "main", initializer)) {
                onInitialize.invoke(entrypoint);
            }
            booted = loader;
            return loader;
        } catch (InvocationTargetException e) {
            throw unchecked(e.getCause());
        } catch (Exception e) {
            throw unchecked(e);
        }
    }

    private static RuntimeException unchecked(Throwable t) {
        if (t instanceof Error error) {
            throw error;
        }
        return t instanceof RuntimeException r ? r : new RuntimeException(t);
    }

    public static void main(String[] args) throws Throwable {
        Method main = Class.forName(args[0], true, boot()).getMethod("main", String[].class);
        try {
            main.invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
