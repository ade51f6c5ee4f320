import java.awt.Color;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.MemoryImageSource;
import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

public class AlgMirror extends BApplet {

    int[] mask;
    Particle[] ptcls;

    int kR,kG,kB;

    boolean newFrame=false; // there is a new frame available from
    // the video source.

    int n_ptcls = 1300;      // number of particles
    float gainSlope = 2.0f;   // camera brightness gain
    float neigh_prob = 0.8f;  // probability to act on neighbours
    int scope1 = 6;           // shallow neighbours distance
    int scope2 = 30;          // deeper neighbours distance
    int diff = 65;           // how much darker should be target
    // neighbor than center pixel to be acted onto
    int avg_dark = 130;          // average particle darkness
    int max_speed = 5;        // maximum speed of particles
    boolean show_video = false;  // video input mode

    public static void main(String args[]) {
        try {

            // The default gfx device is used by default
            GraphicsDevice gd = GraphicsEnvironment.
                    getLocalGraphicsEnvironment().
                    getDefaultScreenDevice();

            BApplet applet = (BApplet)Class.forName("AlgMirror").newInstance();

            applet.init();
            applet.start();


            Rectangle gd_bounds = gd.getDefaultConfiguration().getBounds();

            java.awt.Frame fullscreenFrame = new java.awt.Frame();
            fullscreenFrame.setUndecorated(true); // controls & title bar gone
            fullscreenFrame.setBackground(Color.white);
            fullscreenFrame.setBounds(gd_bounds.x, gd_bounds.y, gd_bounds.width, gd_bounds.height);
            fullscreenFrame.show();


            // Invisible cursor, created manually.
            int[] imgInt = new int[16*16];
            java.awt.Image img =  java.awt.Toolkit.getDefaultToolkit ().createImage
                    (
                            new MemoryImageSource (16,16, imgInt, 0,16)
                    );
            fullscreenFrame.setCursor(java.awt.Toolkit.getDefaultToolkit ().createCustomCursor  ( img, new Point(0,0), "invisiblecursor" ));


            java.awt.Frame appletFrame = new java.awt.Frame();
            appletFrame.setUndecorated(true);
            appletFrame.setBackground(Color.white);
            appletFrame.setLayout(new GridBagLayout());


            appletFrame.add(applet);
            appletFrame.pack();
            // The frame is centred on the device bounds using the applet's graphics size, which is
            // set in setup during init.
            appletFrame.setLocation(
                            gd_bounds.x + (gd_bounds.width - applet.g.width) / 2,
                            gd_bounds.y + (gd_bounds.height - applet.g.height) / 2
            );

            appletFrame.show();


            applet.requestFocus();

            appletFrame.addWindowListener(new java.awt.event.WindowAdapter() {
                public void windowClosing(java.awt.event.WindowEvent windowEvent){
                    System.exit(0);
                }
                public void windowDeactivated(java.awt.event.WindowEvent windowEvent){
                    // Losing focus pulls the window back to the front so it stays on top.
                    windowEvent.getWindow().toFront();
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }

        // Hide the menu bar and the cursor
        try {



            File dir = new File(File.separator + "System" + File.separator + "Library" +
                    File.separator + "Java" + File.separator);


            // This loader looks only in the directory built above. On platforms where the class is
            // absent, the ClassNotFoundException branch prints a message and the program
            // continues.
            URLClassLoader jdic_class_loader = new URLClassLoader(new URL[] { dir.toURL() } );

            Class appleMenuHelper;
            appleMenuHelper = Class.forName("com.apple.cocoa.application.NSMenu", true, jdic_class_loader);

            Method menuMethod = appleMenuHelper.getDeclaredMethod("setMenuBarVisible", new Class[] {boolean.class });
            // getDeclaredMethod throws rather than returning null, so this check never fails. The
            // target is invoked as a static method.
            if (menuMethod != null)
                menuMethod.invoke(appleMenuHelper, new Object[] { Boolean.FALSE });

            Class appleCursorHelper;
            appleCursorHelper = Class.forName("com.apple.cocoa.application.NSCursor", true, jdic_class_loader);

            Method cursorMethod = appleCursorHelper.getDeclaredMethod("hide", new Class[] { });
            if(cursorMethod != null) {
                cursorMethod.invoke(appleCursorHelper, new Object[] {});
            }


        } catch (ClassNotFoundException ex) {
            System.err.println("Could not find NSMenu");
            System.err.println(ex.getMessage());
        } catch (Throwable t) {
            System.err.println("Exception while loading the appleMenuHelper: " + t.getMessage());
            t.printStackTrace();
        }

    }


    void setup() {
        int W = 800;
        int H = 600;
        // getPix's window, 80..720 by 60..540, and the 80 and 60 border margins in Move assume
        // this 800x600 size.
        size(W,H);

        framerate(80.0f);

        noSmooth();
        noCursor();
        background(255);
        g.depthTest = false;
        noStroke();
        // The 320*240 size must match beginVideo and the hard-coded 320 and 240 in loop and
        // getPix.
        mask = new int[320*240];

        for (int i = 0; i < mask.length; i++) mask[i]=0;

        beginVideo(320,240,2);

        // All channels are below avg_dark, so the shared base colour is dark and tinted at random.
        // It is chosen once per run.
        kR = (int)random(avg_dark);
        kG = (int)random(avg_dark);
        kB = (int)random(avg_dark);
        int randomColor = color(kR,kG,kB);
        ptcls = new Particle[n_ptcls];
        for (int i=0; i<n_ptcls; i++)
            ptcls[i]= new Particle(random(width),random(height),randomColor);

    }


    void loop() {

        // The flag is set by videoEvent and cleared before the mask rebuild. A frame that
        // arrives during conversion sets it again and is taken on the next loop.
        if (newFrame)
        {
            newFrame = false;

            // Convert the mirrored camera image to a brightness mask.
            // Image is 320x240

            for (int row=0; row<240; row++)
            {
                for (int j=0; j<320; j++)
                {
                    // The column is read as 319-j, so the mask is flipped left to right and acts
                    // as a mirror. The row stays unflipped.
                    int r = (video.pixels[(row*320)+(319-j)] >> 16) & 0xFF;  // red
                    int g = (video.pixels[(row*320)+(319-j)] >> 8) & 0xFF;   // green
                    int b = video.pixels[(row*320)+(319-j)] & 0xFF;          // blue

                    // do conversion:  lum  =  0.3R +  0.59G + 0.11B,

                    mask[(row*320)+j] = (int)(0.299f*r + 0.587f*g + 0.114f*b);

                }
            }
        }


        if (show_video) {
            for (int i=0;i<pixels.length;i++) {
                // Values are clamped at 255 after the gain, so they fit one byte before being
                // packed into grey RGB.
                int val = (int)min(255f,(getPix(i))*gainSlope);
                pixels[i] = (val<<16)|(val<<8)|val;
            }
        } else {
            fadescr();
            drawPtcls();
        }
    }


    void keyPressed() {
        // g to show greyscale image of the camera's output
        // q to quit

        if (key == 'g'){
            show_video = !show_video;
            return;
        }
        if (key == 'q'){
            System.exit(0);
            return;
        }

    }


    void videoEvent()
    { // executed every time a new frame is ready.

        newFrame = true;

    }

    void fadescr () {
        // fade every non-white pixel a step towards white
        for (int i = 0;i<pixels.length;i++) {
            // The comparison is against 0xFFFFFF with no alpha bits. A pixel that carries an alpha
            // byte never equals it, so it is recomputed every frame, which still gives white
            // again.
            if (pixels[i]!= 0xFFFFFF) {
                int r = (pixels[i]>>16)&0x000000FF;
                int g = (pixels[i]>>8) &0x000000FF;
                int b = (pixels[i]) &0x000000FF;
                // Each channel moves up by ceil((255-c)/32), so it always rises at least 1 until
                // it reaches 255. For example, c=0 becomes 8 and c=250 becomes 251. The &0xFF
                // cannot change a result, because the sum never exceeds 255.
                pixels[i] = ((r+((255-r+31)>>5))&0xFF)<<16 |
                        ((g+((255-g+31)>>5))&0xFF)<<8 |
                        ((b+((255-b+31)>>5))&0xFF);
            }
        }
    }



    int getPix(int x, int y) { // get the pixel from the mask at position x, y

        // the region is limited to stay within a rectangle.

        int xa = 80;
        int ya = 60;
        int xb = 720;
        int yb = 540;

        // Points outside the 640x480 window centred on the 800x600 screen read as 255, the
        // brightest value. No neighbour out there can count as darker, so particles are never
        // drawn out of the camera area.
        if (x<xa||x>=xb||y<ya||y>=yb) return 255;

        // Screen 80..719 maps to camera 0..319, because each camera pixel covers 2x2 screen
        // pixels. For example, x=80 gives 0 and x=719 gives 319; y=60 gives 0 and y=539 gives 239,
        // so idx stays inside mask.
        int x2 = x/2-40; // from 80-720 on screen to 0-319 on camera
        int y2 = y/2-30; // from 60-540 on screen to 0-239 on camera

        int idx = y2*320 + x2;

        return mask[idx];

    }
    int getPix(int i) {
        // floor on an integer division changes nothing, since i/width already truncates toward
        // zero for non-negative i.
        return getPix(i%width, (int)floor(i/width));
    }

    void drawPtcls() {
        for (int i=0; i<n_ptcls; i++)
        {
            ptcls[i].Move();
            ptcls[i].Draw();
        }
    }


    //-------------------------------------------------
    // Particle-class
    //-------------------------------------------------


    class Particle {
        float x,y,vx,vy,ax,ay; // position, speed, acceleration
        int kr,kg,kb;
        int corrections_count;

        // constructor
        public Particle (float bx, float by, int randomColor)
        {
            x = bx;
            y = by;
            vx = 1.0f-random(2.0f);
            vy = 1.0f-random(2.0f);
            ax = 0;
            ay = 0;
            corrections_count = 0;

            kr = (int)red(randomColor);
            kg = (int)green(randomColor);
            kb = (int)blue(randomColor);

            // Each particle's colour is the shared base plus up to ±70 per channel. The result can
            // fall below 0 or above 255 and is passed to fill unclamped.
            kr += (int)((1.0f-random(2.0f))*70.0f);
            kg += (int)((1.0f-random(2.0f))*70.0f);
            kb += (int)((1.0f-random(2.0f))*70.0f);

        }

        public void Move() {
            boolean dodge=false; // dodge collision with wall or
            // other border means that there is no
            // other action will be taken by the
            // particle except the changing of it's
            // trajectory.

            ax += (1.0f-random(2.0f))*0.05f;
            ay += (1.0f-random(2.0f))*0.05f;
            vx += ax;
            vy += ay;
            x += vx;
            y += vy;

            // A speed beyond max_speed triggers the same dodge as a border, and it sets dodge, so
            // that frame skips the neighbour check. The x and y checks are independent, so both
            // axes can be damped in one frame.
            if ((x<80&&vx<0)||(vx<-max_speed))
            { // Screen-border dodge.
                // When reached the border:
                // turn away from the border
                // decrement speed to stop ay 'nervosity' at the edge.
                // signal that this an event that means "end-of-routine"
                ax = 0.2f;
                vx *= 0.7f;
                dodge = true;
            }
            else if ((x>width-80&&vx>0)||(vx>max_speed))
            {
                ax = -0.2f;
                vx *= 0.7f;
                dodge = true;
            }
            if ((y<60&&vy<0)||(vy<-max_speed))
            {
                ay = 0.2f;
                vy *= 0.7f;
                dodge = true;
            }
            else if ((y>height-60&&vy>0)||(vy>max_speed)) {
                ay = -0.2f;
                vy *= 0.7f;
                dodge = true;
            }

            if (!dodge&&(random(1.0f) < neigh_prob))
            {

                // check some neighbor pixels and
                // turn towards a neighbor clearly darker than the center.

                float tcenter = getPix((int)x, (int)y) * gainSlope;
                float tupm = getPix((int)x, ((int)y) - scope1) * gainSlope;
                float tdownm = getPix((int)x, ((int)y) + scope1) * gainSlope;
                float trightm = getPix(((int)x) + scope1, (int)y) * gainSlope;
                float tleftm = getPix(((int)x) - scope1, (int)y) * gainSlope;

                float tupout = getPix((int)x, ((int)y) - scope2) * gainSlope;
                float tdownout = getPix((int)x, ((int)y) + scope2) * gainSlope;
                float trightout = getPix(((int)x) + scope2, (int)y) * gainSlope;
                float tleftout = getPix(((int)x) - scope2, (int)y) * gainSlope;

                // The first branch whose target is strictly lowest wins, so the order breaks ties.
                // Because the comparisons are strict, two equal minima fire no branch at all. The
                // target must also be more than diff darker than the centre; after gainSlope, that
                // is about 33 raw mask levels at gain 2.
                if (tupm < tdownm && tupm < trightm && tupm < tleftm && tupm < tdownout && tupm < trightout && tupm < tleftout && tupm < (tcenter - diff)) // which is lower?
                {
                    ay = -0.2f; // deflect particle in the direction of the lowest neighboring pixel
                    vy *= 0.7f; // slow down a bit
                }
                else if (tdownm < tupm && tdownm < trightm && tdownm < tleftm && tdownm < tupout && tdownm < trightout && tdownm < tleftout && tdownm < (tcenter - diff)) // which is lower?
                {
                    ay = 0.2f; // deflect particle in the direction of the lowest neighboring pixel
                    vy *= 0.7f;
                }
                else if (trightm < tdownm && trightm < tupm && trightm < tleftm && trightm < tdownout && trightm < tupout && trightm < tleftout&& trightm < (tcenter - diff)) // which is lower?
                {
                    ax = 0.2f; // deflect particle in the direction of the lowest neighboring pixel
                    vx *= 0.7f;
                }
                else if (tleftm < tdownm && tleftm < trightm && tleftm < tupm && tleftm < tdownout && tleftm < trightout && tleftm < tupout&& tleftm < (tcenter - diff)) // which is lower?
                {
                    ax = -0.2f; // deflect particle in the direction of the lowest neighboring pixel
                    vx *= 0.7f;
                }
                else if (tupout < tdownm && tupout < trightm && tupout < tleftm && tupout < tdownout && tupout < trightout && tupout < tleftout && tupout < (tcenter - diff)) // which is lower?
                {
                    ay = -0.2f; // deflect particle in the direction of the lowest neighboring pixel
                    vy *= 0.7f;
                }
                else if (tdownout < tupm && tdownout < trightm && tdownout < tleftm && tdownout < tupout && tdownout < trightout && tdownout < tleftout && tdownout < (tcenter - diff)) // which is lower?
                {
                    ay = 0.2f; // deflect particle in the direction of the lowest neighboring pixel
                    vy *= 0.7f;
                }
                else if (trightout < tdownm && trightout < tupm && trightout < tleftm && trightout < tdownout && trightout < tupout && trightout < tleftout && trightout < (tcenter - diff)) // which is lower?
                {
                    ax = 0.2f; // deflect particle in the direction of the lowest neighboring pixel
                    vx *= 0.7f;
                }
                else if (tleftout < tdownm && tleftout < trightm && tleftout < tupm && tleftout < tdownout && tleftout < trightout && tleftout < tupout && tleftout < (tcenter - diff)) // which is lower?
                {
                    ax = -0.2f; // deflect particle in the direction of the lowest neighboring pixel
                    vx *= 0.7f;
                }
            }
        }

        public void Draw() {
            // The alpha of 50 makes particles build up colour where they cluster, while fadescr
            // lightens the trails every frame.
            fill(kr,kg,kb,50);
            ellipse(x,y,5,3);
        }
    }
}
