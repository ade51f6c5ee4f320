/*
 * Starts the program once through main for the whole class and keeps the frame whose first
 * component is the AlgMirror. Any other frame is taken as the full-screen one. It then clicks
 * inside the mirror so that it owns keyboard focus before the Robot sends keys. The tests share
 * these static fields and one running program, so mask values that one test writes stay for the
 * next. waitFor polls because the picture changes on the program's own threads.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.function.BooleanSupplier;
import org.junit.BeforeClass;
import org.junit.Test;

// The program as main starts it, on the display that xvfb-run gives.
public class AlgMirrorTest {

    /**
     * Filled by startAsMainDoes from the frames main opened, and read by every test.
     */
    static AlgMirror mirror;
    static Frame appletFrame, fullscreenFrame;
    static Robot robot;

    @BeforeClass
    public static void startAsMainDoes() throws Exception {
        AlgMirror.main(new String[0]);
        // Frame.getFrames lists every frame this JVM has made, so each frame not holding the
        // mirror ends up in fullscreenFrame.
        for (Frame frame : Frame.getFrames()) {
            if (frame.getComponentCount() > 0 && frame.getComponent(0) instanceof AlgMirror) {
                appletFrame = frame;
                mirror = (AlgMirror) frame.getComponent(0);
            } else {
                fullscreenFrame = frame;
            }
        }
        robot = new Robot();
        // with no window manager the white frame may keep the keys until the mirror is clicked
        robot.mouseMove(appletFrame.getX() + 400, appletFrame.getY() + 300);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        waitFor(() -> mirror.isFocusOwner());
    }

    /**
     * Checks up to 100 times at 50 ms, about five seconds, then asserts once more so that a
     * condition still false fails the test.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(condition.getAsBoolean());
    }

    static void press(int keyCode) {
        robot.keyPress(keyCode);
        robot.keyRelease(keyCode);
    }

    /**
     * Scans rows 60 to 539 and columns 80 to 719 of an 800-wide buffer, the area getPix maps onto
     * the mask. The top byte is masked off, so only a non-white colour counts.
     */
    static boolean windowHasColour(int[] pixels) {
        for (int y = 60; y < 540; y++)
            for (int x = 80; x < 720; x++)
                if ((pixels[y * 800 + x] & 0xFFFFFF) != 0xFFFFFF) return true;
        return false;
    }

    @Test
    public void startShowsTheMirrorCentredOverAWhiteScreenAndDrawsParticles() throws Exception {
        Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment()
                .getDefaultScreenDevice().getDefaultConfiguration().getBounds();
        assertTrue(appletFrame.isUndecorated() && fullscreenFrame.isUndecorated());
        assertEquals(screen, fullscreenFrame.getBounds());
        assertEquals(Color.white, fullscreenFrame.getBackground());
        // The frame is centred: on a 1024x768 screen it sits at 112, 84.
        assertEquals(new Rectangle(screen.x + (screen.width - 800) / 2,
                screen.y + (screen.height - 600) / 2, 800, 600), appletFrame.getBounds());
        assertEquals(new Rectangle(0, 0, 800, 600), mirror.getBounds());
        waitFor(() -> windowHasColour(mirror.pixels));
        // on screen: the white frame at the corner, the mirror's drawing over it
        assertEquals(Color.white, robot.getPixelColor(screen.x, screen.y));
        Rectangle shown = new Rectangle(appletFrame.getX(), appletFrame.getY(), 800, 600);
        waitFor(() -> windowHasColour(robot.createScreenCapture(shown).getRGB(0, 0, 800, 600, null, 0, 800)));
    }

    @Test
    public void gTogglesTheGreyscaleMaskViewAndOtherKeysDoNothing() throws Exception {
        mirror.mask[0] = 100;
        mirror.mask[1] = 200;
        press(KeyEvent.VK_G);
        waitFor(() -> mirror.pixels[60 * 800 + 80] == 0xC8C8C8); // 100 * gainSlope
        assertEquals(0xFFFFFF, mirror.pixels[61 * 800 + 83]);       // 400, clamped at 255
        assertEquals(0x000000, mirror.pixels[300 * 800 + 400]);
        assertEquals(0xFFFFFF, mirror.pixels[60 * 800 + 79]);       // outside the camera window
        assertEquals(0xFFFFFF, mirror.pixels[59 * 800 + 80]);

        // X is not a key the mirror handles, so after a fixed pause the grey view must still be
        // showing.
        press(KeyEvent.VK_X);
        Thread.sleep(300);
        assertEquals(0x000000, mirror.pixels[300 * 800 + 400]);

        press(KeyEvent.VK_G);
        waitFor(() -> mirror.pixels[300 * 800 + 400] != 0);      // fading back under the particles
    }
}
