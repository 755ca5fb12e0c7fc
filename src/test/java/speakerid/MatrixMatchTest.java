/*
 * Runs MatrixMatch on three example feature files with System.out captured, then parses the
 * printed matrix: one line for each file, holding its name and then three scores. The scores must
 * be symmetric with a zero diagonal. The two samples of one speaker must also be closer to each
 * other than either is to the third file.
 */
package speakerid;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MatrixMatchTest
{
	@Test
	public void mainPrintsTheScoreMatrix() throws Exception
	{
		String[] names = { "anna1", "anna2", "bernd1" };
		String[] args = new String[3];
		for (int i = 0; i < 3; i++)
			args[i] = new File(BatchComparisonTest.EXAMPLE, "mfcc/" + names[i] + ".fea").getPath();
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// System.out is restored in finally, so a failure inside main does not leave later output
		// captured.
		System.setOut(new PrintStream(buf));
		try {
			MatrixMatch.main(args);
		} finally {
			System.setOut(out);
		}

		String[] lines = buf.toString().trim().split("\n");
		assertEquals(3, lines.length);
		float[][] s = new float[3][3];
		for (int i = 0; i < 3; i++) {
			String[] tok = lines[i].trim().split("\\s+");
			assertEquals(4, tok.length);
			assertEquals(names[i], tok[0]);
			for (int k = 0; k < 3; k++) {
				s[i][k] = Float.parseFloat(tok[k + 1]);
			}
		}
		for (int i = 0; i < 3; i++) {
			// Exact comparisons: the delta is 0.
			assertEquals(0, s[i][i], 0);
			for (int k = 0; k < 3; k++) {
				assertEquals(s[i][k], s[k][i], 0);
			}
		}
		assertTrue(s[0][1] < s[0][2] && s[0][1] < s[1][2]);
	}
}
