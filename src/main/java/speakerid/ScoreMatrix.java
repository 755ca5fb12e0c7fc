package speakerid;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;

/**
Carries a square matrix of distance scores and the labels.
All access must be through getScoreAt and setScoreAt which, while the
matrix is symmetric, return the same value for getScoreAt(x,y) and
getScoreAt(y,x).
*/
public class ScoreMatrix
{
    static DecimalFormat format = new DecimalFormat("###0.0000");

    String featureConfigName;
    Properties config;
    String[] names;
    String[][] pairNames;
    float[][] scores;
    int width, height;
    float minScore = -1, maxScore = -1;
    boolean isSymmetric;
    long timeElapsed;


    public ScoreMatrix(String[] names)
    {
        this.names = names;
        scores = new float[names.length][names.length];
        setSymmetric(true);
    }

    /**
    Load from cache file.

    @param filename the cache file to read
    @return the new matrix or null on error
    */
    public static ScoreMatrix loadFromCache(String filename)
    {
        ScoreMatrix ret;
        // attempt to load the cache.
        try {
            File cacheFile = new File(filename);
            // A missing file is not an error and prints no warning; any other failure prints one
            // and returns null.
            if (!cacheFile.exists()) return null;
            Properties stored = new Properties();
            try (FileInputStream in = new FileInputStream(cacheFile)) {
                stored.load(in);
            }

            int len = Integer.parseInt(stored.getProperty("names.length"));
            String[] names = new String[len];
            int i;
            for (i=0; i<len; i++) {
                names[i] = stored.getProperty("name."+i);
            }
            ret = new ScoreMatrix(names);
            ret.setFeatureConfigName(stored.getProperty("feature.config.name"));
            ret.setTimeElapsed(Long.parseLong(stored.getProperty("time.elapsed")));
            // The file holds every cell raw, so symmetric folding is turned off before the rows
            // are put back; with it on, the lower triangle would overwrite the upper one.
            ret.setSymmetric(false); // we read it raw.
            for (i=0; i<len; i++) {
                // A row with fewer than len numbers comes back as null, and indexing it then
                // throws, so the whole load returns null.
                float line[] = stringToRow(
                    stored.getProperty("matrix.row."+i), len);
                for (int k=0; k< len; k++) {
                    // Row i of the file was written from getScoreAt(k, i), so each value goes back
                    // to column k, row i.
                    ret.setScoreAt( line[k], k, i);
                }
            }

            // read the properties of this algo.
            Properties configProps = null;
            String config;
            // Config entries are numbered from 0 with no gaps; reading stops at the first missing
            // index. With no entries the config stays null.
            for (i=0; (config=stored.getProperty("config."+i)) != null; i++) {
                if (configProps==null) configProps = new Properties();
                String key, value;
                // Only the first '=' splits key from value, so values may contain '='. An entry
                // without '=' is kept under the key "?".
                if (config.indexOf('=')!=-1) {
                    key = config.substring(0, config.indexOf('='));
                    value = config.substring(config.indexOf('=')+1);
                } else {
                    key = "?";
                    value = "?";
                }
                configProps.setProperty(key, value);
            }
            ret.setConfig(configProps);
        }
        catch (Exception e) {
            System.err.println("Warning: Failed to load matrix cache file '"+filename
                    +"': "+e);
            return null;
        }
        return ret;
    }

    /**
    Shortname for determining which features (or algorithm)
    this matrix is really for.

    @return the name of the config or "unknown" if none
    */
    public String getFeatureConfigName()
    {
        return featureConfigName==null ? "unknown" : featureConfigName;
    }
    /** 
    Set the name of the features (or algorithm).
    If the matrix changed according to this then the
    caller must set it.
    */
    public void setFeatureConfigName( String name )
    {
        this.featureConfigName = name;
    }

    /** 
    Set the properties of the algorithm if any.
    */
    public void setConfig(Properties props)
    {
        config = props;
    }
    /** 
    @return the properties of the algorithm, or null if none were set
    */
    public Properties getConfig()
    {
        return config;
    }

