package speakerid.algo;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * Banded DTW. Local costs are computed only inside a from..to window per row, and the
 * diagonal-skipping steps are weighted by 0.7.
 */
public class NDTW extends AbstractDTW {
  public NDTW() {};

  public NDTW(float[][] sample, float[][] reference) {
    super(sample, reference);
  }
  
  /**
   * The result is cached until a setter resets globalDist.
   */
  public float getScore() {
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

    // The matrices are allocated before the length check, so dumpState works after an early
    // rejection.
    localDist  = new float[sampleCnt][refCnt];
    globalDist = new float[sampleCnt][refCnt];


    // Pass 1: compute the ration between the lengthes of the sample and
    // the refrence. If they differ more than in the ratio of 2, no match at
    // all
    if(! ((sampleCnt * 2 > refCnt) && sampleCnt < refCnt * 2)) {
      bestDist = REALLY_VERY_BIG;
      return;
    }


    // Pass 2: initialize global distance matrix

    globalDist[0][0] = localDist[0][0] = distance(sample[0], reference[0]);
    // we can only reach this position from ref-0/smpl-0
    for(int j = 1; j < refCnt; j++) globalDist[0][j]= REALLY_VERY_BIG;
    globalDist[1][0] = REALLY_VERY_BIG; // we can reach row 1 from 0/0 only

    // we can reach sample #1 from the topper-left corner only
    globalDist[1][1] = globalDist[0][0] + distance(sample[1], reference[1]);
    
    for(int j = 2; j < refCnt; j++) globalDist[1][j]= REALLY_VERY_BIG;

    // Pass 3: fill global distance matrix
    for(int i = 2; i < sampleCnt; i++) {
      int from, to;

      // from it is top, only if the match has gone really far away from the
      // area where it could lead to a useful match
      // while we are still deeply in the matching range, adjunct from to
      // the current position
      if(i < 1.34f * (sampleCnt - refCnt)) {
        // Integer division: at i=5 from is 3. It is later clamped to at least 2 so that j-2 stays
        // in range.
        from = 1 + i / 2;
      } else {
        // This works out to refCnt+1-2*(sampleCnt-i). Example: sampleCnt=30, refCnt=25 and i=28
        // give 22.
        from = i - sampleCnt;
        from *= 2;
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
        // Integer division truncates toward zero, so (i-sampleCnt)/2 rounds the negative value up.
        // Example: i=7, sampleCnt=10 and refCnt=20 give 18.
        to = i - sampleCnt;
        to /= 2;
        to += refCnt - 1;
      }

      if(from < 2)               from = 2;
      // The window may be pulled back to refCnt, yet the loop below still reads j up to to
      // inclusive.
      if(to > localDist[i].length) to = localDist[i].length;

      for(int j = 0; j <  from; j++)        globalDist[i][j]= REALLY_VERY_BIG;
      // Local costs outside this window stay 0 and are never computed; the d1 step also reads
      // row i-1 inside it.
      for(int j = from - 1; j <= to; j++)   localDist[i][j] = distance(sample[i], reference[j]); 
      for(int j = from; j <= to; j++)       localDist[i-1][j] = distance(sample[i-1], reference[j]); 
      // Cells right of the window are marked unreachable before the inner loop overwrites the ones
      // inside it.
      for(int j = to; j < refCnt; j++)      globalDist[i][j]= REALLY_VERY_BIG;

      // best_in_this_row is tracked but nothing reads it.
      float best_in_this_row = REALLY_VERY_BIG;

      for(int j = from; j <= to; j++) {
        // Two-frame steps charge 0.7 per frame, which favours skipping over the diagonal step at
        // 1.0 per frame.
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
