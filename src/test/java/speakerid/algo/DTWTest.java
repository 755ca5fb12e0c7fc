/*
 * Runs each DTW class named in CLASSES through shared checks, creating it by reflection. Each must
 * give a zero score against itself and score a same-speaker pair below a cross-speaker pair. Each
 * must also dump the matrix lengths and keep its score until setSample or setReference. Further
 * tests pin edge cases of single classes: CookbookDTW's frame-size check, end cells reached by one
 * skip step, banded paths of NDTW and NDTWNorm, NDTW's length limit and NDTWNorm's per-cell
 * normalisation.
 */
package speakerid.algo;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Test;

import speakerid.util.HTKFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class DTWTest {
  /**
   * Each name must be a class in speakerid.algo that extends AbstractDTW and has a public
   * no-argument constructor.
   */
  static final String[] CLASSES = { "CookbookDTW", "DTWNorm", "NDTW", "NDTWNorm",
                                    "Slope1DTW", "Slope3DTW", "Slope4DTW" };

  static float[][] read(String name) {
    File example = new File(System.getProperty("example.dir"));
    return new HTKFile(new File(example, "mfcc/" + name + ".fea").getPath()).toArray();
  }

  static AbstractDTW create(String name) throws Exception {
    // newInstance calls the public no-argument constructor.
    return (AbstractDTW) Class.forName("speakerid.algo." + name).newInstance();
  }

  static float score(AbstractDTW dtw, float[][] sample, float[][] reference) {
    // Both inputs are set before getScore; the next test shows that the score is recomputed only
    // after one of these calls.
    dtw.setSample(sample);
    dtw.setReference(reference);
    return dtw.getScore();
  }

  @Test
  public void sameSpeakerScoresBelowOtherSpeakerAndDumpsItsState() throws Exception {
    float[][] anna1 = read("anna1"), anna2 = read("anna2"), clara1 = read("clara1");
    for(String name : CLASSES) {
      AbstractDTW dtw = create(name);
      // The score must be exactly zero: a sample compared with itself costs nothing under every
      // class.
      assertEquals(name, 0, score(dtw, anna1, anna1), 0);
      float cross = score(dtw, anna1, clara1);
      float same = score(dtw, anna1, anna2);
      assertTrue(name + ": " + same + " < " + cross, same < cross);

      ByteArrayOutputStream out = new ByteArrayOutputStream();
      dtw.dumpState(out);
      String dump = out.toString();
      // The dump is taken after the anna1 against anna2 run, so globalDist and localDist have one
      // row for each sample frame.
      for(String line : new String[] { "sample.len=" + anna1.length, "reference.len=" + anna2.length,
                                       "globalDist.len=" + anna1.length, "localDist.len=" + anna1.length }) {
        // Each expected line must be a whole line of the dump, at its start or between newlines,
        // so a length of 1 cannot match a dump line that reads 14.
        assertTrue(name + ": " + line, dump.startsWith(line + "\n") || dump.contains("\n" + line + "\n"));
      }
    }
  }

  @Test
  public void scoreIsKeptUntilSetSampleOrSetReference() throws Exception {
    for(String name : CLASSES) {
      AbstractDTW dtw = create(name);
      float[][] sample = read("anna1"), reference = read("anna2");
      float before = score(dtw, sample, reference);
      // The array is changed in place after scoring. The score must not move until setSample is
      // called again, so getScore does not recompute from the caller's array on each call.
      sample[3][0] += 5;
      assertEquals(name, before, dtw.getScore(), 0);
      dtw.setSample(sample);
      float changed = dtw.getScore();
      assertNotEquals(name, before, changed, 0);
      reference[3][0] += 5;
      // The same rule holds for the reference: the score changes only after setReference.
      assertEquals(name, changed, dtw.getScore(), 0);
      dtw.setReference(reference);
      assertNotEquals(name, changed, dtw.getScore(), 0);
    }
  }

  @Test
  public void cookbookRejectsFramesOfDifferentSize() {
    try {
      // Frames of 4 values cannot be compared with frames of 3; the RuntimeException must carry
      // exactly the message "Dimension mismatch".
      new CookbookDTW(new float[3][4], new float[3][3]).getScore();
      fail();
    } catch(RuntimeException e) {
      assertEquals("Dimension mismatch", e.getMessage());
    }
  }

  @Test
  public void skipStepsReachTheCellsBesideTheCorner() {
    // 3 frames against 2 end at (2,1) and 2 against 3 at (1,2): one skip step from the corner
    float[][] three = { {0}, {1}, {3} }, two = { {1}, {2} };
    assertEquals(3, new CookbookDTW(three, two).getScore(), 0);
    assertEquals(3, new CookbookDTW(two, three).getScore(), 0);
    // The normalised expectations are written over 5, the two lengths 3 + 2 added.
    assertEquals(3f / 5, new DTWNorm(three, two).getScore(), 1e-6);
    assertEquals(3f / 5, new DTWNorm(two, three).getScore(), 1e-6);
    assertEquals(2f / 5, new Slope3DTW(three, two).getScore(), 1e-6);
    assertEquals(2f / 5, new Slope3DTW(two, three).getScore(), 1e-6);
    // Slope4DTW's d1 adds the global costs of (0,0) and (1,1)
    assertEquals(4f / 5, new Slope4DTW(three, two).getScore(), 1e-6);
    // Only Slope4DTW's score depends on which input is the sample: 4/5 one way, 2/5 the other.
    assertEquals(2f / 5, new Slope4DTW(two, three).getScore(), 1e-6);
  }

  @Test
  public void bandedDTWReachesCellsFromTheCornerOnlyThroughComputedCosts() {
    // 20 sample frames against 14: the band's start falls back to column 2 where its formula changes
    float[][] sample = read("clara2"), reference = read("anna1");
    NDTW ndtw = new NDTW(sample, reference);
    for(AbstractDTW dtw : new AbstractDTW[] { ndtw, new NDTWNorm(sample, reference) }) {
      // getScore fills the global and local matrices that are read below.
      dtw.getScore();
      float[][] global = dtw.getGlobalDist();
      for(int i = 2; i < sample.length; i++) {
        for(int j = 2; j < reference.length; j++) {
          // Cells holding MAX_VALUE are ones the band did not compute, so they are skipped.
          if(global[i][j] == Float.MAX_VALUE) continue;
          String cell = dtw.getClass().getSimpleName() + " " + i + "," + j;
          // every path starts at the corner
          assertTrue(cell, global[i][j] >= global[0][0]);
          // The local-cost check uses NDTW's distance method, so NDTWNorm, whose local costs are
          // divided by both lengths, gets only the corner check.
          if(dtw != ndtw) continue;
          // A computed cell and the two neighbours it can step from must each hold the distance of
          // their own two frames.
          for(int[] c : new int[][] { {i, j}, {i - 1, j}, {i, j - 1} }) {
            float d = ndtw.distance(sample[c[0]], reference[c[1]]);
            assertEquals(cell + " reads " + c[0] + "," + c[1], d, ndtw.getLocalDist()[c[0]][c[1]], 0);
          }
        }
      }
    }
  }

  @Test
  public void ndtwRejectsLengthsApartByMoreThanTwice() {
    // 5 and 11 frames are more than twice apart (2 * 5 = 10 < 11), so in either order the score is
    // MAX_VALUE.
    assertEquals(Float.MAX_VALUE, new NDTW(new float[5][4], new float[11][4]).getScore(), 0);
    assertEquals(Float.MAX_VALUE, new NDTW(new float[11][4], new float[5][4]).getScore(), 0);
  }

  @Test
  public void ndtwNormDividesEveryLocalCostByBothLengths() {
    float[][] sample = read("anna1"), reference = read("bernd2");
    NDTWNorm dtw = new NDTWNorm(sample, reference);
    dtw.getScore();
    for(int i = 0; i < sample.length; i++) {
      for(int j = 0; j < reference.length; j++) {
        float d = 0;
        // Squared Euclidean distance of frames i and j: each term is computed in double by
        // Math.pow and narrowed back to float on each +=.
        for(int k = 0; k < sample[i].length; k++) d += Math.pow(sample[i][k] - reference[j][k], 2);
        d /= sample.length + reference.length;
        // The tolerance is 1e-5 of the expected value, allowing for float rounding.
        assertEquals(i + "," + j, d, dtw.getLocalDist()[i][j], d * 1e-5);
      }
    }
  }
}
