// Stands in for the camera that BApplet.beginVideo opens: frames of w*h pixels, 0xRRGGBB.
// This machine has no camera, so its frames stay black.

class BVideo {
    int[] pixels;

    BVideo(int width, int height) {
        pixels = new int[width * height];
    }
}
