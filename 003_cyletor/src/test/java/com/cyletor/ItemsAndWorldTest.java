/*
 * Uses the mod's items, mobs and structures as Dev, then checks stand type, vampirism, health,
 * inventory and where entities end up. Most tests hold an item and send use. The merchant and
 * Hamon master tests aim at a spawned mob before use, and the Death Thirteen test joins a second
 * player, Foe.
 */
package com.cyletor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyletor.registry.ModDimensions;
import com.cyletor.registry.ModItems;
import com.cyletor.stand.StandData;
import com.cyletor.stand.StandType;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

import org.junit.jupiter.api.Test;

class ItemsAndWorldTest {
    private final Play play = new Play();

    private ServerPlayer dev() { return play.game.current(); }

    @Test
    void standArrowHeldFortyTicksAwakensAStand() {
        // "use 45" keeps the use held past the forty ticks the test name requires.
        String out = play.text("hold cyletor:stand_arrow", "use 45");
        assertTrue(out.startsWith("Dev: Your Stand has awakened: "), out);
        assertNotNull(StandData.getStand(dev()));
    }

    @Test
    void shotStandArrowLandsOnTheGround() {
        // Four arrows are held and aimed down at the ground ahead; after G and 60 ticks, the
        // status line for stand_arrow_shot is kept, or an empty string if none appears.
        String arrow = play.run("hold cyletor:stand_arrow 4", "aim 0.5 -1 8", "key G", "tick 60", "status").stream()
                .filter(l -> l.contains("stand_arrow_shot")).findFirst().orElse("");
        // The y field must read -?0.dd, so the arrow rests within one block of y 0, as in "at 0.50
        // 0.05 7.93".
        assertTrue(arrow.matches(".* at \\S+ -?0\\.\\d\\d \\S+"), arrow);
    }

    @Test
    void swordHitsWithItsDamageAndWearsOnTheHit() {
        int id = play.spawnAndAim("minecraft:armor_stand", 2, 0, 0.5);
        // A bare-hand hit takes 1 from the armor stand's 20, leaving 19; the 20 ticks pass before
        // the sword hit.
        play.run("attack " + id, "tick 20");
        var stand = (net.minecraft.world.entity.LivingEntity) dev().m_9236_().m_6815_(id);
        assertEquals(19f, stand.m_21223_());
        play.run("hold cyletor:priestess_sword", "attack " + id);
        // The sword takes 9 more, down to 10, and the held stack's checked value reads 1 after
        // that single hit.
        assertEquals(10f, stand.m_21223_());
        assertEquals(1, dev().m_21205_().m_41773_());
    }

    @Test
    void discGivesItsStandOnlyToPlayersWithout() {
        // The first disc sets THE_WORLD; the second is ignored because a stand is already held.
        play.run("hold cyletor:disc_the_world", "use");
        assertEquals(StandType.THE_WORLD, StandData.getStand(dev()));
        play.run("hold cyletor:disc_star_platinum", "use");
        assertEquals(StandType.THE_WORLD, StandData.getStand(dev()));
    }

    @Test
    void spawnEggUsedOnTheGroundSpawnsItsMob() {
        // The egg aimed at the ground spawns the merchant on top of the aimed block, at 0.50 0.00
        // 2.50.
        play.run("hold cyletor:cloaked_merchant_spawn_egg", "aim 0.5 -1 3", "use");
        assertTrue(play.text("status").contains("cyletor:cloaked_merchant at 0.50 0.00 2.50"));
    }

    @Test
    void stoneMaskMakesAVampireOnce() {
        play.run("hold cyletor:stone_mask", "use");
        assertTrue(StandData.isVampire(dev()));
        // A second use only replies on the action bar.
        assertEquals("Dev (action bar): You are already a vampire.", play.run("hold cyletor:stone_mask", "use").get(0));
    }

    @Test
    void merchantSellsAnArrowForTwentyDiamonds() {
        play.spawnAndAim("cyletor:cloaked_merchant", 1.5, 0, 0.5);
        // Without diamonds the merchant quotes the price; holding 20 diamonds, the same use yields
        // an arrow.
        assertEquals("Dev: A Stand Arrow costs 20 diamonds.", play.run("use").get(0));
        play.run("hold minecraft:diamond 20", "use");
        assertTrue(dev().m_150109_().m_18947_(ModItems.STAND_ARROW.get()) > 0);
    }

    @Test
    void hamonMasterTeachesForTheLevelsTheXpCommandGives() {
        play.spawnAndAim("cyletor:hamon_master", 1.5, 0, 0.5);
        // Learning requires 10 levels; /xp adds 12, and the 2 expected afterwards equals 12 less
        // 10.
        assertEquals("Dev: You need 10 levels to learn Hamon.", play.run("use").get(0));
        assertEquals("Dev: Gave 12 experience levels to Dev", play.run("/xp add Dev 12 levels").get(0));
        assertEquals("Dev: You have learned Hamon!", play.run("use").get(0));
        assertEquals(2, dev().f_36078_);
    }

    @Test
    void templeChestHoldsTheStoneMask() {
        play.run("place cyletor:pillar_temple");
        var level = dev().m_284548_();
        boolean mask = false;
        // Scans x and z from -40 to 40 and y from -64 to -1, at most 81 × 64 × 81 = 419904
        // positions, stopping once a chest's slot 13 holds the stone mask.
        for (int x = -40; x <= 40 && !mask; x++)
            for (int y = -64; y < 0 && !mask; y++)
                for (int z = -40; z <= 40 && !mask; z++)
                    if (level.m_7702_(new net.minecraft.core.BlockPos(x, y, z)) instanceof ChestBlockEntity c)
                        mask = c.m_8020_(13).m_150930_(ModItems.STONE_MASK.get());
        assertTrue(mask);
    }

    @Test
    void deathThirteenTakesTheSleepersIntoTheDream() {
        play.run("join Foe");
        ServerPlayer foe = play.game.server.m_6846_().m_11255_("Foe");
        // With no one asleep, the first action-bar line must be the refusal.
        assertEquals("Dev (action bar): Another player must be asleep.", play.text("/jojo stand death_thirteen", "key Z", "tick 2").lines()
                .filter(l -> l.contains("action bar")).findFirst().orElse(""));
        // Once Foe sleeps, Dev's Z sends both players into the DREAM dimension.
        play.run("as Foe", "sleep", "as Dev", "key Z", "tick 2");
        assertEquals(ModDimensions.DREAM, dev().m_9236_().m_46472_());
        assertEquals(ModDimensions.DREAM, foe.m_9236_().m_46472_());
        assertFalse(new ItemStack(ModItems.STONE_MASK.get()).m_41619_());
    }
}
