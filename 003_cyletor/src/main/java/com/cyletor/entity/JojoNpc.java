/*
 * Stationary NPC whose right-click behaviour depends on a role fixed at construction. A merchant
 * swaps diamonds for a Stand Arrow, a teacher swaps experience levels for Hamon through StandData,
 * and a genie posts a clickable two-choice chat prompt that runs the /jojochoice command. Each
 * interaction runs on the server only. Every-tick logic removes genies after a minute and other
 * roles after fifteen minutes once no player is near. It rejects all damage except sources
 * carrying one tag.
 */
package com.cyletor.entity;

import com.cyletor.registry.ModItems;
import com.cyletor.stand.StandData;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/** Stationary, invulnerable NPCs that look at players.
 *  MERCHANT sells a Stand Arrow for 20 diamonds; TEACHER teaches Hamon for 10 levels;
 *  GENIE offers a choice through clickable chat. */
public class JojoNpc extends PathfinderMob {

    /**
     * Checked against the total count across all matching stacks, not against a single stack.
     */
    public static final int ARROW_PRICE_DIAMONDS = 20;
    public static final int HAMON_PRICE_LEVELS = 10;
    /**
     * 20 ticks per second, so 20 × 60 × 15 = 18000 ticks.
     */
    private static final int LIFETIME_TICKS = 20 * 60 * 15; // 15 minutes

    public enum Role { MERCHANT, TEACHER, GENIE }

    /**
     * Final and set only by the constructor, so an NPC never changes role; interaction and despawn
     * both branch on it.
     */
    public final Role role;

    public JojoNpc(EntityType<? extends PathfinderMob> type, Level level, Role role) {
        super(type, level);
        this.role = role;
        m_21530_();
    }

    /**
     * Health is 60, and the second attribute is 0 on top of the pathfinder-mob defaults.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.m_21552_()
            .m_22268_(Attributes.f_22276_, 60.0D)
            .m_22268_(Attributes.f_22279_, 0.0D);
    }

    @Override
    protected void m_8099_() {
        // Lower numbers win, so floating takes priority over looking at players, which takes
        // priority over idle looking.
        this.f_21345_.m_25352_(0, new FloatGoal(this)); // stay afloat in water
        this.f_21345_.m_25352_(1, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(2, new RandomLookAroundGoal(this));
    }

    /**
     * Returning false reports the hit as not applied, so untagged damage neither hurts nor kills
     * the NPC.
     */
    @Override
    public boolean m_6469_(DamageSource src, float amt) {
        // only damage carrying this tag gets through, everything else bounces off
        if (src.m_269533_(DamageTypeTags.f_268738_)) {
            return super.m_6469_(src, amt);
        }
        return false;
    }

