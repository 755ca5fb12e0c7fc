/*
 * Runs feat2png on an example feature file and checks the picture's size. Each frame is three
 * pixels wide and each value of a frame three pixels high, so 10 frames of 12 values would give 30
 * by 36.
 */
package speakerid;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

import speakerid.util.HTKFile;

import static org.junit.Assert.assertEquals;

public class feat2pngTest
{
	@Test
	public void writesThreeByThreePixelsAValue() throws Exception
	{
		String features = new File(BatchComparisonTest.EXAMPLE, "mfcc/anna1.fea").getPath();
		File png = new File("feat2png-anna1.png");
		// The old picture is deleted first, so one left from an earlier run cannot pass the check.
		png.delete();
		feat2png.main(new String[] { features, png.getPath() });
		float[][] data = new HTKFile(features).toArray();
		BufferedImage image = ImageIO.read(png);
		assertEquals(data.length * 3, image.getWidth());
		assertEquals(data[0].length * 3, image.getHeight());
	}
}
