/*
 * Draws one bar panel per speaker from the score matrix into a PNG and hands it out as an HTML img
 * tag or as an image property. makeDistanceImage collects each speaker's scores against every
 * other speaker's samples, plus the min, max and average of its own sample-versus-sample scores.
 * paintDiagram then draws the panels side by side, using calcHeight to scale the values.
 * makeImageFile keeps the file and image in fields, so setReportProperties reuses a picture that
 * makeReport has already drawn.
 */
package speakerid.eval;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Properties;

import javax.imageio.ImageIO;

public class DistanceOverview extends MatrixEvaluator {

   /**
    * Last written PNG and its image; a non-null image tells setReportProperties that drawing has
    * already happened.
    */
   File imageFile;
   BufferedImage image;

   /**
    * Pixel sizes: each bar is BAR_WIDTH wide and panels are HEIGHT tall. LR_PAD separates panels
    * horizontally and TB_PAD is the panel's top offset.
    */
   static final int BAR_WIDTH = 2;
   static final int HEIGHT = 150;
   static final int LR_PAD = 5;
   static final int TB_PAD = 5;

   /**
    * Any failure while drawing or writing is returned as an inline error string instead of being
    * thrown.
    */
   public String makeReport(File outputDir) {
      StringBuffer buf = new StringBuffer();

      try {
         makeImageFile(outputDir);
         buf.append("<img src=\"");
         // Only the bare file name goes into the tag, so the link resolves when the report page
         // sits in outputDir.
         buf.append(imageFile.getName());
         buf.append("\" border=0>");
      } catch (Exception e) {
         return "[Error: "+e+"]";
      }

      return buf.toString();
   }

   void makeImageFile(File outputDir) throws Exception {
      imageFile = File.createTempFile("distance", ".png", outputDir);
      image = makeDistanceImage();
      ImageIO.write(image, "png", imageFile);
   }

   public boolean supportsProperties() { return true; }

   /**
    * With no image yet, the picture is drawn into the current directory; if that fails, the error
    * is logged and no property is set.
    */
   public void setReportProperties(String id, Properties props) {
      if (image == null) {
	 try {
	    makeImageFile(new File("."));
	 } catch (Exception ex) {
	    System.err.println("\n\n*** Error creating distance image ***\n\n");
	    ex.printStackTrace();
	    return;
	 }
      }
      props.setProperty(id+".distance.overview", "image:"+imageFile.getAbsolutePath());
   }
   
   static final Font NAME_FONT = Font.decode("Helvetica-PLAIN-10");

   BufferedImage makeDistanceImage() {
      String[][] namePairs = matrix.getNamePairs();
      int numSpeakers = namePairs.length;
      String[] names = new String[numSpeakers];
      float[][] bars = new float[numSpeakers][];
      boolean[][] barCol = new boolean[numSpeakers][];

      float[] selfMin = new float[numSpeakers];
      float[] selfMax = new float[numSpeakers];
      float[] selfAvg = new float[numSpeakers];

      int numBars[] = new int[numSpeakers];
      int totalBars = 0;
      for (int speaker=0; speaker<numSpeakers; speaker++) {
	 names[speaker] = matrix.getSampleBaseName(namePairs[speaker][0]);
	 numBars[speaker] = 0;
	 // Bars come from every sample of this speaker against every sample of each other speaker;
	 // with 2 own samples and others holding 3 and 2 samples, that is 2*3 + 2*2 = 10 bars.
	 for (int i=0; i<numSpeakers; i++)
	    if (i != speaker)
	       numBars[speaker] += namePairs[speaker].length * namePairs[i].length;
	 totalBars += numBars[speaker];
	 barCol[speaker] = new boolean[numBars[speaker]];

	 System.err.println("Comparisons for speaker '"+names[speaker]+"': "+numBars[speaker]);
	 bars[speaker] = new float[numBars[speaker]];
	 int bar = 0;
	 for (int i=0; i<numSpeakers; i++) {
	    if (i != speaker) {
	       for (int cmp1=0; cmp1<namePairs[speaker].length; cmp1++) {
		  for (int cmp2=0; cmp2<namePairs[i].length; cmp2++) {
		     bars[speaker][bar] = matrix.getScoreByNames(namePairs[speaker][cmp1], namePairs[i][cmp2]);
		     // alternate the bar color from one compared speaker to the next
		     barCol[speaker][bar] = (i % 2) == 0;
		     System.err.print(bars[speaker][bar]+" ");
		     bar++;
		  }
	       }
	    }
	 }
	 System.err.print("\n");

	 // calculate self resemblance (self vs self)
	 selfMin[speaker] = Float.MAX_VALUE;
	 selfMax[speaker] = Float.MIN_VALUE;
	 float totalSelf = 0;
	 int numSelf = 0;
	 for (int cmp1=0; cmp1<namePairs[speaker].length; cmp1++) {
	    for (int cmp2=0; cmp2<namePairs[speaker].length; cmp2++) {
	       if (cmp1 != cmp2) {
		  float val = matrix.getScoreByNames(namePairs[speaker][cmp1], namePairs[speaker][cmp2]);
		  System.err.println("selfresemblance: "+namePairs[speaker][cmp1]+" vs "+namePairs[speaker][cmp2]+" = "+val);
		  totalSelf += val;
		  numSelf++;
		  if (selfMin[speaker] > val)
		     selfMin[speaker] = val;
		  if (selfMax[speaker] < val)
		     selfMax[speaker] = val;
	       }
	    }
	 }
	 // A speaker with a single sample has no pairs of distinct samples, so all three reference
	 // values fall back to 0.
	 if (numSelf == 0)
	    selfMax[speaker] = selfMin[speaker] = selfAvg[speaker] = 0;
	 else
	    selfAvg[speaker] = totalSelf / numSelf;
	 System.err.println("Self resemblance (avg, min, max): "+selfAvg[speaker]+" "+selfMin[speaker]+" "+selfMax[speaker]);
      }


      // Panels sit side by side with padding before, between and after them; 20 bars over 3
      // speakers give 20*2 + 5*4 = 60 pixels.
      int width = totalBars * BAR_WIDTH + LR_PAD * (numSpeakers+1);
      int height = HEIGHT + 10;
      BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
      Graphics2D g = image.createGraphics();

      g.setFont(NAME_FONT);

      g.setColor(BG_COL);
      g.fillRect(0, 0, width, height);

      int xOff = LR_PAD;
      for (int speaker=0; speaker<numSpeakers; speaker++) {
	 paintDiagram(g, bars[speaker], barCol[speaker], 
		      selfAvg[speaker], selfMin[speaker], selfMax[speaker], 
		      matrix.getMinScore(), matrix.getMaxScore(),
		      xOff, TB_PAD, BAR_WIDTH, HEIGHT);
	 g.setColor(Color.black);
	 // The name's baseline is at y 15, inside the top of the panel.
	 g.drawString(names[speaker], xOff, 15);
	 xOff += numBars[speaker]*BAR_WIDTH + LR_PAD;

      }

      return image;
   }

