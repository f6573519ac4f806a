// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

/** Common setup; work queued with enqueueWork runs when the launcher calls runEnqueuedWork after posting. */
public class FMLCommonSetupEvent extends Event implements IModBusEvent {
    private record Work(Runnable task, CompletableFuture<Void> done) {}

    private final List<Work> queue = new ArrayList<>();

    public FMLCommonSetupEvent() {}

    public synchronized CompletableFuture<Void> enqueueWork(Runnable work) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        queue.add(new Work(work, done));
        return done;
    }

    /** Launcher: runs the queued work in order (as the main thread does after the parallel phase). */
    public void runEnqueuedWork() {
        List<Work> todo;
        synchronized (this) {
            todo = new ArrayList<>(queue);
            queue.clear();
        }
        for (Work w : todo) {
            try {
                w.task().run();
                w.done().complete(null);
            } catch (RuntimeException | Error e) {
                w.done().completeExceptionally(e);
                throw e;
            }
        }
    }
}
