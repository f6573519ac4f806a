// Host stand-in (Minecraft 1.20.1 / Forge 47): Minecraft's part of the start, a singleplayer game run by text lines.
package launcher;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.storage.PrimaryLevelData;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A singleplayer game: an integrated server with a flat overworld and the mod's dimensions, player
 * Dev (operator), and a client in the same process joined through the loopback connection.
 * {@link #run} takes one input line and everything the players receive is handed to the output.
 */
public final class Game {
    public final IntegratedServer server = new IntegratedServer();
    public final Minecraft mc;
    private final Consumer<String> out;
    private final Map<String, ServerPlayer> players = new LinkedHashMap<>();
    public final Map<ResourceLocation, LootTable> lootTables = new LinkedHashMap<>();
    private ServerPlayer current;
    private final List<KeyMapping> clicked = new ArrayList<>();
    /** Each player's own client: what the server sent it while another player was current, and its open screen. */
    private final Map<String, List<Packet<?>>> pending = new LinkedHashMap<>();
    private final Map<String, net.minecraft.client.gui.screens.Screen> screens = new LinkedHashMap<>();

    public Game(Consumer<String> out) {
        this.out = out;
        ModLoader.load();
        DamageTypes.bootstrap(server.m_206579_());
        loadData("damage_type", (id, json) -> server.m_206579_().m_175515_(Registries.f_268580_).register(id, damageType(json)));
        PrimaryLevelData data = new PrimaryLevelData();
        data.dayTime = 1000;
        server.addLevel(new ServerLevel(server, data, Level.f_46428_, new DimensionType(-64, 384, true, false), Game::flatOverworld));
        loadData("dimension", this::addDimension);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().m_82094_()));
        for (ResourceLocation id : BuiltInLootTables.CHESTS) {
            // Each chest table starts empty, so LootTableLoadEvent handlers see only what mods
            // add, and other kinds of table are never loaded. In the game the event gets the table
            // with the pools read from the data files.
            LootTable t = new LootTable();
            MinecraftForge.EVENT_BUS.post(new LootTableLoadEvent(id, t));
            lootTables.put(id, t);
        }
        server.op("Dev");
        server.setEntitySync(new Sync());
        mc = new Minecraft();
        mc.messages = (m, overlay) -> print(current.m_36316_().getName(), m, overlay ? "action bar" : null);
        SimpleChannel.setLocalPlayer(() -> current);
        current = login("Dev");
        bindClient();
        flush();
    }

    private static BlockState flatOverworld(int x, int y, int z) {
        if (y == -64) return Blocks.f_50752_.m_49966_();
        if (y < -1) return Blocks.f_50069_.m_49966_();
        if (y == -1) return Blocks.f_50440_.m_49966_();
        return Blocks.f_50016_.m_49966_();
    }

    // ---- data files ----

    /** Reads data/<namespace>/<folder>/<name>.json from every classpath root. */
    private static void loadData(String folder, java.util.function.BiConsumer<ResourceLocation, JsonObject> use) {
        try {
            // Only a file that sits directly in the folder is read, from a jar or a directory
            // alike. The game also loads files from subfolders of it and names them with the
            // subpath, as in ns:sub/name.
            Enumeration<URL> roots = Game.class.getClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if ("jar".equals(root.getProtocol())) {
                    try (JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile()) {
                        for (var e : java.util.Collections.list(jar.entries())) {
                            String[] p = e.getName().split("/");
                            if (p.length == 4 && p[0].equals("data") && p[2].equals(folder) && p[3].endsWith(".json"))
                                try (InputStream in = jar.getInputStream(e)) { use.accept(new ResourceLocation(p[1], p[3].replace(".json", "")), json(in)); }
                        }
                    }
                    continue;
                }
                Path base = Paths.get(root.toURI());
                try (Stream<Path> files = Files.walk(base)) {
                    for (Path f : (Iterable<Path>) files::iterator) {
                        Path rel = base.relativize(f);
                        if (rel.getNameCount() == 3 && rel.getName(1).toString().equals(folder) && f.toString().endsWith(".json"))
                            try (InputStream in = Files.newInputStream(f)) { use.accept(new ResourceLocation(rel.getName(0).toString(), rel.getName(2).toString().replace(".json", "")), json(in)); }
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Cannot read data/" + folder, e);
        }
    }

    private static JsonObject json(InputStream in) {
        return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static DamageType damageType(JsonObject j) {
        // Only message_id and exhaustion are read, and exhaustion is 0 when absent. Vanilla damage
        // type files must also give scaling and may give effects and death_message_type; none of
        // these reaches the DamageType here.
        return new DamageType(j.get("message_id").getAsString(), j.has("exhaustion") ? j.get("exhaustion").getAsFloat() : 0.0f);
    }

    /** A level from data/<ns>/dimension/<name>.json: its dimension type and a flat generator. */
    private void addDimension(ResourceLocation id, JsonObject j) {
        JsonObject type = new JsonObject();
        JsonElement t = j.get("type");
        if (t.isJsonObject()) type = t.getAsJsonObject();
        else {
            ResourceLocation tid = new ResourceLocation(t.getAsString());
            InputStream in = Game.class.getClassLoader().getResourceAsStream("data/" + tid.m_135827_() + "/dimension_type/" + tid.m_135815_() + ".json");
            if (in != null) type = json(in);
        }
        // A type given as an id with no matching dimension_type file on the classpath, such as a
        // built-in vanilla type, leaves the object empty. The level then gets min_y 0, height 256,
        // skylight on and no fixed time, where the game would resolve the id from its registry.
        int minY = type.has("min_y") ? type.get("min_y").getAsInt() : 0;
        DimensionType dt = new DimensionType(minY, type.has("height") ? type.get("height").getAsInt() : 256,
                !type.has("has_skylight") || type.get("has_skylight").getAsBoolean(), type.has("fixed_time"));
        List<BlockState> layers = new ArrayList<>();
        JsonObject gen = j.getAsJsonObject("generator");
        // The generator is read only for settings.layers, the flat generator's form. A dimension
        // with a noise or other generator has no layers here, so every position in it is air.
        if (gen != null && gen.has("settings") && gen.getAsJsonObject("settings").has("layers"))
            for (JsonElement l : gen.getAsJsonObject("settings").getAsJsonArray("layers")) {
                BlockState st = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(l.getAsJsonObject().get("block").getAsString())).m_49966_();
                for (int i = 0; i < l.getAsJsonObject().get("height").getAsInt(); i++) layers.add(st);
            }
        PrimaryLevelData data = new PrimaryLevelData();
        if (type.has("fixed_time")) data.dayTime = type.get("fixed_time").getAsLong();
        server.addLevel(new ServerLevel(server, data, ResourceKey.m_135785_(Registries.f_256858_, id), dt,
                (x, y, z) -> y - minY >= 0 && y - minY < layers.size() ? layers.get(y - minY) : Blocks.f_50016_.m_49966_()));
    }

    // ---- players and the client ----

    private ServerPlayer login(String name) {
        ServerLevel level = server.m_129783_();
        ServerPlayer p = new ServerPlayer(server, level, new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name));
        p.f_8906_ = new ServerGamePacketListenerImpl(p, packet -> receive(name, packet));
        players.put(name, p);
        server.m_6846_().m_11261_(p);
        return p;
    }

    private ServerPlayer player(String name) { return server.m_6846_().m_11255_(name); }

    /** The client takes the current player's view: a copy of its level and a local player. */
    private void bindClient() {
        ClientStart.start(mc);
        ServerLevel level = current.m_284548_();
        ClientLevel cl = new ClientLevel(level, level.m_46472_(), level.m_6042_(), server.m_206579_());
        cl.syncTime(level.m_46467_(), level.m_46468_());
        LocalPlayer lp = new LocalPlayer(cl, current.m_36316_());
        cl.m_104627_(current.m_19879_(), lp);
        ClientPacketListener conn = new ClientPacketListener(this::clientHandle);
        for (ServerPlayer p : server.m_6846_().m_11314_()) conn.addPlayerInfo(new PlayerInfo(p.m_36316_()));
        mc.join(server, conn, cl, lp);
        copy(current, lp);
        for (Entity e : level.m_104735_()) if (e != current) clientAdd(e);
    }

    /**
     * What the server sends to one player: messages are printed, the rest reaches the client, at once for
     * the current player (also while it respawns), in order when `as` makes another player current.
     */
    private void receive(String name, Packet<?> packet) {
        if (packet instanceof ClientboundSystemChatPacket c) print(name, c.content(), c.overlay() ? "action bar" : null);
        else if (packet instanceof ClientboundSetTitleTextPacket t) print(name, t.text(), "title");
        else if (packet instanceof ClientboundSetSubtitleTextPacket t) print(name, t.text(), "subtitle");
        else if (current == null || !name.equals(current.m_36316_().getName())) pending.computeIfAbsent(name, n -> new ArrayList<>()).add(packet);
        else if (mc.m_91403_() != null) mc.m_91403_().handle(packet);
    }

    private void print(String name, Component msg, String where) {
        out.accept(name + (where == null ? "" : " (" + where + ")") + ": " + msg.getString());
    }

    private void clientHandle(Packet<?> packet) {
        ClientLevel cl = mc.f_91073_;
        if (packet instanceof ClientboundCustomPayloadPacket c) {
            SimpleChannel ch = NetworkRegistry.channel(c.m_132042_());
            if (ch != null) ch.receive(c.m_132045_(), NetworkDirection.PLAY_TO_CLIENT, null);
        } else if (packet instanceof ClientboundAddEntityPacket a) {
            clientAdd(a.entity);
        } else if (packet instanceof ClientboundSetEntityDataPacket d) {
            Entity mirror = cl.m_6815_(d.entity().m_19879_());
            if (mirror != null) copy(d.entity(), mirror);
        } else if (packet instanceof ClientboundRemoveEntitiesPacket r) {
            for (int id : r.ids()) cl.m_104739_(id, Entity.RemovalReason.DISCARDED);
        } else if (packet instanceof ClientboundPlayerInfoUpdatePacket u) {
            for (GameProfile gp : u.profiles) mc.m_91403_().addPlayerInfo(new PlayerInfo(gp));
        }
    }

    private void clientAdd(Entity e) {
        ClientLevel cl = mc.f_91073_;
        if (cl.m_6815_(e.m_19879_()) != null) return;
        Entity mirror = e instanceof ServerPlayer sp ? new RemotePlayer(cl, sp.m_36316_()) : e.m_6095_().m_20615_(cl);
        if (mirror == null) return;
        mirror.m_20084_(e.m_20148_());
        cl.m_104627_(e.m_19879_(), mirror);
        copy(e, mirror);
    }

    /** The client copy takes the server entity's state. */
    private static void copy(Entity from, Entity to) {
        to.m_20343_(from.m_20185_(), from.m_20186_(), from.m_20189_());
        to.m_20011_(from.m_20191_());
        to.f_19854_ = from.f_19854_; to.f_19855_ = from.f_19855_; to.f_19856_ = from.f_19856_;
        to.m_146922_(from.m_146908_()); to.m_146926_(from.m_146909_());
        to.f_19859_ = from.f_19859_; to.f_19860_ = from.f_19860_;
        to.m_20256_(from.m_20184_());
        to.m_6853_(from.m_20096_());
        to.m_6842_(from.m_20145_());
        to.m_20242_(from.m_20068_());
        to.m_146915_(from.m_142038_());
        to.m_20260_(from.m_6144_());
        to.m_7311_(from.m_20094_());
        to.f_19797_ = from.f_19797_;
        to.m_20088_().copyFrom(from.m_20088_());
        // Forge's persistent data is never synced to clients in the game; here it is carried over
        // to the client copy.
        if (!from.getPersistentData().m_128456_()) to.getPersistentData().m_128391_(from.getPersistentData());
        if (from instanceof LivingEntity l && to instanceof LivingEntity m) {
            m.m_21153_(l.m_21223_());
            m.f_20883_ = l.f_20883_; m.f_20884_ = l.f_20884_; m.f_20885_ = l.f_20885_; m.f_20886_ = l.f_20886_;
            m.f_20916_ = l.f_20916_; m.f_20919_ = l.f_20919_; m.f_20911_ = l.f_20911_; m.f_20921_ = l.f_20921_;
            m.m_21008_(InteractionHand.MAIN_HAND, l.m_21205_());
            m.m_21008_(InteractionHand.OFF_HAND, l.m_21206_());
            m.m_21221_().clear();
            m.m_21221_().putAll(l.m_21221_());
        }
        if (from instanceof ServerPlayer sp && to instanceof net.minecraft.client.player.AbstractClientPlayer cp) {
            cp.gameType = sp.f_8941_.m_9290_();
            cp.m_150110_().f_35937_ = sp.m_150110_().f_35937_;
            cp.m_150110_().f_35935_ = sp.m_150110_().f_35935_;
        }
        Entity v = from.m_20202_();
        Entity mv = v == null ? null : to.m_9236_().m_6815_(v.m_19879_());
        if (mv != to.m_20202_()) { if (mv == null) to.m_8127_(); else to.m_7998_(mv, true); }
    }

    /** Server to client entity traffic for players: it goes through the player's connection. */
    private final class Sync implements net.minecraft.server.MinecraftServer.EntitySync {
        public void startTracking(ServerPlayer p, Entity e) {
            // Only the current player's connection gets tracking packets, where the game sends
            // them to every player tracking the entity. A client for another player is rebuilt
            // from the level when `as` selects it.
            if (p == current) p.f_8906_.m_9829_(e.m_5654_() != null ? e.m_5654_() : new ClientboundAddEntityPacket(e));
        }
        public void stopTracking(ServerPlayer p, int id) {
            if (p == current) p.f_8906_.m_9829_(new ClientboundRemoveEntitiesPacket(new int[] {id}));
        }
        public void update(ServerPlayer p, ServerLevel level) {
            if (p != current) return;
            if (mc.f_91073_ == null || mc.f_91073_.m_46472_() != level.m_46472_()) { bindClient(); return; }
            // A data packet goes out for each entity the level returns on every tick, whether or
            // not anything changed. The game sends entity data only when tracked values change.
            for (Entity e : level.m_104735_()) p.f_8906_.m_9829_(new ClientboundSetEntityDataPacket(e));
            mc.f_91073_.syncTime(level.m_46467_(), level.m_46468_());
            mc.f_91073_.syncWeather(level.m_46471_(), level.m_46470_());
        }
    }

    // ---- the input lines ----

    /** Runs one input line; returns false on quit. */
    public boolean run(String line) {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) return true;
        String[] a = line.split("\\s+");
        try {
            switch (a[0]) {
                case "quit" -> { stop(); return false; }
                case "tick" -> tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
                case "key" -> key(a[1], a.length > 2 ? a[2] : "press");
                case "hold" -> hold(a[1], a.length > 2 ? Integer.parseInt(a[2]) : 1);
                case "use" -> use(a.length > 1 ? Integer.parseInt(a[1]) : 0);
                case "spawn" -> spawn(a);
                case "aim" -> aim(a);
                case "attack" -> attack(a);
                case "sleep" -> current.m_5802_(current.m_20183_());
                case "join" -> { if (player(a[1]) == null) login(a[1]); }
                case "as" -> as(a[1]);
                case "status" -> status();
                case "place" -> place(a[1]);
                default -> {
                    if (line.startsWith("/")) server.m_129892_().m_230957_(current.m_20203_(), line);
                    else if (!ClientLines.run(this, a)) out.accept("Unknown line: " + line);
                }
            }
        } catch (RuntimeException e) {
            out.accept("Error: " + e);
            e.printStackTrace();
        }
        return true;
    }

    public ServerPlayer current() { return current; }
    public Consumer<String> out() { return out; }

    /** n game ticks, as long as the client runs. */
    public void tick(int n) {
        // Each server tick is followed by exactly one client tick and one frame. In the game the
        // integrated server runs on its own thread at 20 ticks a second, and the client draws
        // frames as fast as it can, independently of the ticks.
        for (int i = 0; i < n && mc.isRunning(); i++) {
            server.m_5705_(() -> false);
            ServerPlayer now = player(current.m_36316_().getName());
            if (now != null && now != current) { current = now; bindClient(); } // respawned
            clientTick();
        }
    }

    /** One client tick as Minecraft.tick runs it (screen, renderers, level, textures, particles), then one frame. */
    private void clientTick() {
        if (mc.f_91073_ == null) return;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (mc.f_91080_ != null) mc.f_91080_.m_86600_();
        mc.f_91063_.m_109148_();
        mc.f_91060_.m_109823_();
        mc.f_91073_.m_104804_();
        // The local player's input is written straight onto the server player rather than sent as
        // packets, so the server uses it on its next tick.
        ClientLines.sendInput(mc, current);
        if (mc.f_91074_ != null) mc.f_91073_.m_104784_(mc.f_91074_.m_146903_(), mc.f_91074_.m_146904_(), mc.f_91074_.m_146907_()); // animateTick
        mc.m_91097_().m_7673_();
        mc.f_91061_.m_107388_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        for (KeyMapping k : clicked) KeyMapping.m_90837_(k.getKey(), false);
        clicked.clear();
        ClientLines.frame(this);
    }

    /** key <key or name> [down|up]; without a state the key is pressed for the next client tick. */
    private void key(String name, String state) {
        KeyMapping k = ClientLines.mapping(mc, name);
        if (k == null) { out.accept("Unknown key: " + name); return; }
        boolean down = !state.equals("up");
        KeyMapping.m_90837_(k.getKey(), down);
        if (!down) return;
        KeyMapping.m_90835_(k.getKey());
        if (!state.equals("down")) clicked.add(k);
    }

    private void hold(String id, int count) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
        current.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item, count));
    }

    /** use [ticks]: presses the use key, then keeps using the held item that many ticks. */
    private void use(int ticks) {
        // Only the main hand is tried. The game tries the off hand too when the main hand's click
        // does nothing.
        if (!clickKey(1, mc.f_91066_.f_92095_)) return;
        // A right click goes to the entity under the crosshair first, then to the block, then to the held item, as the game does.
        HitResult hit = crosshair();
        // In the game Forge first posts EntityInteractSpecific for the exact hit point and only
        // then EntityInteract; here only EntityInteract is posted.
        if (hit instanceof EntityHitResult e && !MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(current, InteractionHand.MAIN_HAND, e.m_82443_()))
                && e.m_82443_().m_6096_(current, InteractionHand.MAIN_HAND).m_19077_()) return;
        ItemStack stack = current.m_21205_();
        // Only the held item's use-on action runs. In the game the clicked block's own use action
        // gets the click first, unless the player sneaks holding an item.
        if (hit instanceof BlockHitResult b && b.m_6662_() == HitResult.Type.BLOCK
                && !MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(current, InteractionHand.MAIN_HAND, b.m_82425_(), b)) && !stack.m_41619_()) {
            InteractionResult r = stack.m_41720_().m_6225_(new UseOnContext(current, InteractionHand.MAIN_HAND, b));
            if (r.m_19080_()) current.m_6674_(InteractionHand.MAIN_HAND);
            if (r.m_19077_()) return;
        }
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(current, InteractionHand.MAIN_HAND))) return;
        if (current.m_36335_().m_41519_(stack.m_41720_())) return;
        InteractionResultHolder<ItemStack> r = stack.m_41682_(current.m_9236_(), current, InteractionHand.MAIN_HAND);
        if (r.m_19095_() != stack) current.m_21008_(InteractionHand.MAIN_HAND, r.m_19095_());
        for (int i = 0; i < ticks && current.m_6117_(); i++) tick(1);
        if (current.m_6117_()) current.m_5810_();
    }

    /** The client's attack (0) or use (1) key fires: Forge's event first; when cancelled, only the hand may swing. */
    private boolean clickKey(int button, KeyMapping key) {
        InputEvent.InteractionKeyMappingTriggered click = new InputEvent.InteractionKeyMappingTriggered(button, key, InteractionHand.MAIN_HAND);
        if (!MinecraftForge.EVENT_BUS.post(click)) return true;
        if (click.shouldSwingHand()) current.m_6674_(InteractionHand.MAIN_HAND);
        return false;
    }

    /** What the crosshair meets within reach: the nearest entity before any block, else the block (or a miss). */
    private HitResult crosshair() {
        // Entities and blocks share one 4.5-block reach here. The game limits entity hits to a
        // shorter reach than block hits, 3 against 4.5 in survival.
        Vec3 eye = current.m_146892_(), end = eye.m_82549_(current.m_20154_().m_82490_(4.5));
        BlockHitResult block = current.m_9236_().m_45547_(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, current));
        if (block.m_6662_() == HitResult.Type.BLOCK) end = block.m_82450_();
        EntityHitResult e = net.minecraft.world.entity.projectile.ProjectileUtil.m_37304_(current.m_9236_(), current, eye, end,
                current.m_20191_().m_82369_(end.m_82546_(eye)).m_82400_(1.0), x -> !x.m_5833_() && x.m_6087_());
        return e != null ? e : block;
    }

    private void spawn(String[] a) {
        ResourceLocation id = new ResourceLocation(a[1]);
        if (!ForgeRegistries.ENTITY_TYPES.containsKey(id)) { out.accept("Unknown entity: " + a[1]); return; }
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
        ServerLevel level = current.m_284548_();
        Entity e = type.m_20615_(level);
        if (e == null) { out.accept("Cannot spawn " + a[1]); return; }
        Vec3 at = a.length >= 5 ? new Vec3(Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4])) : current.m_20182_();
        e.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0, 0);
        if (e instanceof Mob m) m.m_6518_(level, level.m_6436_(e.m_20183_()), MobSpawnType.COMMAND, null, null);
        level.m_7967_(e);
        out.accept("Spawned " + id + " #" + e.m_19879_() + String.format(Locale.ROOT, " at %.1f %.1f %.1f", at.f_82479_, at.f_82480_, at.f_82481_));
    }

    /** aim <entity id | x y z>: turns the current player to look at the target. */
    private void aim(String[] a) {
        Vec3 target;
        if (a.length >= 4) target = new Vec3(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
        else {
            Entity e = current.m_9236_().m_6815_(Integer.parseInt(a[1]));
            if (e == null) { out.accept("No entity #" + a[1]); return; }
            target = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0);
        }
        Vec3 d = target.m_82546_(current.m_146892_());
        float yaw = (float) (Mth.m_14136_(d.f_82481_, d.f_82479_) * 180 / Math.PI) - 90;
        float pitch = (float) -(Mth.m_14136_(d.f_82480_, Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_)) * 180 / Math.PI);
        current.m_146922_(yaw); current.m_146926_(pitch);
        current.m_5616_(yaw); current.f_20883_ = yaw;
        if (mc.f_91074_ != null) { mc.f_91074_.m_146922_(yaw); mc.f_91074_.m_146926_(pitch); }
    }

    /** attack [entity id]: aims at the entity, then presses the attack key on it or on what the crosshair meets (a block breaks). */
    private void attack(String[] a) {
        Entity target = a.length > 1 ? current.m_9236_().m_6815_(Integer.parseInt(a[1])) : null;
        if (a.length > 1 && target == null) { out.accept("No entity #" + a[1]); return; }
        if (target != null) aim(a);
        if (!clickKey(0, mc.f_91066_.f_92096_)) return;
        HitResult hit = target != null ? null : crosshair();
        if (hit instanceof EntityHitResult e) target = e.m_82443_();
        if (target != null) current.m_5706_(target);
        else if (hit instanceof BlockHitResult b && b.m_6662_() == HitResult.Type.BLOCK && !MinecraftForge.EVENT_BUS.post(
                new PlayerInteractEvent.LeftClickBlock(current, b.m_82425_(), b.m_82434_(), PlayerInteractEvent.LeftClickBlock.Action.START)))
            current.f_8941_.m_9280_(b.m_82425_());
        current.m_6674_(InteractionHand.MAIN_HAND);
    }

    private void as(String name) {
        ServerPlayer p = player(name);
        if (p == null) { out.accept("No player " + name); return; }
        screens.put(current.m_36316_().getName(), mc.f_91080_);
        mc.f_91080_ = screens.remove(p.m_36316_().getName());
        current = p;
        bindClient();
        flush();
    }

    /** The current player's client gets what was sent to it while it was not bound. */
    private void flush() {
        List<Packet<?>> got = pending.remove(current.m_36316_().getName());
        if (got != null) for (Packet<?> packet : got) mc.m_91403_().handle(packet);
    }

    private void place(String id) {
        Feature<?> f = ForgeRegistries.FEATURES.getValue(new ResourceLocation(id));
        if (f == null || !ForgeRegistries.FEATURES.containsKey(new ResourceLocation(id))) { out.accept("Unknown feature: " + id); return; }
        @SuppressWarnings("unchecked") Feature<NoneFeatureConfiguration> nf = (Feature<NoneFeatureConfiguration>) f;
        ServerLevel level = current.m_284548_();
        boolean ok = nf.m_142674_(new FeaturePlaceContext<>(level, level.f_46441_, current.m_20183_(), NoneFeatureConfiguration.f_67816_));
        out.accept("Placed " + id + ": " + ok);
    }

    private void status() {
        out.accept("players:");
        for (ServerPlayer p : server.m_6846_().m_11314_())
            out.accept(String.format(Locale.ROOT, "  %s in %s at %.2f %.2f %.2f health %.1f/%.1f stand %s", p.m_36316_().getName(),
                    p.m_9236_().m_46472_().m_135782_(), p.m_20185_(), p.m_20186_(), p.m_20189_(), p.m_21223_(), p.m_21233_(), stand(p)));
        out.accept("entities:");
        for (ServerLevel level : server.m_129785_())
            for (Entity e : level.m_104735_()) {
                if (e instanceof ServerPlayer) continue;
                String health = e instanceof LivingEntity l ? String.format(Locale.ROOT, " health %.1f/%.1f", l.m_21223_(), l.m_21233_()) : "";
                out.accept(String.format(Locale.ROOT, "  #%d %s at %.2f %.2f %.2f%s", e.m_19879_(), EntityType.m_20613_(e.m_6095_()), e.m_20185_(), e.m_20186_(), e.m_20189_(), health));
            }
    }

    /** The stand a player has, as the mod saved it: the first "Stand"/"stand" value in the player's data. */
    private static String stand(ServerPlayer p) {
        String s = find(p.m_20240_(new CompoundTag()));
        return s == null || s.isEmpty() ? "none" : s;
    }

    private static String find(CompoundTag tag) {
        for (String k : tag.m_128431_()) {
            Tag t = tag.m_128423_(k);
            if (k.equalsIgnoreCase("stand") && !(t instanceof CompoundTag))
                return t.m_7916_() + (tag.m_128471_("Summoned") || tag.m_128471_("summoned") ? " (summoned)" : "");
            if (t instanceof CompoundTag c) { String s = find(c); if (s != null) return s; }
        }
        return null;
    }

    public void stop() {
        server.stop();
    }
}
