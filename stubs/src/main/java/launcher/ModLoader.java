// Host stand-in (Minecraft 1.20.1 / Forge 47): Forge's part of the start, for the mod jar on the classpath.
package launcher;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.BusBuilder;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.IModBusEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.registries.RegistryManager;

/**
 * Finds the mod (the classpath root holding META-INF/mods.toml), constructs its @Mod class,
 * registers its @Mod.EventBusSubscriber classes on the bus and side they name, and posts the
 * registration and setup events. Runs once per JVM.
 */
public final class ModLoader {
    private static String modId;
    private static IEventBus modBus;
    private static final List<Class<?>> classes = new ArrayList<>();

    private ModLoader() {}

    public static synchronized String load() {
        if (modId != null) return modId;
        // Minecraft's bootstrap: the vanilla catalogs register themselves when first loaded.
        for (Class<?> c : new Class<?>[] {net.minecraft.world.level.block.Blocks.class, net.minecraft.world.item.Items.class,
                net.minecraft.world.entity.EntityType.class, net.minecraft.sounds.SoundEvents.class,
                net.minecraft.core.particles.ParticleTypes.class, net.minecraft.world.effect.MobEffects.class}) {
            try { Class.forName(c.getName(), true, c.getClassLoader()); } catch (ClassNotFoundException e) { throw new IllegalStateException(e); }
        }
        try {
            for (String name : modClassNames())
                if (!launcher.mixin.MixinStart.isMixinClass(ModLoader.class.getClassLoader(), name)) // mixins are applied, not loaded
                    classes.add(Class.forName(name, false, ModLoader.class.getClassLoader()));
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot scan the mod", e);
        }
        // Only the first @Mod class found is constructed, unlike Forge, which constructs every
        // @Mod class in the mod.
        Class<?> main = classes.stream().filter(c -> c.isAnnotationPresent(Mod.class)).findFirst()
                .orElseThrow(() -> new IllegalStateException("No @Mod class on the classpath"));
        modId = main.getAnnotation(Mod.class).value();
        modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        FMLJavaModLoadingContext.setModEventBus(modBus);
        ModLoadingContext.get().setActiveNamespace(modId);
        try {
            main.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + main.getName(), e);
        }
        for (Class<?> c : classes) {
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            // The subscriber's modid is ignored, so any annotated class is registered, whereas
            // Forge registers a subscriber only when its modid matches the mod being loaded.
            if (sub == null || !List.of(sub.value()).contains(Dist.CLIENT)) continue;
            (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(c);
        }
        for (var key : RegistryManager.ACTIVE.getRegistryKeys()) modBus.post(new RegisterEvent(key));
        modBus.post(new RegisterCapabilitiesEvent());
        EntityAttributeCreationEvent attrs = new EntityAttributeCreationEvent(new HashMap<>());
        modBus.post(attrs);
        attrs.getMap().forEach(DefaultAttributes::put);
        FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
        modBus.post(setup);
        setup.runEnqueuedWork();
        ClientStart.register(modBus);
        return modId;
    }

    public static IEventBus modBus() { return modBus; }

    /** The class names under the classpath root that holds META-INF/mods.toml. */
    private static List<String> modClassNames() throws IOException {
        List<String> names = new ArrayList<>();
        Enumeration<URL> tomls = ModLoader.class.getClassLoader().getResources("META-INF/mods.toml");
        if (!tomls.hasMoreElements()) throw new IllegalStateException("No mod (META-INF/mods.toml) on the classpath");
        // Only the first META-INF/mods.toml the class loader finds is used, so just one mod is
        // scanned and loaded, whereas Forge loads every mod it finds.
        URL url = tomls.nextElement();
        if ("jar".equals(url.getProtocol())) {
            try (JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile()) {
                jar.stream().map(e -> e.getName()).filter(n -> n.endsWith(".class"))
                        .forEach(n -> names.add(n.substring(0, n.length() - 6).replace('/', '.')));
            }
        } else {
            Path root = new File(url.getPath()).toPath().getParent().getParent();
            // A Maven module keeps its resources and classes in one target/classes folder.
            try (Stream<Path> files = Files.walk(root)) {
                files.filter(p -> p.toString().endsWith(".class")).forEach(p -> {
                    String rel = root.relativize(p).toString();
                    names.add(rel.substring(0, rel.length() - 6).replace(File.separatorChar, '.'));
                });
            }
        }
        return names;
    }
}
