// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.common.MinecraftForge;

/** The client's own player; its input is handed on to Forge's MovementInputUpdateEvent each tick. */
public class LocalPlayer extends AbstractClientPlayer {
    public Input f_108618_ = new Input(); // input

    public LocalPlayer(ClientLevel level, GameProfile profile) { super(level, profile); }

    @Override public void m_5661_(Component msg, boolean actionBar) { net.minecraft.client.Minecraft.m_91087_().showMessage(msg, actionBar); }
    @Override public void m_213846_(Component msg) { m_5661_(msg, false); }

    /** aiStep: the movement keys become the input (sneaking slows it), the event may change it, and it drives the player. */
    @Override
    public void m_8107_() {
        Options o = Minecraft.m_91087_().f_91066_;
        Input in = f_108618_;
        in.f_108568_ = o.f_92085_.m_90857_(); in.f_108569_ = o.f_92087_.m_90857_();
        in.f_108570_ = o.f_92086_.m_90857_(); in.f_108571_ = o.f_92088_.m_90857_();
        in.f_108567_ = in.f_108568_ == in.f_108569_ ? 0 : in.f_108568_ ? 1 : -1;
        in.f_108566_ = in.f_108570_ == in.f_108571_ ? 0 : in.f_108570_ ? 1 : -1;
        in.f_108572_ = o.f_92089_.m_90857_();
        in.f_108573_ = o.f_92090_.m_90857_();
        if (in.f_108573_) { in.f_108566_ *= 0.3f; in.f_108567_ *= 0.3f; }
        MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(this, in));
        f_20900_ = in.f_108566_; f_20902_ = in.f_108567_; f_20899_ = in.f_108572_;
        m_20260_(in.f_108573_);
        super.m_8107_();
    }
}