    @Override public boolean m_6094_() { return false; }       // cannot be pushed around
    @Override public boolean m_6785_(double range) { return false; } // never despawns by distance

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Despawn decisions are made on the server only; the client just mirrors the removal.
        if (this.m_9236_().f_46443_) return;
        // genies vanish after one minute
        if (this.role == Role.GENIE && this.f_19797_ > 1200) { this.m_146870_(); return; }
        // after 15 minutes, despawn once no player is within 12 blocks
        if (this.f_19797_ > LIFETIME_TICKS && this.m_9236_().m_45930_(this, 12.0D) == null) {
            // With no nearby player the NPC is removed on the first tick after 18000. If a player
            // stays within 12 blocks it lingers and is checked again each tick.
            this.m_146870_();
        }
    }

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        // The client reports SUCCESS without acting, and the server does the real work, so trades
        // and teaching never run twice.
        if (this.m_9236_().f_46443_) return InteractionResult.SUCCESS;
        if (player instanceof ServerPlayer sp) {
            // Any role other than MERCHANT or GENIE falls to the else branch, so TEACHER needs no
            // explicit test.
            if (this.role == Role.MERCHANT) trade(sp);
            else if (this.role == Role.GENIE) genieDialog(sp);
            else teach(sp);
        }
        // CONSUME is returned even when the player could not pay, so the click never falls through
        // to other interactions.
        return InteractionResult.CONSUME;
    }

    /**
     * Stays null until setGenieOwner is called. A UUID never equals null, so until then every
     * player gets the dialogue.
     */
    private UUID genieOwner;

    /** The genie's chat dialogue: ask -> [1] Revive | [2] Wealth -> /jojochoice. */
    private void genieDialog(ServerPlayer sp) {
        // The owner gets a single overlay message (second argument true) instead of the choices.
        if (sp.m_20148_().equals(genieOwner)) {
            sp.m_5661_(Component.m_237115_("msg.cyletor.genie_owner"), true);
            return;
        }
        sp.m_213846_(Component.m_237115_("msg.cyletor.genie_ask"));
        Component revive = Component.m_237115_("msg.cyletor.genie_revive").m_130948_(
            Style.f_131099_
                .m_131140_(ChatFormatting.RED)
                .m_131142_(new ClickEvent(
                    ClickEvent.Action.RUN_COMMAND, "/jojochoice revive")));
        Component wealth = Component.m_237115_("msg.cyletor.genie_wealth").m_130948_(
            Style.f_131099_
                .m_131140_(ChatFormatting.GOLD)
                .m_131142_(new ClickEvent(
                    ClickEvent.Action.RUN_COMMAND, "/jojochoice wealth")));
        // Sends one line, "[1] revive [2] wealth". Each choice runs its /jojochoice subcommand as
        // the clicking player.
        sp.m_213846_(Component.m_237113_("  [1] ").m_7220_(revive)
            .m_7220_(Component.m_237113_("    [2] ")).m_7220_(wealth));
        this.m_5496_(SoundEvents.f_12508_, 1.0F, 0.6F);
    }

    /** Sets the player this genie belongs to. */
    public void setGenieOwner(UUID owner) { this.genieOwner = owner; }

    /**
     * Creative players skip both the price check and the payment.
     */
    private void trade(ServerPlayer sp) {
        boolean creative = sp.m_150110_().f_35937_;
        if (!creative && count(sp, Items.f_42415_) < ARROW_PRICE_DIAMONDS) {
            sp.m_5661_(Component.m_237110_("npc.cyletor.merchant.poor", ARROW_PRICE_DIAMONDS), false);
            this.m_5496_(SoundEvents.f_12507_, 1.0F, 0.8F);
            return;
        }
        // Example: stacks of 15 and 10 diamonds count as 25, so the sale passes. remove then takes
        // 15 from the first stack and 5 from the second, leaving 5.
        if (!creative) remove(sp, Items.f_42415_, ARROW_PRICE_DIAMONDS);
        ItemStack arrow = new ItemStack(ModItems.STAND_ARROW.get());
        // If the inventory cannot take the arrow, it is passed to the player's drop call so the
        // purchase is never lost.
        if (!sp.m_150109_().m_36054_(arrow)) sp.m_36176_(arrow, false);
        sp.m_5661_(Component.m_237115_("npc.cyletor.merchant.bought"), false);
        this.m_5496_(SoundEvents.f_12509_, 1.0F, 0.7F);
    }

    /**
     * Players who already have Hamon are refused before any cost is checked, so they are never
     * charged twice.
     */
    private void teach(ServerPlayer sp) {
        if (StandData.hasHamon(sp)) {
            sp.m_5661_(Component.m_237115_("npc.cyletor.teacher.known"), false);
            return;
        }
        boolean creative = sp.m_150110_().f_35937_;
        if (!creative && sp.f_36078_ < HAMON_PRICE_LEVELS) {
            sp.m_5661_(Component.m_237110_("npc.cyletor.teacher.poor", HAMON_PRICE_LEVELS), false);
            this.m_5496_(SoundEvents.f_12507_, 1.0F, 1.0F);
            return;
        }
        // Levels are removed as a negative level change. The earlier check keeps a non-creative
        // player at zero or above.
        if (!creative) sp.m_6749_(-HAMON_PRICE_LEVELS);
        StandData.setHamon(sp, true);
        // Synced after the flag changes so the client's copy of the Stand data reflects Hamon.
        StandData.sync(sp);
        sp.m_5661_(Component.m_237115_("npc.cyletor.teacher.learned"), false);
        this.m_5496_(SoundEvents.f_12275_, 1.0F, 1.0F);
    }

    /**
     * Sums stack sizes of the given item over the inventory's f_35974_ list only, so items in
     * other inventory lists are not counted.
     */
    private static int count(Player p, Item item) {
        int n = 0;
        for (ItemStack s : p.m_150109_().f_35974_) {
            if (s.m_150930_(item)) n += s.m_41613_();
        }
        return n;
    }

    /**
     * Walks slots in order and shrinks matching stacks until amt reaches zero. When fewer items
     * exist than requested, it takes what there is and stops without error.
     */
    private static void remove(Player p, Item item, int amt) {
        for (ItemStack s : p.m_150109_().f_35974_) {
            if (amt <= 0) break;
            if (s.m_150930_(item)) {
                int take = Math.min(amt, s.m_41613_());
                s.m_41774_(take);
                amt -= take;
            }
        }
    }
}