   static final Color BG_COL = new Color(0.95f, 0.95f, 0.95f, 1f);
   static final Color SELF_MIN_COL = new Color(1f, 0f, 0f, 0.3f);
   static final Color SELF_MAX_COL = new Color(1f, 0f, 0f, 0.1f);
   static final Color SELF_AVG_COL = new Color(1f, 0f, 0f, 1f);
   static final Color CMP_COLOR1 = new Color(0f, 0f, 0.8f, 0.3f);
   static final Color CMP_COLOR2 = new Color(0f, 0.6f, 0f, 0.3f);
   static final Color REFERENCE_COLOR = new Color(1f, 0f, 0f, 0.3f);

   /**
    * Layers one panel: a white ground, the translucent band up to selfMax, the darker band up to
    * selfMin over it, a one-pixel line at selfAvg, then the bars rising from the bottom edge,
    * tinted by barCol. The min and max values give the range mapped onto the panel height.
    */
   void paintDiagram(Graphics2D g, float[] bars, boolean[] barCol,
		     float selfAvg, float selfMin, float selfMax,
		     float min, float max, 
		     int x0, int y0, int barWidth, int height) {
      g.setColor(Color.white);
      g.fillRect(x0, y0, bars.length*barWidth, height);

      g.setColor(SELF_MAX_COL);
      int refHeight = calcHeight(selfMax, min, max, height);
      g.fillRect(x0, y0+height-refHeight, bars.length*barWidth, refHeight);
      g.setColor(SELF_MIN_COL);
      refHeight = calcHeight(selfMin, min, max, height);
      g.fillRect(x0, y0+height-refHeight, bars.length*barWidth, refHeight);
      g.setColor(SELF_AVG_COL);
      refHeight = calcHeight(selfAvg, min, max, height);
      g.fillRect(x0, y0+height-refHeight, bars.length*barWidth, 1);

      for (int s=0; s<bars.length; s++) {
	 g.setColor((barCol[s]) ? CMP_COLOR1 : CMP_COLOR2);
	 int myHeight = calcHeight(bars[s], min, max, height);
	 g.fillRect(x0+s*barWidth, y0 + height - myHeight, barWidth, myHeight);

      }
   }

   /**
    * Maps val linearly onto 0..height pixels; with min 0, max 10 and height 150, a value of 4
    * gives 60. Float.MAX_VALUE is drawn at full height.
    */
   int calcHeight(float val, float min, float max, int height) {
      if (val == Float.MAX_VALUE)
	 return height;
      return (int)(height * (val-min) / (max-min));
   }

   public String getTitle() { return "Distance overview"; }

}
