/*
 * Base for matrix evaluators: holds the score matrix that subclasses read, and requires an HTML
 * report fragment and a title. Property output stays off unless overridden.
 */
package speakerid.eval;

import java.io.File;
import java.util.Properties;

import speakerid.ScoreMatrix;

public abstract class MatrixEvaluator {

   protected ScoreMatrix matrix;

   public MatrixEvaluator() { }
   public MatrixEvaluator(ScoreMatrix matrix) {
      this.matrix = matrix;
   }

   public void setMatrix(ScoreMatrix matrix) {
      this.matrix = matrix;
   }

   public abstract String makeReport(File outputDir);

   public boolean supportsProperties() { return false; }
   public void setReportProperties(String id, Properties props) {}

   public abstract String getTitle();
}
