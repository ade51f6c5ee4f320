// Stands in for the sketch base class of the early framework that AlgMirror was written on,
// which no registry serves. It holds only the members AlgMirror uses: a java.awt component
// showing a pixel screen, the drawing calls, the animation thread and the key callback.

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.Arrays;
import java.util.Random;

public class BApplet extends Canvas implements Runnable {

    // The drawing surface's size, as the framework's graphics object gives it.
    static class BGraphics {
        int width, height;
        boolean depthTest;
    }

    BGraphics g = new BGraphics();
    int width, height;
    int[] pixels;            // the screen, 0xRRGGBB, drawn into and shown as it is
    char key;                // the character of the key just pressed
    BVideo video;            // the camera, once beginVideo has opened it

    private BufferedImage screen;
    private Graphics2D canvas;
    private long frameNanos = 1000000000L / 60;
    private final Random generator = new Random();

    void setup() {}
    void loop() {}
    void keyPressed() {}
    void videoEvent() {}

    public void init() {
        addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                key = e.getKeyChar();
                BApplet.this.keyPressed();
            }
        });
        setup();
    }

    public void start() {
        new Thread(this, "animation").start();
    }

    public void run() {
        while (true) {
            long next = System.nanoTime() + frameNanos;
            loop();
            Graphics shown = getGraphics();
            if (shown != null) {
                paint(shown);
                shown.dispose();
            }
            long wait = next - System.nanoTime();
            if (wait > 0) {
                try {
                    Thread.sleep(wait / 1000000, (int) (wait % 1000000));
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    public void paint(Graphics shown) {
        shown.drawImage(screen, 0, 0, null);
    }

    void size(int w, int h) {
        width = g.width = w;
        height = g.height = h;
        setPreferredSize(new Dimension(w, h));
        screen = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        pixels = ((DataBufferInt) screen.getRaster().getDataBuffer()).getData();
        canvas = screen.createGraphics();
    }

    void framerate(float fps) {
        frameNanos = (long) (1000000000L / fps);
    }

    void beginVideo(int w, int h, int fps) {
        video = new BVideo(this, w, h, fps);
    }

    void background(int grey) {
        Arrays.fill(pixels, (grey << 16) | (grey << 8) | grey);
    }

    void noStroke() {
        // shapes here are never outlined
    }

    void noSmooth() {
        canvas.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    }

    void noCursor() {
        BufferedImage blank = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        setCursor(getToolkit().createCustomCursor(blank, new Point(0, 0), "none"));
    }

    void fill(int r, int g, int b, int alpha) {
        canvas.setColor(new Color(clamp(r), clamp(g), clamp(b), clamp(alpha)));
    }

    void ellipse(float x, float y, float w, float h) {
        canvas.fill(new Ellipse2D.Float(x - w / 2, y - h / 2, w, h));
    }

    private static int clamp(int c) {
        return Math.max(0, Math.min(255, c));
    }

    float random(float high) {
        return generator.nextFloat() * high;
    }

    int color(int r, int g, int b) {
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    float red(int c) {
        return (c >> 16) & 0xFF;
    }

    float green(int c) {
        return (c >> 8) & 0xFF;
    }

    float blue(int c) {
        return c & 0xFF;
    }

    float min(float a, float b) {
        return Math.min(a, b);
    }

    float floor(float x) {
        return (float) Math.floor(x);
    }
}
