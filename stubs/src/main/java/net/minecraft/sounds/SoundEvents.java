// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/** The vanilla sounds the mods play, registered under minecraft:<id> in ForgeRegistries.SOUND_EVENTS. */
public class SoundEvents {
    /**
     * Only the sounds listed here exist in this stub; the game registers every vanilla sound.
     */
    public static final SoundEvent f_11668_ = register("block.anvil.land");
    public static final SoundEvent f_11669_ = register("block.anvil.place");
    public static final SoundEvent f_11671_ = register("block.anvil.use");
    public static final SoundEvent f_11677_ = register("item.armor.equip_iron");
    public static final SoundEvent f_11685_ = register("entity.arrow.hit");
    public static final SoundEvent f_11687_ = register("entity.arrow.shoot");
    public static final SoundEvent f_11699_ = register("block.bell.use");
    public static final SoundEvent f_11705_ = register("entity.blaze.shoot");
    public static final SoundEvent f_11713_ = register("item.book.page_turn");
    public static final SoundEvent f_11736_ = register("block.beacon.activate");
    public static final SoundEvent f_11738_ = register("block.beacon.deactivate");
    public static final SoundEvent f_11739_ = register("block.beacon.power_select");
    public static final SoundEvent f_11744_ = register("entity.player.attack.strong");
    public static final SoundEvent f_11767_ = register("block.bubble_column.upwards_inside");
    public static final SoundEvent f_11768_ = register("block.bubble_column.whirlpool_ambient");
    public static final SoundEvent f_11778_ = register("item.bucket.empty");
    public static final SoundEvent f_11780_ = register("item.bucket.empty_lava");
    public static final SoundEvent f_11847_ = register("entity.firework_rocket.blast");
    public static final SoundEvent f_11852_ = register("entity.firework_rocket.shoot");
    public static final SoundEvent f_11874_ = register("item.firecharge.use");
    public static final SoundEvent f_11887_ = register("entity.fox.teleport");
    public static final SoundEvent f_11894_ = register("entity.ghast.scream");
    public static final SoundEvent f_11912_ = register("entity.generic.eat");
    public static final SoundEvent f_11913_ = register("entity.generic.explode");
    public static final SoundEvent f_11917_ = register("entity.generic.splash");
    public static final SoundEvent f_11936_ = register("block.comparator.click");
    public static final SoundEvent f_11983_ = register("block.glass.break");
    public static final SoundEvent f_12001_ = register("entity.illusioner.cast_spell");
    public static final SoundEvent f_12089_ = register("entity.lightning_bolt.impact");
    public static final SoundEvent f_12090_ = register("entity.lightning_bolt.thunder");
    public static final Holder.Reference<SoundEvent> f_12209_ = registerForHolder("block.note_block.bass");
    public static final Holder.Reference<SoundEvent> f_12210_ = registerForHolder("block.note_block.bell");
    public static final Holder.Reference<SoundEvent> f_12215_ = registerForHolder("block.note_block.hat");
    public static final SoundEvent f_12275_ = register("entity.player.levelup");
    public static final SoundEvent f_12278_ = register("entity.player.attack.knockback");
    public static final SoundEvent f_12286_ = register("entity.player.attack.sweep");
    public static final SoundEvent f_12313_ = register("entity.player.hurt");
    public static final SoundEvent f_12317_ = register("entity.wither.ambient");
    public static final SoundEvent f_12331_ = register("entity.wolf.growl");
    public static final Holder.Reference<SoundEvent> f_12355_ = registerForHolder("event.raid.horn");
    public static final SoundEvent f_12388_ = register("entity.wither.shoot");
    public static final SoundEvent f_12404_ = register("entity.drowned.ambient");
    public static final SoundEvent f_12442_ = register("block.stone.break");
    public static final SoundEvent f_12507_ = register("entity.villager.no");
    public static final SoundEvent f_12508_ = register("entity.villager.trade");
    public static final SoundEvent f_12509_ = register("entity.villager.yes");
    public static final SoundEvent f_12521_ = register("entity.wither.spawn");
    public static final SoundEvent f_12534_ = register("entity.zombie.ambient");
    public static final SoundEvent f_12563_ = register("entity.elder_guardian.curse");
    public static final SoundEvent f_12599_ = register("block.wood.break");
    public static final SoundEvent f_12644_ = register("entity.player.burp");
    public static final SoundEvent f_144050_ = register("block.amethyst_block.chime");
    public static final SoundEvent f_144108_ = register("block.deepslate.break");
    public static final SoundEvent f_144242_ = register("block.pointed_dripstone.fall");
    public static final SoundEvent f_144243_ = register("block.amethyst_cluster.hit");
    public static final SoundEvent f_144245_ = register("block.amethyst_cluster.place");
    public static final SoundEvent f_215781_ = register("entity.warden.roar");
    public static final SoundEvent f_271369_ = register("block.decorated_pot.shatter");
    public static final SoundEvent f_276532_ = register("block.sniffer_egg.hatch");

    /**
     * Registration happens into ForgeRegistries.SOUND_EVENTS when this class first loads, so these
     * ids are absent until a field is touched. The game registers them in its built-in registry at
     * bootstrap.
     */
    private static SoundEvent register(String id) {
        SoundEvent e = SoundEvent.m_262824_(new ResourceLocation("minecraft", id));
        ForgeRegistries.SOUND_EVENTS.register(e.m_11660_(), e);
        return e;
    }

    private static Holder.Reference<SoundEvent> registerForHolder(String id) {
        SoundEvent e = register(id);
        return new Holder.Reference<>(ResourceKey.m_135785_(ForgeRegistries.Keys.SOUND_EVENTS, e.m_11660_()), e);
    }
}
