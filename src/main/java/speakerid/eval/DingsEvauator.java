/*
 * Evaluator stub whose report and title are both null.
 */
package speakerid.eval;

import java.io.File;

public class DingsEvauator extends MatrixEvaluator {

   public String makeReport(File outputDir) {
    return null;
   }

   public String getTitle() {
      return null;
   }
}
