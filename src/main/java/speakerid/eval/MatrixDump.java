/*
 * Presents the whole score matrix in two forms: a PNG where each cell becomes a colored block, and
 * an HTML table of cells with row and column names. makeReport writes both into the output
 * directory and links the image to the table. setReportProperties writes only the image, into the
 * current directory.
 */
package speakerid.eval;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

import javax.imageio.ImageIO;

public class MatrixDump extends MatrixEvaluator {

   public String makeReport(File outputDir) {
      StringBuffer buf = new StringBuffer();

      try {
         // createTempFile gives each report its own unique file name in the directory.
         File imageFile = File.createTempFile("matrixdump", ".png", outputDir);
         BufferedImage image = makeTableImage();
         ImageIO.write(image, "png", imageFile);

         String table = makeTable();
         File tableFile = File.createTempFile("matrixdump", ".html", outputDir);
         FileOutputStream fout = new FileOutputStream(tableFile);
         // The table text is encoded with the platform default charset.
         fout.write(table.getBytes());
         fout.close();

         // The image becomes a link to the table page, and both are referenced by bare file name.
         buf.append("<a href=\"");
         buf.append(tableFile.getName());
         buf.append("\"><img src=\"");
         buf.append(imageFile.getName());
         buf.append("\" border=0></a>");
      } catch (Exception e) {
         return "[Error: "+e+"]";
      }

      return buf.toString();
   }

   public boolean supportsProperties() { return true; }

   public void setReportProperties(String id, Properties props) {
      try {
         File imageFile = File.createTempFile("matrixdump", ".png", new File("."));
         BufferedImage image = makeTableImage();
         ImageIO.write(image, "png", imageFile);
         props.setProperty(id+".matrix.image", "image:"+imageFile.getAbsolutePath());
      } catch (Exception e) {
         // On failure only a message is printed and no property is set.
         System.err.println("*** Error creating matrix dump image: "+e);
      }
   }

   /**
    * Each matrix cell becomes a 4x4 block colored from its score within the matrix's min and max;
    * a 10 by 10 matrix yields a 40 by 40 image.
    */
   BufferedImage makeTableImage() {
      int scale = 4;
      BufferedImage image = new BufferedImage(matrix.getWidth()*scale, matrix.getHeight()*scale, BufferedImage.TYPE_INT_RGB);
      Graphics2D g = image.createGraphics();
      for (int y=0; y<matrix.getHeight(); y++) {
	 for (int x=0; x<matrix.getWidth(); x++) {
	    String colName = matrix.hexColor(matrix.getScoreAt(x,y), matrix.getMinScore(), matrix.getMaxScore());
	    g.setColor(Color.decode(colName));
	    g.fillRect(x*scale, y*scale, scale, scale);
	 }
      }
      return image;
   }

   String makeTable() {
      StringBuffer buf = new StringBuffer();

      buf.append("<table>");
      buf.append("<tr>");
      buf.append("<th></th>");
      String[] names = matrix.getNames();
      for (int i=0; i<names.length; i++) {
         buf.append("<th>");
         buf.append(names[i]);
         buf.append("</th>");
      }
      for (int i=0; i<names.length; i++) {
         buf.append("<tr><th>");
         buf.append(names[i]);
         buf.append("</th>");
         for (int k=0; k<names.length; k++) {
	    buf.append(matrix.getHTMLCellAt(i, k, true));
         }
         buf.append("</tr>");
      }

      buf.append("</tr>");
      buf.append("</table>");
      return buf.toString();
   }

   public String getTitle() { return "Matrix dump"; }

}
