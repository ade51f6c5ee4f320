import static org.junit.Assert.assertEquals;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import org.junit.BeforeClass;
import org.junit.Test;

// The camera stand-in feeding AlgMirror, started as main starts it, with video.file set.
public class CameraTest {

    static AlgMirror mirror;

    // Top half: black on the left, white on the right; bottom half: pure red on the left.
    @BeforeClass
    public static void startWithAPicture() throws Exception {
        // The picture is the mask's own size, 320 by 240, so scaling it blurs no edge.
        BufferedImage picture = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 240; y++)
            for (int x = 0; x < 320; x++)
                picture.setRGB(x, y, x >= 160 ? 0xFFFFFF : y < 120 ? 0x000000 : 0xFF0000);
        File file = File.createTempFile("viewer", ".png");
        file.deleteOnExit();
        ImageIO.write(picture, "png", file);
        System.setProperty("video.file", file.getPath());
        mirror = new AlgMirror();
        mirror.init();
        mirror.start();
        // Mask entries are zero until they are written. The last one mirrors picture column 0 of
        // the bottom row, which is red, so it turns 76 once the whole mask is built.
        AlgMirrorTest.waitFor(() -> mirror.mask[320 * 240 - 1] != 0); // the mask's last row is built
    }

    @Test
    public void theMaskIsThePictureMirroredAsLuminance() {
        for (int x = 0; x < 320; x++) {
            // Mask column x shows picture column 319 - x, so row 10 is white on the left and black
            // on the right. Row 200 has red on the right, 0.299 * 255 = 76.
            assertEquals(x < 160 ? 255 : 0, mirror.mask[10 * 320 + x]);
            assertEquals(x < 160 ? 255 : (int) (0.299f * 255), mirror.mask[200 * 320 + x]);
        }
    }

    @Test
    public void particlesTurnTowardsADarkerPartOfThePicture() {
        mirror.neigh_prob = 1f;
        // screen x 400 is mask column 160, where the black begins; screen y 300 is mask row 120
        // (particles of their own: the running loop moves those in ptcls)
        assertEquals(0.2f, RulesTest.moved(mirror.new Particle(0, 0, 0), 396, 200, 0, 0).ax, 0);
        // At screen 500, 302 the particle is just below mask row 120. Above it is black and below
        // it is red at 76, so it accelerates up.
        assertEquals(-0.2f, RulesTest.moved(mirror.new Particle(0, 0, 0), 500, 302, 0, 0).ay, 0);
    }

    @Test
    public void gShowsTheMirroredPictureInGrey() throws Exception {
        // The listener is called directly, so no window focus is needed.
        KeyEvent g = new KeyEvent(mirror, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_G, 'g');
        for (KeyListener listener : mirror.getKeyListeners()) listener.keyPressed(g);
        AlgMirrorTest.waitFor(() -> mirror.pixels[100 * 800 + 500] == 0x000000);
        assertEquals(0xFFFFFF, mirror.pixels[100 * 800 + 300]);
        // Screen 500, 400 is mask column 210, row 170, the mirrored red: 76 * 2 = 152 = 0x98.
        assertEquals(0x989898, mirror.pixels[400 * 800 + 500]); // 76 * gainSlope
        assertEquals(0xFFFFFF, mirror.pixels[400 * 800 + 300]);
    }
}
