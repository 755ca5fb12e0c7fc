/*
 * Runs BatchComparison on the example script twice. The first run works on a copy of the feature
 * files and must write report.html and the matrix caches. The second run comes after the feature
 * files are deleted and must give the same matrices. exampleScript rewrites the script's paths so
 * that every output lands in a temporary folder under the working directory.
 */
package speakerid;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BatchComparisonTest
{
	/**
	 * Read from the example.dir system property when the class loads; the other tests build their
	 * example paths on this field.
	 */
	static final File EXAMPLE = new File(System.getProperty("example.dir"));

	@Rule
	public TemporaryFolder dir = new TemporaryFolder(new File("."));

	/** The example's compare.script, its paths pointing at featureDir, reportDir and cachePrefix. */
	static Properties exampleScript(File featureDir, File reportDir, String cachePrefix) throws Exception
	{
		Properties props = new Properties();
		props.load(new FileInputStream(new File(EXAMPLE, "compare.script")));
		props.setProperty("feature.dir.0", featureDir.getPath());
		// The script gives prolog.file relative to the example directory, so it is resolved
		// against EXAMPLE, while the other paths are replaced outright.
		props.setProperty("prolog.file", new File(EXAMPLE, props.getProperty("prolog.file")).getPath());
		props.setProperty("report.dir", reportDir.getPath());
		props.setProperty("matrix.cache.prefix", cachePrefix);
		return props;
	}

	static String read(File f) throws Exception
	{
		// Decodes with the platform's default charset.
		return new String(Files.readAllBytes(f.toPath()));
	}

	@Test
	public void compareWritesReportAndCachesThenReadsTheCaches() throws Exception
	{
		// a copy of the features, so that the second run can only take its matrices from the caches
		File mfcc = dir.newFolder("mfcc");
		for (File f : new File(EXAMPLE, "mfcc").listFiles())
			Files.copy(f.toPath(), new File(mfcc, f.getName()).toPath());
		String prefix = new File(dir.getRoot(), ".matrix_cache_").getPath();
		Properties props = exampleScript(mfcc, dir.getRoot(), prefix);
		new BatchComparison(props).compare();

		String report = read(new File(dir.getRoot(), "report.html"));
		// The report must begin with the prolog file's text unchanged.
		assertTrue(report.startsWith(read(new File(EXAMPLE, "prolog.html"))));
		// split(...).length - 1 counts the occurrences of a marker that never ends the text. Two
		// is one section for each of the two matrices whose caches are read below.
		assertEquals(2, report.split("<h2>Evaluation ").length - 1);
		assertEquals(2, report.split("TARGETKIND = MFCC").length - 1);
		for (String title : new String[] { "Matrix dump", "Distance overview", "Self resemblance", "evaluator" })
			assertEquals(title, 2, report.split("<h3>" + title + "</h3>").length - 1);
		// Each src or href value is taken as a path relative to the report folder and must exist;
		// there are six such references in all.
		Matcher files = Pattern.compile("(src|href)=\"([^\"]+)\"").matcher(report);
		int numFiles = 0;
		for (; files.find(); numFiles++)
			assertTrue(files.group(2), new File(dir.getRoot(), files.group(2)).exists());
		assertEquals(6, numFiles);

		// After the prefix, the cache name is "mfcc_" followed by the class name
		// speakerid.algo.CookbookDTW with its dots written as underscores.
		ScoreMatrix cookbook = ScoreMatrix.loadFromCache(prefix + "mfcc_speakerid_algo_CookbookDTW");
		assertEquals(6, ScoreMatrix.loadFromCache(prefix + "mfcc_speakerid_algo_NDTWNorm").getNames().length);
		assertEquals("MFCC", cookbook.getConfig().getProperty("TARGETKIND"));

		// Only the .fea files are removed, so the second compare can only get its matrices from
		// the caches written by the first.
		for (File f : mfcc.listFiles())
			if (f.getName().endsWith(".fea"))
				f.delete();
		new BatchComparison(props).compare();
		ScoreMatrix again = ScoreMatrix.loadFromCache(prefix + "mfcc_speakerid_algo_CookbookDTW");
		assertArrayEquals(cookbook.getNames(), again.getNames());
		// Six rows, matching the six names checked in the NDTWNorm cache above.
		for (int i = 0; i < 6; i++)
			assertEquals(cookbook.rowToString(i), again.rowToString(i));
	}
}
