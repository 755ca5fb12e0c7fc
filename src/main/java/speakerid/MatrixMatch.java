package speakerid;

import java.io.File;

import speakerid.algo.AbstractDTW;
import speakerid.util.HTKFile;

/**
 * A MatrixMatch object matches a comparator over an array of files.
 * The results are put into a squared matrix, which is associated with 
 * an array of filenames in the same order that the filenames were given.
 */
public class MatrixMatch
{
	
	File[] files;
	ScoreMatrix matrix;
	String algoName;
	
	public static void main(String[] args)
	{
		if (args.length == 0) {
			System.err.println("Usage: java MatrixMatch file1.fea file2.fea ...");
			System.exit(5);
		}
		
		File[] files = new File[args.length];
		try {
			for (int i = 0; i < args.length; i++) {
				files[i] = new File(args[i]);
			}
			MatrixMatch match = new MatrixMatch(files);
			match.makeMatches();
			String[] names = match.getNames();
			for (int i = 0; i < names.length; i++) {
				System.out.println(names[i] + "\t" + match.getMatrix().rowToString(i));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			System.exit(5);
		}
	}
	
	/**
	 * Creates and initializes a new MatrixMatch object, using the default
	 * comparator. 
	 * @param files The list of files.
	 */
	public MatrixMatch(File[] files)
	{
		// The single-argument constructor uses CookbookDTW as the comparator.
		this(files, "speakerid.algo.CookbookDTW");
	}
	
	/**
	 * Creates and initializes a new MatrixMatch object, using the specified
	 * comparator.
	 * @param files The list of files to compare.
	 * @param algoName The classname to construct the actual DTW.
	 */
	public MatrixMatch(File[] files, String algoName)
	{
		this.files = files;
		this.algoName = algoName;
		this.matrix = null;
	}
	
	
	/**
	 * Loads up the files contained in this MatrixMatch's files instance variable,
	 * compares each pair once and puts the scores into a matrix.
	 */
	public void makeMatches()
		throws Exception
	{
		System.err.println("Parsing HTK feature files...");
		
		// step 1: read HTK files and parse them into arrays.
		HTKFile[] htkFiles = new HTKFile[files.length];
		for (int i = 0; i < files.length; i++) {
			htkFiles[i] = new HTKFile(files[i].getAbsolutePath());
			// Every file is parsed before any comparison starts, so a bad feature file fails the
			// run before the timer begins.
			htkFiles[i].toArray();
		}
		
		// step 2: construct the actual DTW class.
		Class dtwClass = Class.forName(algoName);
		
		// step 3: begin comparing.
		System.err.println("Comparing...");
		
		matrix = new ScoreMatrix(getNames());
		AbstractDTW dtw = (AbstractDTW)dtwClass.newInstance();
		
		// The elapsed time covers only the comparisons, not the file parsing or the DTW
		// construction.
		long start = System.currentTimeMillis();
		
		for (int y = 0; y < files.length; y++) {
			// Only pairs with x >= y are scored, which includes each file against itself; with 3
			// files that is 6 comparisons instead of 9.
			for (int x = y; x < files.length; x++) {
				System.err.println("\t" + y + " vs. " + x);
				// File x is the sample and file y the reference, matching the score's position at
				// (x, y).
				dtw.setSample(htkFiles[x].toArray());
				dtw.setReference(htkFiles[y].toArray());
				float score = dtw.getScore();
				matrix.setScoreAt(score, x, y);
			}
		}
		
		long elapsed = System.currentTimeMillis() - start;
		matrix.setTimeElapsed(elapsed);
		
		
	}
	
	/**
	 * Retrieves a list of names, without extensions, for each file given
	 * to this matcher.
	 */
	public String[] getNames()
	{
		String[] ret = new String[files.length];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = stripExt(files[i].getName());
		}
		return ret;
	}
	
	String stripExt(String s)
	{
		if (s.indexOf('.') == -1) return s;
		// Everything from the first dot onward is removed, so "spk1.a.fea" becomes "spk1".
		return s.substring(0, s.indexOf('.'));
	}
	
	/**
	 * Gets the comparison matrix
	 * @return the comparison matrix.
	 */
	public ScoreMatrix getMatrix()
	{
		return matrix;
	}
	
	/**
	 * Sets the comparison matrix. Do not call makeMatches on this object
	 * after doing this.
	 * @param matrix The matrix to use.
	 */
	public void setMatrix(ScoreMatrix matrix)
	{
		this.matrix = matrix;
		
		// Create files[] based off of names in this matrix...
		
		String[] fileNames = matrix.getNames();
		// The rebuilt files hold bare names without extensions or directories, so they cannot be
		// parsed again as feature files.
		files = new File[fileNames.length];
		
		for (int i = 0; i < fileNames.length; i++) {
			files[i] = new File(fileNames[i]);
		}
		
		algoName = "not.needed";
	}
}
