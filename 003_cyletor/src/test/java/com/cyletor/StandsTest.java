/*
 * Runs the cyletor mod through the launcher's Game using Play, sending input lines (commands, key
 * presses, aims, ticks, player switches) and checking both what the players are sent and the live
 * state of the entities spawned. Each test gets its own Play, and stop() ends the game after each
 * one. Tests that need an entity look it up by the id that spawnAndAim returns, in the current
 * player's level, and keep that object while ticks run.
 */
package com.cyletor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyletor.stand.AbilityManager;
import com.cyletor.stand.StandData;
import com.cyletor.stand.StandType;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.Wolf;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

class StandsTest {
    private final Play play = new Play();

    /** The mod keeps stands' running work in static maps by player and clears them when the server stops. */
    @AfterEach
    void stop() { play.game.stop(); }

    /**
     * Spawns a zombie three blocks along x, aims at it and returns that same entity, so tests can
     * read its health or position as ticks pass.
     */
    private LivingEntity zombieInFront() {
        return (LivingEntity) play.game.current().m_9236_().m_6815_(play.spawnAndAim("minecraft:zombie", 3, 0, 0));
    }

    @Test
    void standCommandSetsTheStandAndRKeySummonsIt() {
        ServerPlayer dev = play.game.current();
        // The reply is the first output line, prefixed with the player's name and a colon.
        assertEquals("Dev: Stand: star_platinum", play.run("/jojo stand star_platinum").get(0));
        assertEquals(StandType.STAR_PLATINUM, StandData.getStand(dev));
        // Two ticks give the summoned stand time to appear before status lists it.
        play.run("key R", "tick 2");
        assertTrue(play.text("status").contains("cyletor:stand"));
    }

    @Test
    void barrageKeyLowersTheZombiesHealth() {
        play.run("/jojo stand star_platinum", "key R", "tick 2");
        LivingEntity z = zombieInFront();
        play.run("key Z", "tick 60");
        // Only checks that health fell below its maximum; any amount of barrage damage passes.
        assertTrue(z.m_21223_() < z.m_21233_(), "zombie health " + z.m_21223_());
    }

    @Test
    void highPriestessTrapIsSetByPlacingTheCopiedBlock() {
        play.run("/jojo stand high_priestess", "key R", "tick 2", "aim 2.5 -1 0.5", "key X", "tick 1");
        // The first line of the aim-and-use output must be the action bar message.
        assertEquals("Dev (action bar): Trap set.", play.run("aim 0.5 -0.9 3.5", "use").get(0));
        // The zombie is spawned one block above the aim point at the same x and z (0.5, 3.5), so
        // it stands on the placed block.
        LivingEntity z = (LivingEntity) play.game.current().m_9236_().m_6815_(play.spawnAndAim("minecraft:zombie", 0.5, 1, 3.5));
        play.run("tick 3");
        assertTrue(z.m_21223_() < 14, "zombie health " + z.m_21223_());
    }

    @Test
    void timeStopFreezesTheZombieAndTellsTheCaster() {
        play.run("/jojo stand star_platinum", "key R", "tick 2");
        LivingEntity z = zombieInFront();
        // text() joins all lines, so the action bar message may appear anywhere in the output of
        // these two steps.
        String out = play.text("key X", "tick 2");
        assertTrue(out.contains("Dev (action bar): "), out);
        // The position is read after the stop has begun; 20 more ticks must leave it within 1e-6.
        double x = z.m_20185_();
        play.run("tick 20");
        assertEquals(x, z.m_20185_(), 1e-6);
    }

    @Test
    void cowHeldByTwoTimeStopsMovesAgainWhenBothEnd() {
        play.run("/jojo stand star_platinum", "key R", "join Foe", "as Foe");
        // "as Foe" made Foe the current player, so current() now returns Foe, not Dev.
        ServerPlayer foe = play.game.current();
        StandData.setStand(foe, StandType.STAR_PLATINUM);
        foe.m_6021_(80.5, 0, 0.5);
        // Foe is moved to x 80.5 and the cow spawned at 40.5, 40 blocks from Foe.
        Mob cow = (Mob) foe.m_9236_().m_6815_(play.spawnAndAim("minecraft:cow", 40.5, 0, 0.5));
        // Foe's time stop starts 10 ticks after Dev's, so the two overlap; the 200 ticks let both
        // end before the cow's AI flag is checked.
        play.run("key R", "tick 2", "as Dev", "key X", "tick 10", "as Foe", "key X", "tick 200");
        assertFalse(cow.m_21525_(), "the cow is left without AI");
    }