    /**
    Write this object into cache file.

    @param filename the file to store it in
    */
    public void writeToCache(String filename) 
    {
        try 
        {
            File cacheFile = new File(filename);
            
            Properties stored = new Properties();
            stored.setProperty("names.length", ""+names.length);
            stored.setProperty("time.elapsed", ""+timeElapsed);
            stored.setProperty("feature.config.name", getFeatureConfigName());
            for (int i=0; i<names.length; i++) {
                stored.setProperty("name."+i, names[i]);
                stored.setProperty("matrix.row."+i, rowToString(i));
            }
            if (config!=null) {
                Enumeration keys = config.propertyNames();
                String key;
                int i=0;
                while (keys.hasMoreElements()) {
                    key = (String)keys.nextElement();
                    stored.setProperty("config."+i, key+"="+config.getProperty(key));
                    i++;
                }
            }
            try (FileOutputStream out = new FileOutputStream(cacheFile))
            {
                stored.store(out, "Generated matrix cache");
            }
        }
        catch (Exception e) {
            System.err.println("Warning: Failed to store matrix cache file '"+filename
                    +"': "+e);
        }
    }

    /** @see #stringToRow */
    String rowToString(int row)
    {
        StringBuffer buf = new StringBuffer();
        for (int i=0; i<scores[row].length; i++) {
            buf.append(getScoreAt(i, row));
            if (i+1<scores[row].length) buf.append(' ');
        }
        return buf.toString();
    }

    /**  @return the floats values found in this line or null on error */
    static float[] stringToRow(String row, int len)
    {
        float[] ret = new float[len];

        StringTokenizer tok = new StringTokenizer(row);
        try {
            for (int i=0; i<len; i++) {
                ret[i] = Float.parseFloat(tok.nextToken());
            }
        } catch( Exception e) {
            System.err.println("Warning: Could not unpack matrix row: "+e);
            return null;
        }

        return ret;
    }

    public String[] getNames()
    {
        return names;
    }

    public void setNames(String[] names)
    {
        this.names = names;
        System.err.println("# of names: "+names.length);
        // recalculate the pair names
        pairNames = null;
    }

    /**
    Get all the names and group them by their sample base name
    (see getSampleBaseName).

    @return string groups
    */
    public String[][] getNamePairs()
    {
        // Cached until setNames clears it.
        if (pairNames!=null) return pairNames;

        // Sized for the worst case of one group per name, then trimmed to the groups actually
        // found.
        String[][] ret = new String[names.length][];
        int len = 0;

        HashMap done = new HashMap();
        for (int i=0; i<names.length; i++) {
            String baseName = getSampleBaseName(names[i]);
            // Names sharing a base name are grouped only once, at the first name that yields it.
            if (done.containsKey(baseName)) continue; // done already
            done.put( baseName, baseName );
            String[] partners = findPartners(baseName);
            if (partners != null) ret[len++] = partners;
        }

        // Only the row references are copied over, so each group keeps its own length despite the
        // [2] allocation.
        pairNames = new String[len][2];
        System.arraycopy(ret, 0, pairNames, 0, len);
        return pairNames;
    }

    /**
    Find all names starting with the given short name.
    
    @param baseName the name to search for (see getSampleBaseName)
    @return the matching names, empty if none
    */
    protected String[] findPartners(String baseName)
    {
        int len = 0;
        String[] ret = new String[names.length];

        for (int i=0; i<names.length; i++) {
            // Prefix match, so a base name also catches longer names that begin with it, not only
            // those with the same base name.
            if (names[i].startsWith( baseName ))
            {
                ret[len++] = names[i];
            }
        }

        String[] ret2 = new String[len];
        System.arraycopy(ret, 0, ret2, 0, len);
        return ret2;
    }

    /**
    Cut from the first '.' on, then cut off a trailing "ok" (any case),
    then cut off a trailing digit.
    */
    public String getSampleBaseName(String name)
    {
        if (name.indexOf('.')!=-1) name = name.substring(0, name.indexOf('.'));
        if (name.toLowerCase().endsWith("ok")) 
            name = name.substring(0, name.length()-2);
        // An empty name, or one that is empty after the cuts, makes charAt throw. Example:
        // "anna2ok.wav" gives "anna2", then "anna".
        if (Character.isDigit(name.charAt(name.length()-1)))
            name = name.substring(0, name.length()-1);
        return name;
    }


    public void setSymmetric(boolean isSymmetric)
    {
        this.isSymmetric = isSymmetric;
    }

    public void setScoreAt(float score, int x, int y)
    {
        // While symmetric, both (x,y) and (y,x) resolve to the cell with the larger index first,
        // so one stored value serves both orders.
        if (isSymmetric && x<y)
        {
            scores[y][x] = score;
        }
        else
        {
            scores[x][y] = score;
        }

        // Any write clears the cached extremes; -1 marks them as not yet computed.
        maxScore = minScore = -1;
    }

