package speakerid.algo;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * Unnormalised DTW with steps (i-2,j-1), (i-1,j-1) and (i-1,j-2). At most two sample frames pass
 * per reference frame, and the reverse also holds.
 */
public class CookbookDTW extends AbstractDTW {

  public CookbookDTW() {}

  public CookbookDTW(float[][] sample, float[][] reference) {
    super(sample, reference);
  }

  /**
   * The result is cached until setSample or setReference resets globalDist.
   */
  public float getScore() {
    if(globalDist == null) doDTW();
    return bestDist;
  }
  

  public void dumpState(OutputStream out) throws IOException {
    PrintWriter pw = new PrintWriter(out);
    dumpArray(pw, "sample", sample);
    dumpArray(pw, "reference", reference);
    dumpArray(pw, "globalDist", globalDist);
    dumpArray(pw, "localDist", localDist);
    // Closes the caller's stream, so it cannot be written to after this call.
    out.close();
  }


  /**
   * Squared Euclidean distance with no square root. Only s.length is iterated, so a longer r is
   * silently truncated.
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

    // Only the first frame of each input is checked. Sample and reference each need at least two
    // frames or the row-1 setup fails.
    if(sample[0].length != reference[0].length) {
      throw new RuntimeException("Dimension mismatch");
    }

    localDist  = new float[sampleCnt][refCnt];
    globalDist = new float[sampleCnt][refCnt];

    // Pass 1: fill local distance matrix 
    for(int i = 0; i < sampleCnt; i++) {
      for(int j = 0; j < refCnt; j++) {
        localDist[i][j] = distance(sample[i], reference[j]); 
      }
    }

    // Pass 2: initialize global distance matrix

    globalDist[0][0] = localDist[0][0];
    // we can only reach this position from ref-0/smpl-0
    for(int j = 1; j < refCnt; j++) globalDist[0][j]= REALLY_VERY_BIG;
    
    globalDist[1][0] = REALLY_VERY_BIG; // we can reach row 1 from 0/0 only

    // we can reach sample #1 from the topper-left corner only
    globalDist[1][1] = globalDist[0][0] + localDist[1][1];
    
    for(int j = 2; j < refCnt; j++) globalDist[1][j]= REALLY_VERY_BIG;
    // the (i-1,j-2) step reaches sample #1 at reference #2 from the corner as well
    if(refCnt > 2) globalDist[1][2] = globalDist[0][0] + localDist[1][1] + localDist[1][2];

    // Pass 3: fill global distance matrix
    for(int i = 2; i < sampleCnt; i++) {
      globalDist[i][0] = REALLY_VERY_BIG;
      // Only the (i-2,j-1) step reaches column 1: from the corner at i=2, from unreachable cells
      // after that.
      globalDist[i][1] = globalDist[i-2][0] + localDist[i-1][1] + localDist[i][1];

      for(int j = 2; j < refCnt; j++) {
        float d1 = globalDist[i-2][j-1] + localDist[i-1][j] + localDist[i][j];
        float d2 = globalDist[i-1][j-1] + localDist[i][j];
        float d3 = globalDist[i-1][j-2] + localDist[i][j-1] + localDist[i][j];

        // On ties d3 wins over d1, and d2 wins over d3 only when it is strictly smaller.
        if(d1 < d2 && d1 < d3) {
          globalDist[i][j] = d1;
        } else if(d2 < d3) {
          globalDist[i][j] = d2;
        } else {
          globalDist[i][j] = d3;
        }
      }
    }

    bestDist = globalDist[sampleCnt - 1][refCnt - 1];
  }
}
