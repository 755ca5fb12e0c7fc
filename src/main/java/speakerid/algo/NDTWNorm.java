package speakerid.algo;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * Same banded DTW as NDTW, with local costs from the full precomputed pass divided by
 * (sampleCnt+refCnt).
 */
public class NDTWNorm extends AbstractDTW {
  public NDTWNorm() {}


  public NDTWNorm(float[][] sample, float[][] reference) {
    super(sample, reference);
  }


  public float getScore() {
    // Cached until a setter resets globalDist.
    if(globalDist == null) doNDTW();
    return bestDist;
  }
  

  public void dumpState(OutputStream out) throws IOException {
    PrintWriter pw = new PrintWriter(out);
    dumpArray(pw, "sample", sample);
    dumpArray(pw, "reference", reference);
    dumpArray(pw, "globalDist", globalDist);
    dumpArray(pw, "localDist", localDist);
    // Closes the caller's stream.
    out.close();
  }

  float distance(float[] s, float[] r) {
    float d = 0;
    for(int i = 0; i < s.length; i++) {
      d += Math.pow(s[i] - r[i], 2);
    }
    return d;
  }

  public void doNDTW() {
    int sampleCnt = sample.length;
    int refCnt    = reference.length;
    int vecLen    = sample[0].length;


    // Allocated before the length check so that dumpState still has arrays after a rejection.
    localDist  = new float[sampleCnt][refCnt];
    globalDist = new float[sampleCnt][refCnt];

    // Pass 0: no match at all if the lengths differ by more than a factor of 2
    if(! ((sampleCnt * 2 > refCnt) && sampleCnt < refCnt * 2)) {
      bestDist = REALLY_VERY_BIG;
      return;
    }

    // Pass 1: fill local distance matrix 
    for(int i = 0; i < sampleCnt; i++) {
      for(int j = 0; j < refCnt; j++) {
        // The divisor is int (sampleCnt+refCnt) and does not include the vector length.
        localDist[i][j] = distance(sample[i], reference[j]) / (sampleCnt + refCnt);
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

    // Pass 3: fill global distance matrix
    for(int i = 2; i < sampleCnt; i++) {
      int from, to;

      // from it is top, only if the match has gone really far away from the
      // area where it could lead to a useful match
      // while we are still deeply in the matching range, adjunct from to
      // the current position
      if(i < 1.34f * (sampleCnt - refCnt)) {
        // Example: i=6 gives from=4. It is then clamped to at least 2 so that the j-2 reads below
        // stay in bounds.
        from = 1 + i / 2;
      } else {
        from = i - sampleCnt;
        from *= 2;
        // Equals refCnt+1-2*(sampleCnt-i). The window start approaches the last reference frame as
        // i nears the end.
        from += refCnt + 1;
      }
      // to is beyond the current position in the reference axis,
      // i/2 skips mismatch noise before a good match is found
      // if i had grown too far away from the diagonal then we are in the
      // starter housee and should blow it up by having to += 1.
      // The 0.68 is a cut-off heuristic so we don't blow it up toooo extensive.
      // At 0.68 we don't try to continue to match anyway
      if(i < 0.68f * (refCnt - sampleCnt)) {
        to = 2 * i;
      } else {
        // Truncating division on a negative difference rounds toward zero. Example: i=11,
        // sampleCnt=15 and refCnt=18 give 15.
        to = i - sampleCnt;
        to /= 2;
        to += refCnt - 1;
      }

      if(from < 2)               from = 2;
      if(to > localDist[i].length) to = localDist[i].length;

      for(int j = 0; j <  from; j++)        globalDist[i][j]= REALLY_VERY_BIG;
      for(int j = to; j < refCnt; j++)      globalDist[i][j]= REALLY_VERY_BIG;

      // Computed in the loop but never used afterwards.
      float best_in_this_row = REALLY_VERY_BIG;

      for(int j = from; j <= to; j++) {
        // Skip steps weigh each of their two local costs by 0.7, while the diagonal costs 1.0.
        float d1 = globalDist[i-2][j-1] + 0.7f * (localDist[i-1][j] + localDist[i][j]);
        float d2 = globalDist[i-1][j-1] + localDist[i][j];
        float d3 = globalDist[i-1][j-2] + 0.7f * (localDist[i][j-1] + localDist[i][j]);
        float d;

        if(d1 < d2 && d1 < d3) {
          d =d1;
        } else if(d2 < d3) {
          d = d2;
        } else {
          d = d3;
        }

        if(d < best_in_this_row) {
          best_in_this_row = d;
        }

        globalDist[i][j] = d;
      } // for(int j = from; ...)
    } // for(int i = 2; ...)

    bestDist = globalDist[sampleCnt - 1][refCnt - 1];
  }
}
