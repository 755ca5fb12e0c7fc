/*
 * Checks three parts of ScoreMatrix. A cache round trip must keep names, scores, feature config
 * name, elapsed time and configuration. Names must be grouped into speaker pairs. A symmetric
 * matrix must keep one score for both orders of a pair.
 */
package speakerid;

import java.io.File;
import java.util.Properties;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ScoreMatrixTest
{
    @Test
    public void loadFromCacheGivesBackWhatWriteToCacheWrote()
    {
        String[] names = { "anna1", "anna2", "bernd1" };
        ScoreMatrix matrix = new ScoreMatrix(names);
        // Asymmetric, so all nine cells keep their own value and any swap of x and y would show.
        matrix.setSymmetric(false);
        // x*10+y+0.5 gives each cell a distinct value; for example, (2,1) holds 21.5.
        for (int x = 0; x < 3; x++)
            for (int y = 0; y < 3; y++)
                matrix.setScoreAt(x * 10 + y + 0.5f, x, y);
        matrix.setFeatureConfigName("mfcc");
        matrix.setTimeElapsed(1234);
        Properties config = new Properties();
        config.setProperty("TARGETKIND", "MFCC");
        // A value containing '=' must come back unchanged from the cache.
        config.setProperty("FORMULA", "a=b");
        matrix.setConfig(config);
        // The cache is written in the working directory and deleted before the last check.
        File cache = new File("scorematrix.cache");
        matrix.writeToCache(cache.getPath());

        ScoreMatrix loaded = ScoreMatrix.loadFromCache(cache.getPath());
        assertArrayEquals(names, loaded.getNames());
        for (int x = 0; x < 3; x++)
            for (int y = 0; y < 3; y++)
                assertEquals(x * 10 + y + 0.5f, loaded.getScoreAt(x, y), 0);
        assertEquals("mfcc", loaded.getFeatureConfigName());
        assertEquals(1234, loaded.getTimeElapsed());
        assertEquals(config, loaded.getConfig());
        cache.delete();

        // Loading a cache file that does not exist gives null, not an exception.
        assertNull(ScoreMatrix.loadFromCache(cache.getPath()));
    }

    @Test
    public void getNamePairsGroupsBySpeaker()
    {
        // The expected pairs follow each speaker's first appearance and, within a pair, list
        // order: clara2 comes before clara1.
        ScoreMatrix matrix = new ScoreMatrix(
            new String[] { "bernd1", "anna1", "bernd2", "clara2", "anna2", "clara1" });
        String[][] pairs = matrix.getNamePairs();
        assertEquals(3, pairs.length);
        assertArrayEquals(new String[] { "bernd1", "bernd2" }, pairs[0]);
        assertArrayEquals(new String[] { "anna1", "anna2" }, pairs[1]);
        assertArrayEquals(new String[] { "clara2", "clara1" }, pairs[2]);
    }

    @Test
    public void symmetricMatrixGivesOneScoreForBothOrders()
    {
        ScoreMatrix matrix = new ScoreMatrix(new String[] { "anna1", "anna2", "bernd1" });
        // A matrix from the constructor alone is symmetric. Setting (0,2) also answers (2,0), and
        // setting (1,0) answers both (0,1) and the lookup by the names anna1 and anna2.
        matrix.setScoreAt(5, 0, 2);
        matrix.setScoreAt(7, 1, 0);
        assertEquals(5, matrix.getScoreAt(2, 0), 0);
        assertEquals(5, matrix.getScoreAt(0, 2), 0);
        assertEquals(7, matrix.getScoreAt(0, 1), 0);
        assertEquals(7, matrix.getScoreByNames("anna1", "anna2"), 0);
    }
}