    @Test
    void carSummonedBesideAZombieDoesNotRamIt() {
        play.run("/jojo stand wheel_of_fortune");
        LivingEntity z = (LivingEntity) play.game.current().m_9236_().m_6815_(play.spawnAndAim("minecraft:zombie", 1.5, 0, 0.5));
        play.run("key R", "tick 3");
        // A zombie starts at 20 health, so a single ram of at least 6.1 would leave it at 13.9 or
        // less, below the bound.
        assertTrue(z.m_21223_() > 14, "a ram takes at least 6.1, zombie health " + z.m_21223_());
    }

    @Test
    void levelThreeTumorHitsTakeFive() {
        play.run("/jojo stand empress", "key R", "tick 2");
        LivingEntity stand = (LivingEntity) play.game.current().m_9236_().m_6815_(play.spawnAndAim("minecraft:armor_stand", 3.5, 0, 0.5));
        play.run("key Z", "tick 21", "key X", "tick 21", "key X", "tick 20");
        float before = stand.m_21223_();
        play.run("tick 20");
        // Exactly 5.0 (within 1e-4) must be lost in these 20 ticks, so the amount of damage is
        // checked, not only that some landed.
        assertEquals(before - 5.0f, stand.m_21223_(), 1e-4);
    }

    @Test
    void unknownStandIdClearsTheStand() {
        play.run("/jojo stand star_platinum", "/jojo stand nonsense_id");
        // A bad id after a valid one leaves no stand at all, not the earlier one.
        assertNull(StandData.getStand(play.game.current()));
    }

    @Test
    void genieChoiceWithoutGenieIsRefused() {
        assertTrue(play.text("/jojochoice wealth").contains("Dev (action bar): "));
        assertFalse(play.game.current().m_150109_().m_36063_(new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.f_42417_)));
    }

    @Test
    void pillarTempleBringsFourPillarMen() {
        String out = play.text("place cyletor:pillar_temple", "status");
        // The limit -1 keeps a trailing empty piece, so the piece count is always matches plus
        // one: "a cyletor:pillar_man" splits into 2 pieces, giving 1.
        assertEquals(4, out.split("cyletor:pillar_man", -1).length - 1, out);
    }

    /** Feeds the animal until it is tamed, then shoots stand arrows at it until one awakens a Stand. */
    private String tameAndAwaken(String type, double x, String food) {
        int id = play.spawnAndAim(type, x, 0, 0.5);
        TamableAnimal animal = (TamableAnimal) play.game.current().m_9236_().m_6815_(id);
        play.run("hold " + food + " 64");
        // Feeds at most 64 times and stops as soon as the animal is tamed.
        for (int i = 0; i < 64 && !animal.m_21824_(); i++) play.run("aim " + id, "use");
        play.run("hold cyletor:stand_arrow 16");
        String out = "";
        // At most 16 shots, each followed by 25 ticks; the output of every shot is added, and the
        // result is empty if no line was produced.
        for (int i = 0; i < 16 && !out.contains("awakened a Stand!"); i++) out += play.text("aim " + id, "key G", "tick 25");
        return out;
    }

    @Test
    void tamedDogAndParrotAwakenAndTheFoolGoesForWhatItsOwnerHits() {
        assertTrue(tameAndAwaken("minecraft:parrot", -2, "minecraft:wheat_seeds").contains("Dev: Your parrot has awakened a Stand!"));
        assertTrue(tameAndAwaken("minecraft:wolf", 2.5, "minecraft:bone").contains("Dev: Your dog has awakened a Stand!"));
        int cow = play.spawnAndAim("minecraft:cow", 5, 0, 3);
        play.run("attack " + cow, "tick 2");
        // Takes the first wolf found near the player, which is the tamed one since no other wolf
        // was spawned.
        Wolf fool = play.game.current().m_9236_().m_6443_(Wolf.class, play.game.current().m_20191_().m_82400_(9), w -> true).get(0);
        assertEquals(cow, fool.m_5448_().m_19879_());
    }

    /** Every ability of every stand runs on the server without failing and then waits on its cooldown. */
    @ParameterizedTest
    @EnumSource(StandType.class)
    void everyAbilityRuns(StandType type) {
        ServerPlayer dev = play.game.current();
        zombieInFront();
        StandData.setStand(dev, type);
        // Each slot is used in turn with 5 ticks between, against the zombie spawned first.
        for (int slot = 0; slot < type.abilities.length; slot++) {
            AbilityManager.use(dev, slot);
            play.run("tick 5");
        }
        play.run("tick 40");
        // Any line with "Error:" in the whole output of this test fails it.
        assertFalse(String.join("\n", play.out).contains("Error:"), String.join("\n", play.out));
    }
}
