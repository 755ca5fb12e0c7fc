package speakerid;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.util.Properties;

import speakerid.eval.MatrixEvaluator;
import speakerid.ui.EvalFrame;

/**
 * The equivalent to BatchComparison, but for interactive purposes.
 * Used as a rapid testing tool.
 */
public class InteractiveEvaluator
{
	
	
	public static void main(String[] args)
	{
		// If no arguments are given, then just assume we're trying to use
		// a default file name instead...
		String scriptName = "compare.script";
		
		// Only a single argument is used as the script name; with no arguments or more than one,
		// compare.script is read.
		if (args.length == 1) {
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
		InteractiveEvaluator eval = null;
		try {
			
			eval = new InteractiveEvaluator();
			
			eval.readConf(props);
			
			eval.readCache();
			eval.compare();
			System.out.println("Done comparing.");
			
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("\n\nError during startup: " + e);
			System.exit(15);
		}
		
		// The window opens only after every matrix has been evaluated, because compare fills the
		// report properties that the frame shows.
		eval.show();
	}
	
	
	/**
	 * Cache files are looked up in the working directory by this name prefix; matrix.cache.prefix
	 * overrides it.
	 */
	String matrixCachePrefix = ".matrix_cache_";
	ScoreMatrix[] matrixes;
	MatrixEvaluator[] evaluators;
	File[] featureDirs;
	int numDirs;
	int numEvaluators;
	Comparable comparator;
	
	Properties report;
	
	public InteractiveEvaluator()
	{
		this.report = new Properties();
	}
		
	/**
	 * Read the properties.
	 */
	private void readConf(Properties props)
	{
		
		if (props.getProperty("matrix.cache.prefix") != null) {
			matrixCachePrefix = props.getProperty("matrix.cache.prefix");
		}
		
		
		// Load up the report evaluators...
		evaluators = new MatrixEvaluator[30];
		int numTry = 0;
		String evalName;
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
		
		// Feature directories are read here but not used by readCache or compare.
		featureDirs = new File[100];
		String dirName;
		while ((dirName = props.getProperty("feature.dir." + numDirs)) != null) {
			featureDirs[numDirs++] = new File(dirName);
		}
	}
	
	/**
	 * Collects a bunch of matrix files and groups them together
	 */
	private void readCache()
		throws Exception
	{
		System.err.println("(DEBUG) collecting matrix cache, " +
			"prefix='" + matrixCachePrefix + "'");
		
		// find all the files that start with this prefix
		File curDir = new File(".");
		final String prefix = matrixCachePrefix;
		// Every file in the working directory whose name starts with the prefix is loaded,
		// whichever feature directory or comparator produced it.
		File[] files = curDir.listFiles(
			new FilenameFilter()
			{
				public boolean accept(File dir, String name)
				{
					return name.startsWith(prefix);
				}
			}
		);
		
		// load all the matrixes in
		matrixes = new ScoreMatrix[files.length];
		for (int i = 0; i < files.length; i++) {
			matrixes[i] = ScoreMatrix.loadFromCache(
				files[i].getAbsolutePath());
			
			// Report keys are numbered by load order, for example "0.filename", and evaluators add
			// their own entries under the same index.
			report.setProperty(i + ".filename", files[i].getName());
		}
		
		System.err.println("(DEBUG) read " + matrixes.length + " files");
	}
	
	/**
	 * Compares them.
	 */
	public void compare()
		throws Exception
	{
		// Evaluator output files are written to /tmp; only the properties gathered here reach the
		// window.
		File reportDir = new File("/tmp");
		
		// for each matrix...
		for (int i = 0; i < matrixes.length; i++) {
			// ...report on them.
			for (int k = 0; k < numEvaluators; k++) {
				
				System.out.println("eval: matrix " + i + " with " 
					+ evaluators[k].getTitle());
				
				evaluators[k].setMatrix(matrixes[i]);
				evaluators[k].makeReport(reportDir);
				
				// Only evaluators that support properties add their results to the window's
				// report.
				if (evaluators[k].supportsProperties()) {
					evaluators[k].setReportProperties(i + "", report);
				}
					
			}
		}
		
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
			return null;
		}
	}
	
	/**
	 * Shows the main eval window.
	 */
	public void show()
	{
		new EvalFrame(matrixes, report).show();
	}

}
