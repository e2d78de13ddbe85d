// Stand-in for Minecraft's entity types: id, size, base walking speed and factory of each kind used here.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.animal.camel.Camel;
import net.minecraft.world.entity.animal.chicken.Chicken;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.animal.cow.MushroomCow;
import net.minecraft.world.entity.animal.equine.Donkey;
import net.minecraft.world.entity.animal.equine.Horse;
import net.minecraft.world.entity.animal.equine.Llama;
import net.minecraft.world.entity.animal.equine.Mule;
import net.minecraft.world.entity.animal.feline.Cat;
import net.minecraft.world.entity.animal.feline.Ocelot;
import net.minecraft.world.entity.animal.fox.Fox;
import net.minecraft.world.entity.animal.goat.Goat;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    public static final Registry<EntityType<?>> REGISTRY = new Registry<>();
    public static final EntityType<Cow> COW = register("cow", "Cow", Cow::new, 0.9, 1.4, 0.2);
    public static final EntityType<Sheep> SHEEP = register("sheep", "Sheep", Sheep::new, 0.9, 1.3, 0.23);
    public static final EntityType<Pig> PIG = register("pig", "Pig", Pig::new, 0.9, 0.9, 0.25);
    public static final EntityType<Chicken> CHICKEN = register("chicken", "Chicken", Chicken::new, 0.4, 0.7, 0.25);
    public static final EntityType<Horse> HORSE = register("horse", "Horse", Horse::new, 1.4, 1.6, 0.225);
    public static final EntityType<Donkey> DONKEY = register("donkey", "Donkey", Donkey::new, 1.4, 1.5, 0.175);
    public static final EntityType<Mule> MULE = register("mule", "Mule", Mule::new, 1.4, 1.6, 0.175);
    public static final EntityType<Llama> LLAMA = register("llama", "Llama", Llama::new, 0.9, 1.87, 0.175);
    public static final EntityType<Goat> GOAT = register("goat", "Goat", Goat::new, 0.9, 1.3, 0.2);
    public static final EntityType<Wolf> WOLF = register("wolf", "Wolf", Wolf::new, 0.6, 0.85, 0.3);
    public static final EntityType<Camel> CAMEL = register("camel", "Camel", Camel::new, 1.7, 2.375, 0.09);
    public static final EntityType<MushroomCow> MOOSHROOM = register("mooshroom", "Mooshroom", MushroomCow::new, 0.9, 1.4, 0.2);
    public static final EntityType<Cat> CAT = register("cat", "Cat", Cat::new, 0.6, 0.7, 0.3);
    public static final EntityType<Ocelot> OCELOT = register("ocelot", "Ocelot", Ocelot::new, 0.6, 0.7, 0.3);
    public static final EntityType<Fox> FOX = register("fox", "Fox", Fox::new, 0.6, 0.7, 0.3);
    /**
     * With no factory, create on this type throws a NullPointerException; the game's player type
     * has a factory that just returns null.
     */
    public static final EntityType<Player> PLAYER = register("player", "Player", null, 0.6, 1.8, 0.1);

    private final Factory<T> factory;
    private final Component description;
    final double width, height;
    /**
     * The base walking speed sits on the type here; the game keeps it as an attribute of each
     * entity.
     */
    public final double speed;

    private EntityType(Factory<T> factory, String name, double width, double height, double speed) {
        this.factory = factory;
        this.description = Component.literal(name);
        this.width = width;
        this.height = height;
        this.speed = speed;
    }

    private static <T extends Entity> EntityType<T> register(String id, String name, Factory<T> factory, double width, double height, double speed) {
        return REGISTRY.register(id, new EntityType<>(factory, name, width, height, speed));
    }

    public T create(Level level) { return factory.create(this, level); }
    public Component getDescription() { return description; }

    public interface Factory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
