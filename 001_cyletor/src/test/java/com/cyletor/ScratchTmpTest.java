package com.cyletor;
import net.minecraft.client.renderer.FrameRecorder;
import org.junit.jupiter.api.Test;
class ScratchTmpTest {
    @Test void show() {
        Play play = new Play();
        play.run("/jojo stand give Dev the_world", "spawn minecraft:zombie 2 0 0", "key G", "tick 3");
        System.out.println("FRAME " + FrameRecorder.verticesByType());
        System.out.println("STRINGS " + FrameRecorder.strings());
        System.out.println("PARTICLES " + play.game.mc.f_91061_.m_107403_());
        System.out.println("TEX " + play.game.mc.m_91097_().ticks());
        play.run("/jojo timestop start 5", "tick 30");
        System.out.println("TS " + com.cyletor.timestop.ClientTimeStop.active + " " + com.cyletor.timestop.ClientTimeStop.elapsed + " stopper " + com.cyletor.timestop.ClientTimeStop.stopperId);
        play.run("/jojo timestop stop", "/jojo stand give Dev made_in_heaven", "/jojo acceleration start", "tick 300");
        System.out.println("ACC " + com.cyletor.client.ClientAccel.active + " " + com.cyletor.client.ClientAccel.elapsed + " TEX " + play.game.mc.m_91097_().ticks());
        System.out.println(play.out);
    }
}