    public float getScoreAt(int x, int y) 
    {
        if (isSymmetric && x<y)
        {
            return scores[y][x];
        }
        else
        {
            return scores[x][y];
        }
    }

    public float getMinScore()
    {
        // A real minimum of exactly -1 looks uncomputed, so it is recalculated on every call.
        if (minScore==-1) calcMinMax();
        return minScore;
    }
    public float getMaxScore()
    {
        if (maxScore==-1) calcMinMax();
        return maxScore;
    }

    protected void calcMinMax()
    {
        minScore = Float.MAX_VALUE;
        // Float.MIN_VALUE is the smallest positive float, not the most negative, so when every
        // score is zero or below the maximum stays at that tiny positive value.
        maxScore = Float.MIN_VALUE;
        float val;
        for (int y=0; y<scores.length; y++) {
            for (int x=0; x<scores[0].length; x++) {
                val = getScoreAt(x, y);
                if (val<minScore) minScore = val;
                // Float.MAX_VALUE is shown as "MAX" in cells and is kept out of the maximum so it
                // does not stretch the colour scale.
                if (val>maxScore && val!=Float.MAX_VALUE) maxScore = val;
            }
        }
    }

    /** 
    Output an HTML <td> String including the color as background.

    @param x the cell x offset
    @param y the cell y offset
    */
    public String getHTMLCellAt(int x, int y, boolean colorized)
    {
        return getHTMLCell(getScoreAt(x,y), colorized);
    }

    /** 
    Used by getHTMLCellAt(x,y, colorized).
    */
    public String getHTMLCell(float score, boolean colorized)
    {
        StringBuffer buf = new StringBuffer();
        buf.append("<td");
        if (colorized) {
            buf.append(" bgcolor=\"");
            buf.append(hexColor(score, getMinScore(), getMaxScore()));
            buf.append('"');
        }
        buf.append('>');
        buf.append(score==Float.MAX_VALUE?"MAX":format.format(score));
        buf.append("</td>");
        return buf.toString();
    }

    /** @return hex color for that score HTML table cells */
    public String hexColor(float score, float minScore, float maxScore)
    {
        StringBuffer buf = new StringBuffer();

        buf.append('#');
        // Maps the score onto 0..1 across min..max. Equal min and max divide by zero; the
        // resulting NaN fails both clamps and becomes 0 in the int cast.
        float range = (score-minScore)/(maxScore-minScore);
        if (range>1) range = 1;
        if (range<0) range = 0;

        // Red rises and green falls with the score. Example: range 0.25 gives c1 63 and c2 192,
        // and 63 is lifted to 0x88, so the colour is #88c066.
        int c1 = (int) (255 * range);
        int c2 = 255 - c1;

        // components below 0x66 are raised to 0x88
        if (c1 < 102) c1 = 0x88;
        if (c2 < 102) c2 = 0x88;

        // Pads single-digit components to two hex digits; with the floor above this only matters
        // if the floor is lowered.
        if (c1 < 16) buf.append('0');
        buf.append(Integer.toHexString(c1));
        if (c2 < 16) buf.append('0');
        buf.append(Integer.toHexString(c2));

        buf.append("66");

        return buf.toString();
    }

    /**
    Convenient way to access the underlying array.
    @return the score or -1 on error
    */
    public float getScoreByNames(String id1, String id2)
    {
        int id1index = -1, id2index = -1;
        String names[] = getNames();
        for (int i=0; i<names.length; i++) {
            // When a name occurs more than once, the last index wins.
            if (names[i].equals( id1 )) id1index = i;
            if (names[i].equals( id2 )) id2index = i;
        }
        if (id1index != -1 && id2index != -1)
            return getScoreAt(id1index, id2index);
        return -1;
    }


    public int getHeight()
    {
        return scores.length;
    }

    public int getWidth()
    {
        // Assumes at least one row; an empty matrix throws here.
        return scores[0].length;
    }

    public String getHTMLCellAt(String id1, String id2, boolean colorized)
    {
        return getHTMLCell(getScoreByNames(id1,id2), colorized);
    }

    public void setTimeElapsed( long milis)
    {
        this.timeElapsed = milis;
    }

    public long getTimeElapsed( )
    {
        return this.timeElapsed;
    }
}
