/*
 * Builds a DTWFrame, registers algorithm classes with it (each wrapped in a ClassWrap with a
 * display name), shows it, and optionally loads two samples. The algorithm list comes from
 * visdtw.conf in the working directory when that file exists, and otherwise from the fixed
 * TRY_THESE list.
 */
package speakerid;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import speakerid.ui.DTWFrame;
import speakerid.util.ClassWrap;

/**
Shows a DTW frame with the configured algorithms and optionally
loads two samples given on the command line.
*/
public class VisDTW
{
    /**
     * Used only when visdtw.conf is absent; each entry serves as both the class to load and its
     * display name.
     */
    final static String[] TRY_THESE = {
        "speakerid.algo.Slope1DTW",
        "speakerid.algo.Slope3DTW",
        "speakerid.algo.Slope4DTW"
    };

    public static void main(String[] args) 
    {
        DTWFrame frame = new DTWFrame();

        File conf = new File("visdtw.conf");
        if (!conf.exists()) {
            // use the hard-coded algo list in TRY_THESE.
            for (int i=0; i<TRY_THESE.length; i++) {
                // Each class is loaded in its own try, so a class that cannot be found is printed
                // and skipped while the rest are still added.
                try {
                    Class clazz = Class.forName( TRY_THESE[i] );
                    ClassWrap wrap = new ClassWrap(clazz, TRY_THESE[i]);
                    frame.addAlgo(wrap);
                } catch (Exception ex ){
                    System.err.println(ex);
                }
            }
        } else {
            // use config file to determine list of algos. 
            Properties props = new Properties();
            try {
                try (FileInputStream in = new FileInputStream(conf)) {
                    props.load(in);
                }

                String tmp;
                if ((tmp=props.getProperty("feature.dir"))!=null) {
                    frame.setFeatureDir(tmp);
                }

                // Keys are read as algo.0.class, algo.1.class and so on, and the loop stops at the
                // first missing index, so with indices 0, 1 and 3 only 0 and 1 are added. A
                // failure on any entry also ends the loop, because the whole block shares one try.
                for (int i=0; 
                            (tmp=props.getProperty("algo."+i+".class"))!=null; 
                            i++) 
                {
                    Class clazz = Class.forName(tmp);
                    String name = props.getProperty("algo."+i+".name");
                    if (name==null) name = "(no name "+ i +")";
                    ClassWrap wrap = new ClassWrap(clazz, name);
                    frame.addAlgo(wrap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
       } 
        // Samples are loaded only after the frame is shown, and only when exactly two arguments
        // are given; they go into slots 0 and 1.
        frame.show();

        // load the two samples given on the command line
        if (args.length==2) {
            try {
                frame.loadSample(0, args[0]) ;
                frame.loadSample(1, args[1]) ;
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
