/*
 * Starts VisDTW on two example feature files and presses the Compare! button of the DTWFrame it
 * shows. It then checks that the label beginning "Score:" reads the CookbookDTW score computed
 * straight from the same files. The frame is disposed in finally so it does not linger for later
 * tests.
 */
package speakerid;

import java.io.File;

import javax.swing.JLabel;

import org.junit.Test;

import speakerid.algo.CookbookDTW;
import speakerid.ui.DTWFrame;
import speakerid.util.HTKFile;

import static org.junit.Assert.assertEquals;

public class VisDTWTest
{
	@Test
	public void compareShowsTheCookbookScoreOfTheTwoFiles() throws Exception
	{
		String sample = new File(BatchComparisonTest.EXAMPLE, "mfcc/anna1.fea").getPath();
		String reference = new File(BatchComparisonTest.EXAMPLE, "mfcc/bernd1.fea").getPath();
		VisDTW.main(new String[] { sample, reference });
		DTWFrame frame = SwingFind.window(DTWFrame.class);
		try
		{
			SwingFind.click(frame, "Compare!");

			// If no label starts with "Score:", this stays null and the test fails at getText.
			JLabel score = null;
			for (JLabel label : SwingFind.all(frame, JLabel.class))
				if (label.getText().startsWith("Score:"))
					score = label;
			float expected = new CookbookDTW(new HTKFile(sample).toArray(), new HTKFile(reference).toArray()).getScore();
			assertEquals("Score: " + expected, score.getText());
		}
		finally
		{
			frame.dispose();
		}
	}
}
