/*
 * Feeds a fixed four-name ScoreMatrix to MatrixAnalysator and SelfResemblanceEvaluator and checks
 * the properties each writes under the id "7". report sets the matrix first and only then asks for
 * the report properties.
 */
package speakerid.eval;

import java.util.Properties;

import org.junit.Test;

import speakerid.ScoreMatrix;

import static org.junit.Assert.assertEquals;

public class EvaluatorTest {

   /** Two speakers of two samples: self scores 1 (anna) and 11 (bernd), others 10 to 20. */
   static ScoreMatrix matrix() {
      // The matrix is symmetric by default, so six setScoreAt calls fill all twelve off-diagonal
      // cells; the diagonal is not set here.
      ScoreMatrix matrix = new ScoreMatrix(new String[] { "anna1", "anna2", "bernd1", "bernd2" });
      matrix.setScoreAt(1, 0, 1);
      matrix.setScoreAt(11, 2, 3);
      matrix.setScoreAt(10, 0, 2);
      matrix.setScoreAt(12, 0, 3);
      matrix.setScoreAt(14, 1, 2);
      matrix.setScoreAt(20, 1, 3);
      return matrix;
   }

   static Properties report(MatrixEvaluator evaluator) {
      return report(evaluator, matrix());
   }

   static Properties report(MatrixEvaluator evaluator, ScoreMatrix matrix) {
      evaluator.setMatrix(matrix);
      Properties props = new Properties();
      // Every key written must carry the id and a dot in front.
      evaluator.setReportProperties("7", props);
      return props;
   }

   @Test
   public void matrixAnalysatorReportsUnderTheId() {
      Properties expected = new Properties();
      expected.setProperty("7.Minimum mit sich selbst", "1.0");
      expected.setProperty("7.Maximum mit sich selbst", "11.0");
      // Self average (1 + 11) / 2 = 6. Average with the others (10 + 12 + 14 + 20) / 4 = 14. The
      // quotient is 14 / 6, written as the float's string.
      expected.setProperty("7.Durchschnitt (Vergleich mit sich selbst)", "6.0");
      expected.setProperty("7.Minimum mit den Anderen", "10.0");
      expected.setProperty("7.Maximum mit den Anderen", "20.0");
      expected.setProperty("7.Durchschnitt (Vergleich mit den Anderen)", "14.0");
      expected.setProperty("7.Quotien (Anderen : mit sich Selbst)", "" + (14f / 6f));
      // bernd's own score 11 is above his score 10 against anna1
      expected.setProperty("7.Anzahl der Fehlzuweisung", "1");
      // Properties equality also fails on any extra key that the analysator writes.
      assertEquals(expected, report(new MatrixAnalysator()));
   }

   @Test
   public void matrixAnalysatorLeavesTheSpeakersOwnScoresOutOfTheOthersMaximum() {
      ScoreMatrix matrix = matrix();
      // Raising anna's own score to 30 must move only the self maximum; the others' maximum stays
      // 20, from the anna2 and bernd2 cell.
      matrix.setScoreAt(30, 0, 1);
      Properties props = report(new MatrixAnalysator(), matrix);
      assertEquals("30.0", props.getProperty("7.Maximum mit sich selbst"));
      assertEquals("20.0", props.getProperty("7.Maximum mit den Anderen"));
   }

   @Test
   public void selfResemblanceReportsTheMeanOfTheSpeakersAverages() {
      Properties props = report(new SelfResemblanceEvaluator());
      // This is the mean of each speaker's own average: anna 1 and bernd 11 give 6, and min and
      // max are the smallest and largest of those.
      assertEquals("6.0", props.getProperty("7.selfresemblance.average"));
      assertEquals("1.0", props.getProperty("7.selfresemblance.min"));
      assertEquals("11.0", props.getProperty("7.selfresemblance.max"));
   }
}
