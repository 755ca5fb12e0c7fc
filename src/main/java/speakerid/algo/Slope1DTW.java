/*
 * Scores a sample frame sequence against a reference by dynamic time warping. doDTW fills a
 * normalised squared-distance matrix, then a cumulative cost matrix whose bottom-right cell is the
 * score. getScore runs doDTW only while globalDist is null, so the inherited setters force a
 * recompute.
 */
package speakerid.algo;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

public class Slope1DTW extends AbstractDTW {
  public Slope1DTW() { }

  public Slope1DTW(float[][] sample, float[][] reference) {
    super(sample, reference);
  }

  public void dumpState(OutputStream out) throws IOException {
    PrintWriter pw = new PrintWriter(out);
    dumpArray(pw, "sample", sample);
    dumpArray(pw, "reference", reference);
    dumpArray(pw, "globalDist", globalDist);
    dumpArray(pw, "localDist", localDist);
    out.close();
  }
  
  public float getScore() {
    if(globalDist == null) doDTW();
    return bestDist;
  }
  

  /**
   * Squared Euclidean distance without a square root, looping over the length of s only.
   */
  float distance(float[] s, float[] r) {
    float d = 0;
    for(int i = 0; i < s.length; i++) {
      d += Math.pow(s[i] - r[i], 2);
    }
    return d;
  }

  public void doDTW() {
    int sampleCnt = sample.length;
    int refCnt    = reference.length;
    int vecLen    = sample[0].length;

    if(sample[0].length != reference[0].length) {
      throw new RuntimeException("Dimension mismatch");
    }

    localDist  = new float[sampleCnt][refCnt];
    globalDist = new float[sampleCnt][refCnt];

    // Pass 1: fill local distance matrix
    float normDiv = (sampleCnt + refCnt) * vecLen;
    // Each cost is divided by the total frame count times the vector length, so 10 and 20 frames
    // of 12 values divide by 360.
    for(int i = 0; i < sampleCnt; i++) {
      for(int j = 0; j < refCnt; j++) {
        localDist[i][j] = distance(sample[i], reference[j]) / normDiv; 
      }
    }

    // Pass 2: initialize global distance matrix

    globalDist[0][0] = localDist[0][0];
    // we can only reach this position from ref-0/smpl-0
    for(int j = 1; j < refCnt; j++) globalDist[0][j]= REALLY_VERY_BIG;
    
    // Needs at least two sample frames, or this index throws.
    globalDist[1][0] = REALLY_VERY_BIG; // we can reach row 1 from 0/0 only
    // we can reach sample #1 from the topper-left corner only
    globalDist[1][1] = globalDist[0][0] + localDist[1][1];
    
    for(int j = 2; j < refCnt; j++) globalDist[1][j]= REALLY_VERY_BIG;

    // Pass 3: fill global distance matrix
    for(int i = 2; i < sampleCnt; i++) {
      float gd[]= globalDist[i];
      gd[1] = REALLY_VERY_BIG;
      // Columns 0 and 1 of every row from 2 on are marked unreachable before the column loop.
      gd[0] = REALLY_VERY_BIG;

      for(int j = 2; j < refCnt; j++) {
        float d1,d2,d3; 

        d1 = d2 =d3 = localDist[i][j];

        d1 += globalDist[i-1][j];
        d2 += globalDist[i-1][j - 1];
        // d3 reads this row's previous column, which this loop has already set, or which was set
        // just above for j=2.
        d3 += globalDist[i][j - 1];

        // Ties never choose d3, and a tie between d1 and d2 chooses d2.
        if(d3 < d1 && d3 < d2) {
          gd[j] = d3;
        } else if(d1 < d2) {
          gd[j] = d1;
        } else {
          gd[j] = d2;
        }
      }
    }

    bestDist = globalDist[sampleCnt - 1][refCnt - 1];
  }
}
