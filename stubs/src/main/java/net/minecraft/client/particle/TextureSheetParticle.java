// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public abstract class TextureSheetParticle extends SingleQuadParticle {
    protected TextureAtlasSprite f_108321_; // sprite

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z, double dx, double dy, double dz) {
        super(level, x, y, z, dx, dy, dz);
    }

    // setSprite
    protected void m_108337_(TextureAtlasSprite sprite) {
        this.f_108321_ = sprite;
    }

    // pickSprite
    public void m_108335_(SpriteSet sprites) {
        m_108337_(sprites.m_213979_(f_107223_));
    }

    // setSpriteFromAge
    public void m_108339_(SpriteSet sprites) {
        if (!f_107220_) m_108337_(sprites.m_5819_(f_107224_, f_107225_));
    }

    @Override
    protected float m_5970_() {
        // A missing sprite gives the whole 0 to 1 texture range in these four getters, unlike
        // Minecraft, which reads the sprite directly and throws on null.
        return f_108321_ == null ? 0.0F : f_108321_.m_118409_();
    }

    @Override
    protected float m_5952_() {
        return f_108321_ == null ? 1.0F : f_108321_.m_118410_();
    }

    @Override
    protected float m_5951_() {
        return f_108321_ == null ? 0.0F : f_108321_.m_118411_();
    }

    @Override
    protected float m_5950_() {
        return f_108321_ == null ? 1.0F : f_108321_.m_118412_();
    }
}
