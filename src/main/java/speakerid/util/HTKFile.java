/*
 * Parses a text file of numeric frames into a float matrix, one row per frame, on the first
 * toArray call and caches it; read joins physical lines into frames and consumeLine turns each
 * into a row.
 */
package speakerid.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class HTKFile
{
	File file;
	float[][] array;
	
	public HTKFile(String fname)
	{
		this.file=new File(fname);
	}

	/**
	 * Returns the cached matrix, reading the file only while array is still null; a read or parse
	 * failure prints its stack trace and yields null.
	 */
	public float[][] toArray()
	{
		try {
			if (this.array==null)
				this.read();
			
			return this.array;
		}
		catch (Exception e) { e.printStackTrace(); }
		return null;
	}

	void read()
		throws IOException,NumberFormatException
	{
		BufferedReader rdr
			=new BufferedReader(new FileReader(this.file));
		
		String str=null,longLine=null;
		ArrayList lines=new ArrayList();
		int lineCnt=0;

		// a line starting with a digit begins a new frame, other lines continue it
		try {
			while ((str=rdr.readLine())!=null) {
				// Lines starting with "-" and empty lines are skipped entirely.
				if (!str.startsWith("-") && str.length()>0) {
					if (Character.isDigit(str.charAt(0))) {
						// The previous frame is complete once the next one starts, so it is parsed
						// here.
						if (longLine!=null)
							lines.add(this.consumeLine(longLine));
						longLine=str;
					}
					else
						longLine+=str;
				}
				lineCnt++;
			}
		}
		finally {
			rdr.close();
		}
		// The last frame has no following frame to flush it, so it is parsed after the loop.
		if (longLine!=null)
			lines.add(this.consumeLine(longLine));
	
		float[][] ret=new float[lines.size()][0];
		for (int i=0;i<lines.size();i++)
			ret[i]=(float[]) lines.get(i);
	
		System.err.println(this.file.getName()+": "+
						   (ret.length==0 ? "no data" : (ret.length+" x "+ret[0].length)));

		this.array=ret;
	}
	
	float[] consumeLine(String str)
		throws NumberFormatException
	{
		StringTokenizer tok=new StringTokenizer(str);
		// The first token is dropped, so "7 1.5 2.0" yields {1.5, 2.0}.
		tok.nextToken();

		float[] ret=new float[100];
		
		int cnt=0;
		while (tok.hasMoreTokens())
			ret[cnt++]=Float.parseFloat(tok.nextToken());
		
		float[] shorter=new float[cnt];
		
		for (int i=0;i<cnt;i++)
			shorter[i]=ret[i];
		
		return shorter;
	}
}
