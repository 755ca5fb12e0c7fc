/*
 * Measures how alike each speaker's own samples are. For each name pair it averages the scores
 * between every ordered pair of distinct names, and it also tracks the overall min, the overall
 * max and the mean of these averages. calc computes lazily and caches its results in fields;
 * setMatrix clears the cache so that a new matrix is recomputed.
 */
package speakerid.eval;

import java.io.File;
import java.util.Properties;

import speakerid.ScoreMatrix;

public class SelfResemblanceEvaluator extends MatrixEvaluator {

   float[] selfAvg;
   float selfAvgAvg, selfMin, selfMax;

   public void setMatrix(ScoreMatrix matrix) {
      super.setMatrix(matrix);
      selfAvg = null;
   }

   /**
    * Ordered pairs are used, so both a-vs-b and b-vs-a count; a pair of three names yields 6
    * scores.
    */
   void calc() {
      if (selfAvg != null) return;

      String[][] pairs = matrix.getNamePairs();

      selfAvg = new float[pairs.length];

      selfMin = Float.MAX_VALUE;
      selfMax = Float.MIN_VALUE;
      selfAvgAvg = 0;

      for (int i=0; i<pairs.length; i++) {
	 float sum = 0;
	 int num = 0;
         for (int k=0; k<pairs[i].length; k++) {
            for (int q=0; q<pairs[i].length; q++) {
               if (q != k) {
                  float val = matrix.getScoreByNames(pairs[i][k], pairs[i][q]);
                  sum += val;
                  num++;
                  if (selfMin > val) selfMin = val;
                  if (selfMax < val) selfMax = val;
               }
            }
         }
         // A pair with a single name gives num 0 and thus a NaN average.
         selfAvg[i] = sum/num;
         selfAvgAvg += selfAvg[i];
      }
      selfAvgAvg /= pairs.length;
   }

   public String makeReport(File outputDir) {
      calc();

      StringBuffer buf = new StringBuffer();
      String[][] pairs = matrix.getNamePairs();

      buf.append("<table>");
      buf.append("<tr>");
      for (int i=0; i<pairs.length; i++) {
	 buf.append("<th>");
	 buf.append(matrix.getSampleBaseName(pairs[i][0]));
	 buf.append("</th>");
      }
      buf.append("</tr>");

      buf.append("<tr>");
      for (int i=0; i<pairs.length; i++) {
         // One cell per speaker, in the same order as the header row.
         buf.append(matrix.getHTMLCell(selfAvg[i], true));
      }
      buf.append("</tr>");
      buf.append("</table>");

      return buf.toString();
   }

   public boolean supportsProperties() { return true; }
   public void setReportProperties(String pre, Properties props) {
      calc();
      props.setProperty(pre+".selfresemblance.average", ""+selfAvgAvg);
      props.setProperty(pre+".selfresemblance.min", ""+selfMin);
      props.setProperty(pre+".selfresemblance.max", ""+selfMax);
   }

   public String getTitle() { return "Self resemblance"; }

}
