// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public abstract class Screen implements Renderable, GuiEventListener {
    protected final Component f_96539_; // title
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    protected Minecraft f_96541_; // minecraft
    public int f_96543_; // width
    public int f_96544_; // height
    protected Font f_96547_; // font

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    // getTitle
    public Component m_96636_() {
        return f_96539_;
    }

    // init(Minecraft, width, height): called by Minecraft.setScreen and on resize
    public final void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        children.clear();
        renderables.clear();
        m_7856_();
    }

    // init
    protected void m_7856_() {
    }

    // addRenderableWidget
    protected <T extends GuiEventListener & Renderable> T m_142416_(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    // children
    public List<? extends GuiEventListener> m_6702_() {
        return children;
    }

    // render
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable r : renderables) r.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    // renderBackground
    public void m_280273_(GuiGraphics graphics) {
        // One solid fill replaces the game's background, which is a vertical gradient while a
        // level is loaded and a dirt texture otherwise.
        graphics.m_280509_(0, 0, f_96543_, f_96544_, 0xC0101010);
    }

    // mouseClicked: the first child that takes the click
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : children) {
            if (child.m_6375_(mouseX, mouseY, button)) return true;
        }
        return false;
    }

    // keyPressed
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && m_6913_()) {
            m_7379_();
            return true;
        }
        // Each child is offered the key in turn, whereas the game passes it only to the focused
        // child.
        for (GuiEventListener child : children) {
            if (child.m_7933_(keyCode, scanCode, modifiers)) return true;
        }
        return false;
    }

    // shouldCloseOnEsc
    public boolean m_6913_() {
        return true;
    }

    // onClose
    public void m_7379_() {
        f_96541_.m_91152_(null);
    }

    // isPauseScreen
    public boolean m_7043_() {
        return true;
    }

    // tick
    public void m_86600_() {
    }

    // removed
    public void m_7861_() {
    }
}
