/*
 * Renders a feature file as a PNG in which each value becomes a scale-by-scale square, coloured
 * from a 256-entry HSB palette. main fills the static data array, and calcMinMax must then read it
 * before the pixel loop, because the colour index depends on minValue and maxValue.
 */
package speakerid;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import speakerid.util.HTKFile;

/**
Generates a visual representation of a feature file.
<pre>
 Usage: java speakerid.feat2png in.feat out.png
</pre>
*/
public class feat2png
{

    public static void main(String args[])
    {
        if (args.length!=2) {
            System.err.println("Usage: java feat2png in.feat out.png");
            System.exit(5);
        }

        try {
            final int scale = 3;
    
            HTKFile file = new HTKFile(args[0]);
            Color[] colors = new Color[256]; 
            for (int i=0; i<256; i++) {
                float brightness, hue, saturation;
    
                // The lower half of the palette ramps brightness from 0 at half saturation, and
                // the upper half keeps full brightness while saturation rises to 1. Hue falls from
                // 0.9 at index 0 to 0.4 at index 255.
                if (i < 128) {
                    brightness = i/128.0f;
                    saturation = 0.5f;
                } else {
                    brightness = 1.0f;
                    saturation = 0.5f + 0.5f * ((i-128)/127.0f);
                }
                hue = 0.4f + ( 1.0f - i/255.0f ) / 2.0f;  
                colors[i] = Color.getHSBColor(hue, saturation, brightness);
            }
    
            // map it all in memory.
            data = file.toArray();
    
            // Width is frames (data.length) times 3 and height is values per frame times 3, so
            // data[0] must exist; an empty file throws, and the exception is printed by the catch
            // below.
            BufferedImage image = new BufferedImage(
                data.length * scale, 
                data[0].length * scale, 
                BufferedImage.TYPE_INT_RGB);
    
            Graphics2D g2 = image.createGraphics();
    
            calcMinMax();
            float norm = maxValue-minValue;
            if (norm<0) norm = -norm;

            int iTo = data[0].length;
            int kTo = data.length; 
    
            // draw each value as a colored square
            for (int i=0; i<iTo; i++) {
                for (int k=0; k<kTo; k++) {
                    float val = data[k][i];
    
                    // Example: with min -2, max 6 and norm 8, a value of 2 gives 256*4/8 = 128.
                    // The maximum itself gives 256, which is clamped to 255.
                    int c = (int) ( 256 * (val-minValue) / norm );
                    if (c>255) c= 255;
                    if (c<0) c= 0;
                    g2.setColor(colors[c]);
                    // Frame index k sets the x position and value index i sets the y position, so
                    // frames run left to right.
                    g2.fillRect(k*scale, i*scale, scale, scale);
                }
            }
    
            ImageIO.write(image, "png", new File(args[1]));
        } 
        catch (Exception ex) 
        {
            ex.printStackTrace();
        }
    }

    static float minValue = Float.MAX_VALUE, maxValue = -Float.MAX_VALUE;
    static float[][] data; 
    static void calcMinMax()
    {
        // Both extremes are reset first so that a repeated call does not carry over values from
        // earlier data.
        minValue = Float.MAX_VALUE;
        maxValue = -Float.MAX_VALUE;
        for (int i=0; i<data.length; i++) {
            for (int k=0; k<data[i].length; k++) {
                // Float.MAX_VALUE entries are left out of the maximum; they map to colour 255.
                if (data[i][k] != Float.MAX_VALUE
                        && data[i][k] > maxValue) maxValue = data[i][k]; 
                if (data[i][k] < minValue) minValue = data[i][k]; 
            }
        }
        System.out.println("min="+minValue);
        System.out.println("max="+maxValue);
    }
}
