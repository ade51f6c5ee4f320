import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

public class QuitTest {

    @Test
    public void qEndsTheProgramWithExitCode0() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The program runs in a JVM of its own, with the same java and class path, so its exit
        // cannot end the test run.
        Process app = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "AlgMirror")
                .inheritIO().start();
        try {
            Robot robot = new Robot();
            Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment()
                    .getDefaultScreenDevice().getDefaultConfiguration().getBounds();
            // The screen centre lies inside the centred 800 by 600 mirror, so each click lands on
            // it.
            robot.mouseMove((int) screen.getCenterX(), (int) screen.getCenterY());
            // q goes to the window that has the focus, so it is pressed until the program has it;
            // with no window manager the white frame may keep the keys until the mirror is clicked
            for (int i = 0; i < 40 && app.isAlive(); i++) {
                robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
                robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
                robot.keyPress(KeyEvent.VK_Q);
                robot.keyRelease(KeyEvent.VK_Q);
                app.waitFor(500, TimeUnit.MILLISECONDS);
            }
            assertTrue(app.waitFor(5, TimeUnit.SECONDS));
            assertEquals(0, app.exitValue());
        } finally {
            // This runs in finally so that a program ignoring q does not outlive the test.
            app.destroyForcibly();
        }
    }
}
