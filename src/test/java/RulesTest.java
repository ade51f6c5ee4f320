/*
 * Checks getPix, fadescr and the border rule of Particle.Move on a mirror whose init ran but whose
 * start did not, so no thread changes the buffers while a test reads them.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

// The rules the jobs rest on, on a mirror set up as init() does it, with no frames running.
public class RulesTest {

    /**
     * JUnit makes a new instance for each test, so every test gets a fresh mirror.
     */
    AlgMirror mirror = new AlgMirror();

    @Before
    public void setUp() {
        mirror.init();
    }

    @Test
    public void getPixReadsTheCameraWindowTwoScreenPixelsPerMaskPixel() {
        mirror.mask[10 * 320] = 11;
        mirror.mask[10 * 320 + 319] = 22;
        assertEquals(255, mirror.getPix(79, 80));
        // (81, 81) still reads mask column 0, row 10, because (81 - 80) / 2 and (81 - 60) / 2
        // round down.
        assertEquals(11, mirror.getPix(80, 80));
        assertEquals(11, mirror.getPix(81, 81));
        assertEquals(22, mirror.getPix(719, 80));
        assertEquals(255, mirror.getPix(720, 80));
        assertEquals(255, mirror.getPix(400, 540));
        // The one-argument form takes the screen index y * 800 + x.
        assertEquals(11, mirror.getPix(80 * 800 + 80));
    }

    @Test
    public void fadescrStepsEachChannelTowardsWhite() {
        mirror.pixels[0] = 0x000000;
        mirror.pixels[1] = 0xFAFAFA;
        mirror.pixels[2] = 0x00FA80;
        mirror.fadescr();
        assertEquals(0x080808, mirror.pixels[0]);
        assertEquals(0xFBFBFB, mirror.pixels[1]);
        assertEquals(0x08FB84, mirror.pixels[2]);
        assertEquals(0xFFFFFF, mirror.pixels[3]);
    }

    /**
     * Zeroes the acceleration first, so ax and ay after Move show only the turn made in this step.
     */
    static AlgMirror.Particle moved(AlgMirror.Particle p, float x, float y, float vx, float vy) {
        p.x = x;
        p.y = y;
        p.vx = vx;
        p.vy = vy;
        p.ax = p.ay = 0;
        p.Move();
        return p;
    }

    @Test
    public void aParticlePastABorderMovingOutwardsTurnsBack() {
        // At x 20 and moving left, the particle is pushed right by 0.2, and its new velocity is
        // 0.7 times its distance from 20 after the move.
        AlgMirror.Particle p = moved(mirror.ptcls[0], 20, 300, -1, 0);
        assertEquals(0.2f, p.ax, 0);
        assertEquals(0.7f * (p.x - 20), p.vx, 1e-4);
        p = moved(mirror.ptcls[0], 780, 300, 1, 0);
        assertEquals(-0.2f, p.ax, 0);
        assertEquals(0.7f * (p.x - 780), p.vx, 1e-4);
        p = moved(mirror.ptcls[0], 400, 20, 0, -1);
        assertEquals(0.2f, p.ay, 0);
        assertEquals(0.7f * (p.y - 20), p.vy, 1e-4);
        p = moved(mirror.ptcls[0], 400, 580, 0, 1);
        assertEquals(-0.2f, p.ay, 0);
        assertEquals(0.7f * (p.y - 580), p.vy, 1e-4);
    }
}
