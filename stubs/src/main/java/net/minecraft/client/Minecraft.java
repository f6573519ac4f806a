// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.client;

import java.io.File;
import java.util.function.BiConsumer;
import javax.annotation.Nullable;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;

/** The client: its level and local player, options, screen and renderers (presentation records only). */
public class Minecraft {
    /**
     * Fixed false in this stub, while the game sets it from the detected operating system.
     */
    public static final boolean f_91002_ = false; // ON_OSX
    private static Minecraft instance;

    @Nullable public ClientLevel f_91073_; // level
    @Nullable public LocalPlayer f_91074_; // player
    @Nullable public Screen f_91080_; // screen
    public final Options f_91066_ = new Options(); // options
    public final Font f_91062_ = new Font(); // font
    public final File f_91069_ = new File("run"); // gameDirectory
    public final GameRenderer f_91063_ = new GameRenderer(); // gameRenderer
    public final LevelRenderer f_91060_ = new LevelRenderer(); // levelRenderer
    public final MouseHandler f_91067_ = new MouseHandler(); // mouseHandler
    public final net.minecraft.client.gui.Gui f_91065_ = new net.minecraftforge.client.gui.overlay.ForgeGui(this); // gui
    public final net.minecraft.client.particle.ParticleEngine f_91061_ = new net.minecraft.client.particle.ParticleEngine(); // particleEngine
    private final com.mojang.blaze3d.platform.Window window = new com.mojang.blaze3d.platform.Window(854, 480, 2.0);
    private final TextureManager textureManager = new TextureManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final ResourceManager resourceManager = new ResourceManager();
    private final SoundManager soundManager = new SoundManager();
    private final RenderTarget mainRenderTarget = new TextureTarget(854, 480, true, f_91002_);
    private final net.minecraft.client.color.block.BlockColors blockColors = new net.minecraft.client.color.block.BlockColors();
    @Nullable private IntegratedServer server;
    @Nullable private ClientPacketListener connection;
    @Nullable private Entity cameraEntity;
    private boolean running = true;
    /** Where messages the local player receives go (the launcher prints them). */
    public BiConsumer<Component, Boolean> messages = (m, overlay) -> {};

    public Minecraft() { instance = this; }

    public static Minecraft m_91087_() { return instance; } // getInstance

    public void join(IntegratedServer server, ClientPacketListener connection, ClientLevel level, LocalPlayer player) {
        this.server = server;
        this.connection = connection;
        this.f_91073_ = level;
        this.f_91074_ = player;
        this.cameraEntity = player;
        f_91061_.m_107342_(level);
        f_91060_.m_109701_(level);
    }

    @Nullable public IntegratedServer m_91092_() { return server; } // getSingleplayerServer
    @Nullable public ClientPacketListener m_91403_() { return connection; } // getConnection
    public boolean m_91104_() { return false; } // isPaused: a paused singleplayer game never happens here
    public void m_91152_(@Nullable Screen screen) { // setScreen
        if (f_91080_ != null && f_91080_ != screen) f_91080_.m_7861_();
        f_91080_ = screen;
        // A null screen only clears the current one here. The game instead opens the title screen
        // when there is no level, and grabs or releases the mouse, neither of which happens in
        // this stub.
        if (screen == null) return;
        KeyMapping.m_90847_(); // releaseAll
        // The game passes the window's gui-scaled size. Half the 854x480 target gives 427x240.
        screen.m_6575_(this, mainRenderTarget.f_83915_ / 2, mainRenderTarget.f_83916_ / 2);
    }
    public void m_91395_() { running = false; } // stop
    public boolean isRunning() { return running; }
    @Nullable public Entity m_91288_() { return cameraEntity; } // getCameraEntity
    public void m_91118_(@Nullable Entity e) { cameraEntity = e; } // setCameraEntity
    public void showMessage(Component msg, boolean overlay) { messages.accept(msg, overlay); }

    public TextureManager m_91097_() { return textureManager; } // getTextureManager
    public RenderBuffers m_91269_() { return renderBuffers; } // renderBuffers
    public BlockRenderDispatcher m_91289_() { return blockRenderer; } // getBlockRenderer
    public EntityRenderDispatcher m_91290_() { return entityRenderDispatcher; } // getEntityRenderDispatcher
    public ItemRenderer m_91291_() { return itemRenderer; } // getItemRenderer
    public ResourceManager m_91098_() { return resourceManager; } // getResourceManager
    public SoundManager m_91106_() { return soundManager; } // getSoundManager
    public RenderTarget m_91385_() { return mainRenderTarget; } // getMainRenderTarget
    public net.minecraft.client.color.block.BlockColors m_91298_() { return blockColors; } // getBlockColors
    /**
     * Always 1.0 here, while the game returns the current frame's partial tick, a value between 0
     * and 1 that changes from frame to frame.
     */
    public float m_91296_() { return 1.0f; } // getFrameTime
    public com.mojang.blaze3d.platform.Window m_91268_() { return window; } // getWindow
}
