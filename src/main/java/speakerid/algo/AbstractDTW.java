/*
 * Holds the state for dynamic time warping scorers: two frame matrices to align, the per-cell and
 * cumulative cost matrices computed from them, and the final score. Replacing either input nulls
 * both cost matrices, so any cached result is discarded.
 */
package speakerid.algo;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

public abstract class AbstractDTW {
  protected float[][] sample;
  protected float[][] reference;
  protected float[][] globalDist;
  protected float[][] localDist;

  protected float bestDist;


  /**
   * Marks unreachable cells in the cost matrices.
   */
  protected static final float REALLY_VERY_BIG = Float.MAX_VALUE;


  public AbstractDTW() {}


  public AbstractDTW(float[][] sample, float[][] reference) {
    this.sample    = sample;
    this.reference = reference;
  }


  public void setSample(float[][] s) {
    sample     = s;
    globalDist = null;
    localDist  = null;
  }


  public void setReference(float[][] r) {
    reference  = r;
    globalDist = null;
    localDist  = null;
  }


  public abstract float getScore();
  public abstract void dumpState(OutputStream out) throws IOException;

  /**
   * Prints name.len=N, then one line per row. For example, row 0 of "a" holding 1.0 and 2.0 prints
   * a.0=1.0 2.0. A null array throws NullPointerException.
   */
  public void dumpArray(PrintWriter pw, String name, float a[][]) throws IOException {
    pw.println(name + ".len=" + a.length);
    StringBuffer line = new StringBuffer();

    for(int i = 0; i < a.length; i++) {
      line.setLength(0);
      line.append(name);
      line.append('.');
      line.append(i);
      line.append('=');
      for(int k = 0; k < a[i].length; k++) {
        line.append(String.valueOf(a[i][k]));
        if(k + 1 < a[i].length) line.append(' ');
      }
      pw.println(line.toString());
    }
    pw.flush();

  }
  

  public float[][] getLocalDist() { return localDist; }
  public float[][] getGlobalDist() { return globalDist; }
}
