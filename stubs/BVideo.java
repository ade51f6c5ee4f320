// Stands in for the camera that BApplet.beginVideo opens, which this machine lacks. Its picture is
// the image file named by the system property video.file, read again for every frame, so that
// replacing the file is the viewer moving. Each frame is scaled to w*h, put into pixels (0xRRGGBB)
// and announced with videoEvent(), about fps times a second.

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.File;
import java.io.IOException;
import javax.imageio.ImageIO;

class BVideo implements Runnable {
    int[] pixels;

    private final BApplet applet;
    private final int width, height, fps;
    private final String file = System.getProperty("video.file");

    BVideo(BApplet applet, int width, int height, int fps) {
        this.applet = applet;
        this.width = width;
        this.height = height;
        this.fps = fps;
        pixels = new int[width * height];
        if (file == null) {
            System.err.println("No camera: start with -Dvideo.file=<picture> to give it one");
            return;
        }
        Thread camera = new Thread(this, "camera");
        camera.setDaemon(true);
        camera.start();
    }

    public void run() {
        while (true) {
            try {
                BufferedImage picture = ImageIO.read(new File(file));
                if (picture == null) throw new IOException("not a picture that javax.imageio reads");
                BufferedImage frame = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
                Graphics2D scaler = frame.createGraphics();
                scaler.drawImage(picture, 0, 0, width, height, null);
                scaler.dispose();
                System.arraycopy(((DataBufferInt) frame.getRaster().getDataBuffer()).getData(), 0, pixels, 0, pixels.length);
                applet.videoEvent();
            } catch (IOException e) {
                System.err.println("Camera frame skipped, " + file + ": " + e.getMessage());
            }
            try {
                Thread.sleep(1000 / fps);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
