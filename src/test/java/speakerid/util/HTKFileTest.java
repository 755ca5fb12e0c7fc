/*
 * Writes a small feature file in text form, reads it back with HTKFile and checks the frames. A
 * line opening with a number and a colon starts a frame, and the lines after it add their values
 * to that frame. Blank lines and dash lines are skipped, even inside a frame.
 */
package speakerid.util;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class HTKFileTest
{
	@Test
	public void readsFramesWithTheirContinuationLines() throws Exception
	{
		File file = new File("htkfile-test.fea");
		FileWriter out = new FileWriter(file);
		out.write("---- Samples: 0->-1 ----\n"
			+ "0:    1.0    2.0\n"
			+ "      3.0    4.0\n"
			+ "\n"
			+ "1:   -5.5    6.0\n"
			+ "---- a dash line inside a frame ----\n"
			+ "      7.0    8.0\n"
			+ "10:   9.0   10.0   11.0   12.0\n"
			+ "---- END ----\n");
		out.close();

		float[][] data = new HTKFile(file.getPath()).toArray();
		// The file is deleted before the checks, so a failed check leaves no file behind.
		file.delete();
		// The frame labelled "10:" becomes the third frame: frames follow file order, not their
		// labels.
		assertEquals(3, data.length);
		assertArrayEquals(new float[] { 1, 2, 3, 4 }, data[0], 0);
		assertArrayEquals(new float[] { -5.5f, 6, 7, 8 }, data[1], 0);
		assertArrayEquals(new float[] { 9, 10, 11, 12 }, data[2], 0);
	}
}
