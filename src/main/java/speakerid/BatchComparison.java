package speakerid;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Properties;

import speakerid.eval.MatrixEvaluator;

public class BatchComparison
{
	
	// System configuration parameters
	File reportDir;
	File prolog;
	/**
	 * Holds at most 100 directories; numbering stops at the first missing feature.dir.N key, so a
	 * gap such as 0, 1, 3 loads only 0 and 1.
	 */
	File[] featureDirs = new File[100];
	MatrixEvaluator[] evaluators;
	String[] dtws;
	int numEvaluators, numDTWs;
	String extension;
	String cachePrefix;
	int numDirs;
	
	public static void main(String[] args)
	{
		// If no arguments are given, then just assume we're trying to use
		// a default file name instead...
		String scriptName = "compare.script";
		// Headless mode lets evaluators that draw images run without a display.
		System.setProperty("java.awt.headless", "true");
		
		// With no argument the default script name is used only if that file exists in the working
		// directory, otherwise the usage message is printed and the program exits with code 5.
		if (args.length == 0 && (new File(scriptName)).exists() == false) {
			System.err.println(
				"Usage: java speakerid.BatchComparision scriptfile");
			System.exit(5);
		} else if (args.length > 0) {
			scriptName = args[0];
		}
		
		Properties props = null;
		
		// --- Load the properties
		try {
			props = new Properties();
			try (FileInputStream fin = new FileInputStream(scriptName)) {
				props.load(fin);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("\n\nError opening " + scriptName + ": " + e);
			System.exit(10);
		}
		
		// --- Do the actual comparison
		try {
			(new BatchComparison(props)).compare();
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("\n\nError during comparison: " + e);
			System.exit(15);
		}
		
		
	}
	
	public BatchComparison(Properties props)
	{
		
		// Go find feature directories
		String dirName;
		// Keys are read in order from feature.dir.0 upward and the loop ends at the first absent
		// index.
		while ((dirName = props.getProperty("feature.dir." + numDirs)) != null) {
			featureDirs[numDirs++] = new File(dirName);
		}
		
		String reportDirName = props.getProperty("report.dir");
		if (reportDirName == null) {
			reportDirName = ".";
		}
		reportDir = new File(reportDirName); 
		
		extension = props.getProperty("feature.extension");
		if (extension == null) {
			extension = ".fea";
		}
		
		if (props.getProperty("prolog.file") != null) {
			prolog = new File(props.getProperty("prolog.file"));
		}
		
		// matrix.cache.prefix=CACHE_
		// cache files are named <prefix>directory_DTW
		if (props.getProperty("matrix.cache.prefix") != null) {
			cachePrefix = props.getProperty("matrix.cache.prefix");
		}
		
		// Load up the report evaluators...
		evaluators = new MatrixEvaluator[30];
		int numTry = 0;
		String evalName;
		// An evaluator that fails to load still uses up its index, so evaluator.2 is tried even
		// when evaluator.1 fails; only loaded instances are counted in numEvaluators.
		while ((evalName = props.getProperty("evaluator." + numTry + ".class"))
				!= null)
		{
			try {
				Class evalClass = Class.forName(evalName);
				MatrixEvaluator evalInst = 
					(MatrixEvaluator)evalClass.newInstance();
				evaluators[numEvaluators++] = evalInst;
			} catch (Exception e) {
				System.err.println("Warning: Unable to instantiate evaluator " +
					evalName + ": " + e);
			} finally {
				numTry++;
			}
		}
		
		// Load up the comparators...
		dtws = new String[30];
		String cmpName;
		// Comparator names are stored as class names and only loaded later by MatrixMatch; at most
		// 30 fit in the array.
		while ((cmpName = props.getProperty("comparator." + numDTWs + ".class"))
				!= null)
		{
			dtws[numDTWs++] = cmpName;
		}
	}
	
	/**
	 * Begins the comparison.
	 */
	public void compare()
		throws Exception
	{
		
		// >>> Useful statistics
		float globalMin = Float.MAX_VALUE;
		float globalMax = -Float.MAX_VALUE;
		
		// One match per feature directory and comparator pair, indexed [directory][comparator];
		// the report loop reads it back in the same order.
		MatrixMatch[][] matches = new MatrixMatch[numDirs][numDTWs];
	
		for (int i = 0; i < numDirs; i++) {
			for (int algo = 0; algo < numDTWs; algo++) {
				System.err.println("\n*** Now comparing: " + featureDirs[i] +
					" / " + dtws[algo]);
				long start = System.currentTimeMillis();
				
				File[] dirList = filterByExtension(
					featureDirs[i].listFiles(), extension
				);
				
				// If the directory is empty, warn the user.
				if (dirList.length == 0) {
					System.err.println(
						"Warning: No feature files (extension " + 
						"'" + extension + "') found " +
						"in '" + featureDirs[i] + "'");
				}
				
				matches[i][algo] = new MatrixMatch(
					dirList,
					dtws[algo]					
				);
				
				String cacheFile = null;
				
				// Try to construct the filename for the
				// cache, and then try to look in it to see if 
				// we can find already cached results...
				if (cachePrefix != null) {
					// The cache name joins the directory name and comparator name, each with
					// non-alphanumeric characters turned into underscores; for example directory
					// "mfcc-12" with comparator "a.B" under prefix CACHE_ gives CACHE_mfcc_12_a_B.
					String cacheId = stripNonAlpha(featureDirs[i].getName())
						+ '_' + stripNonAlpha(dtws[algo]);
						
					cacheFile = cachePrefix + cacheId; 
					
					System.err.println(
						"Checking for cache file " +
						"'" + cacheFile + "'..."
					);
						
					// A null result means no usable cache entry exists, so the matrix is computed
					// from the feature files instead.
					ScoreMatrix matrix = ScoreMatrix.loadFromCache(cacheFile);
					if (matrix != null) {
						System.err.println("Cache hit!");
						matches[i][algo].setMatrix(matrix);
					} else {			
						// No luck, compute a brand new one.
						matches[i][algo].makeMatches();
						matrix = matches[i][algo].getMatrix();
						// The directory name and its config properties are attached only to
						// freshly computed matrices; a cached matrix keeps whatever it was saved
						// with.
						matrix.setFeatureConfigName(featureDirs[i].getName());
						// read in the config file as properties object
						Properties confProps = configFileAsProperties(
							featureDirs[i]);
						System.err.println("Read config values: " + confProps);
						matrix.setConfig(confProps);
						
					}
					
				} else {
					matches[i][algo].makeMatches();
					ScoreMatrix matrix = matches[i][algo].getMatrix();
					matrix.setFeatureConfigName(featureDirs[i].getName());
					
					// read in the config file as properties object
					Properties confProps = configFileAsProperties(
						featureDirs[i]);
					matrix.setConfig(confProps);
				}
				
				
				ScoreMatrix matrix = matches[i][algo].getMatrix();
				
				if (cacheFile != null) {
					// This also rewrites the cache file on a hit, so the cache always holds the
					// matrix that was used for the report.
					matrix.writeToCache(cacheFile);
				}
				
				if (matrix.getMinScore() < globalMin) {
					globalMin = matrix.getMinScore();
				}
					
				if (matrix.getMaxScore() > globalMax) {
					globalMax = matrix.getMaxScore();
				}
					
				System.err.println("    Done comparing (" +
					(System.currentTimeMillis() - start) + " ms).");
			}
		}
		
		
		// The report is always named report.html inside report.dir and is overwritten on each run.
		File reportFile = new File(reportDir, "report.html");
		
		// Include a prolog at the start of the report
		boolean append = false;	
		// The prolog is copied byte for byte first, and the report body is then opened in append
		// mode so it follows the prolog instead of replacing it.
		if (prolog != null) {
			FileOutputStream fout = new FileOutputStream(reportFile);
			FileInputStream fin = new FileInputStream(prolog);
			byte[] buf = new byte[4096];
			int read;
			while ((read = fin.read(buf)) != -1) {
				fout.write(buf, 0, read);
			}
			fout.close();
			fin.close();
			append = true;
		}
		
		PrintWriter pw = new PrintWriter(
			new FileOutputStream(reportFile, append)
		);
		
		pw.println("<h1>DTW batch comparison report</h1>");
		
		for (int i = 0; i < numDirs; i++) {
			for (int algo = 0; algo < numDTWs; algo++) {
				pw.println("<h2>Evaluation " + (i+1) + "." + (algo+1) +
					"</h2>");
				pw.println("<div class='eval'>");
				
				pw.println("<div>" + dtws[algo] + " &mdash; " +
					"<b>" + featureDirs[i] + "</b>" + 
					"</div>");
				
				ScoreMatrix matrix = matches[i][algo].getMatrix();
				
				// Time information
				pw.println("<div class='evalsub'>");
				
				pw.println("Time elapsed: " + matrix.getTimeElapsed() +" ms");
				
				pw.println("</div>");
				
				
				// If the directory contains a feature configuration
				// file of the same name, include its contents as a
				// <PRE> block within the report.
				String configInfo = 
					fetchConfigInfo(featureDirs[i]);
				if (configInfo != null) {
					pw.println("<div class='evalsub'>");
					pw.println(configInfo);
					pw.println("</div>");
				}
				
				// Evaluate the matrix against every evaluator module.
				
				for (int k = 0; k < numEvaluators; k++) {
					pw.println("<div class='evalsub'>");
					pw.println("<h3>" + evaluators[k].getTitle() + 
						"</h3>");
					// The same evaluator instance is reused for every matrix, so setMatrix must
					// come before makeReport.
					evaluators[k].setMatrix(matrix);
					pw.println(evaluators[k].makeReport(reportDir));
					pw.println("</div>");
				}
				
				pw.println("</div>");
			}
		}
		
		pw.close();
	}
	
	/**
	 * Attemps to read the specified directory as a feature configuration
	 * set, and, if this was successful, returns the contents of the
	 * file as a String containing PRE block / etc. Otherwise, returns
	 * null.
	 */
	String fetchConfigInfo(File f)
	{
		try {
			// A configuration file is expected inside the directory under the directory's own
			// name, such as mfcc/mfcc.
			File configFile = new File(f, f.getName());
			if (!configFile.exists()) return null;
			
			StringBuffer buf = new StringBuffer();
			buf.append("<pre>");
			try (FileInputStream fin = new FileInputStream(configFile)) {
				byte[] fbuf = new byte[4096];
				int read;
				while ((read = fin.read(fbuf)) != -1) 
					buf.append(new String(fbuf, 0, read));
			}
			buf.append("</pre>");
			
			return buf.toString();
			
		} catch (Exception ex) {
			// Any read failure is treated the same as a missing file, and the config block is
			// omitted from the report.
			return null;
		}
	}
	
	
	/**
	 * Tries to read config info and returns as properties
	 */
	 Properties configFileAsProperties(File f)
	{
		try {
			File configFile = new File(f, f.getName());
			// Null is returned when the file is missing or unreadable, and that null is passed
			// straight to setConfig.
			if (!configFile.exists()) return null;
			
			Properties props = new Properties();
			try (FileInputStream fin = new FileInputStream(configFile)) {
				props.load(fin);
			}
			
			return props;
			
		} catch (Exception ex) {
			return null;
		}
	}
	
	/**
	 * Keeps letters and digits and replaces every other character with an underscore, one for one,
	 * so the length stays the same.
	 */
	String stripNonAlpha(String s)
	{
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			if (Character.isLetterOrDigit(s.charAt(i))) {
				buf.append(s.charAt(i));
			} else {
				buf.append('_');
			}
		}
		
		return buf.toString();
	}
	
	/**
	 * Returns a filtered list of files.
	 */
	File[] filterByExtension(File[] files, String ext)
	{
		// listFiles returns null for a missing or unreadable directory; both cases give an empty
		// array here.
		if (files == null || files.length == 0) {
			System.err.println("Warning: No files");
			return new File[0];
		}
		
		File[] ret = new File[files.length];
		int numCopied = 0;
		for (int i = 0 ; i < files.length; i++) {
			// Subdirectories are skipped even when their names end with the extension.
			if (files[i].isDirectory() == false &&
				files[i].getName().endsWith(ext)) {
				ret[numCopied++] = files[i];
			}
		}
		
		// Truncate
		File[] ret2 = new File[numCopied];
		System.arraycopy(ret, 0, ret2, 0, numCopied);
		
		return ret2;
	}
}
