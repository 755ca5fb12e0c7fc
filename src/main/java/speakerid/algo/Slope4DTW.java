package speakerid.algo;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * Normalised DTW with four candidate predecessors, two of which add the costs of two earlier
 * global cells.
 */
public class Slope4DTW extends AbstractDTW {

  public Slope4DTW() {}

  public Slope4DTW(float[][] sample, float[][] reference) {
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
    // Cached until setSample or setReference clears globalDist.
    if(globalDist == null) doDTW();
    return bestDist;
  }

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

    // Only first frames are compared, and at least two frames per input are required.
    if(sample[0].length != reference[0].length) {
      throw new RuntimeException("Dimension mismatch");
    }

    localDist  = new float[sampleCnt][refCnt];
    globalDist = new float[sampleCnt][refCnt];

    // Pass 1: fill local distance matrix
    float normDiv = (sampleCnt + refCnt) * vecLen;
    for(int i = 0; i < sampleCnt; i++) {
      for(int j = 0; j < refCnt; j++) {
        localDist[i][j] = distance(sample[i], reference[j]) / normDiv; 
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
    // the d4 step (i-1,j-2) reaches sample #1 at reference #2 from the corner as well
    if(refCnt > 2) globalDist[1][2] = globalDist[0][0] + localDist[1][2];

    // Pass 3: fill global distance matrix
    for(int i = 2; i < sampleCnt; i++) {
      float gd[]= globalDist[i];
      // Column 0 is unreachable from row 2 onward; only the d1 step, from (i-2,j-1) and (i-1,j),
      // reaches column 1.
      gd[1] = localDist[i][1] + globalDist[i-2][0] + globalDist[i-1][1];
      gd[0] = REALLY_VERY_BIG;

      for(int j = 2; j < refCnt; j++) {
        float d1,d2,d3, d4; 

        d1 = d2 = d3 = d4 = localDist[i][j];

        // Both terms are accumulated path costs, so these candidates double-count shared history.
        // The sum can reach float infinity when either cell is unreachable.
        d1 += globalDist[i-2][j-1] + globalDist[i-1][j];
        d2 += globalDist[i-2][j-2] + globalDist[i-1][j];
        d3 += globalDist[i-1][j-1];
        d4 += globalDist[i-1][j-2];

        // Priority order on ties is d2 first, then d1, then d3, and d4 only when it is strictly
        // the smallest.
        if(d4 < d1 && d4 < d2 && d4 < d3) {
          gd[j] = d4;
        } else if(d3 < d1 && d3 < d2) {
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
