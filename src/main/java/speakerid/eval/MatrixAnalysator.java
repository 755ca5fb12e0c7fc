/*
 * Derives summary figures from the score matrix for report properties. The speaker's own score is
 * the score between the first two names of each pair; scores against others come from the first
 * two names of different pairs. The computing methods fill fields rather than return values, so
 * setReportProperties calls them in a fixed order: sScoreList before sMaxMin, sAverage and
 * fehlZuweisung, and otherList before oAverage and fehlZuweisung.
 */
package speakerid.eval;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

import speakerid.ScoreMatrix;

public class MatrixAnalysator extends MatrixEvaluator {
  String[][] namePairs;
  float[] sScoreList;
  float sMax,sMin;
  /**
   * Per speaker, a list of Float scores against other speakers' samples; entries stay null until
   * otherList runs.
   */
  ArrayList[] oScoreList;
  float oMax,oMin,oAv;

  /**
   * The arrays are sized to the number of name pairs of the new matrix, so the computing methods
   * must run after this call.
   */
  public void setMatrix(ScoreMatrix matrix) {
    System.err.println("setMatrix");
     super.setMatrix(matrix);

     namePairs = matrix.getNamePairs();  // this should be the sample pair...
     sScoreList= new float [namePairs.length];
     oScoreList= new ArrayList[namePairs.length];
  }

  /**
   * Needs at least two names in each pair.
   */
  public void sScoreList() {
     for (int i=0; i<namePairs.length; i++) {
        sScoreList[i]=matrix.getScoreByNames(namePairs[i][0],namePairs[i][1]); 
     }
  }


  public void sMaxMin () {
    // Both bounds start at the first score, or at -1 when there are no pairs.
    sMin=(sScoreList.length>0)?sScoreList[0]:-1;
    sMax=(sScoreList.length>0)?sScoreList[0]:-1;
    System.err.println("sMaxMin, sScoreList="+sScoreList);
              for (int i=0; i<namePairs.length; i++) {
                 if (sMax<sScoreList[i]) 
                         sMax=sScoreList[i];
                 else if (sMin>sScoreList[i])
                      sMin=sScoreList[i];
              }
  }

  /**
   * sAv is recomputed in each pass as the running sum divided by the full length, so after the
   * loop it is the plain mean; scores 2 and 4 give 3. With no pairs it stays 0.
   */
  public float sAverage () {
  float sum=0,sAv=0;
  for (int i=0; i<namePairs.length; i++) {
  sum+=sScoreList[i];
  sAv=sum/sScoreList.length;
  }
  return sAv;
  }


   
  /**
   * Scans the first two names of each pair against the first two names of every other pair; the
   * maximum skips Float.MAX_VALUE scores.
   */
  public void oMaxMin () {
    System.err.println("\n\n****\n");
    oMin=Float.MAX_VALUE;
    oMax=Float.MIN_VALUE;
    for (int i=0;i<namePairs.length;i++) {
        for (int j=0;j<namePairs.length;j++) {
        if (i!=j) {
              for (int k=0; k<2; k++) {
                  for (int l=0; l<2; l++) {
                         if (oMin>matrix.getScoreByNames(namePairs[i][k],namePairs[j][l]))
                            oMin=matrix.getScoreByNames(namePairs[i][k],namePairs[j][l]);
                  }
            }
              for (int k=0; k<2; k++) {
                  for (int l=0; l<2; l++) {
                         if (oMax<matrix.getScoreByNames(namePairs[i][k],namePairs[j][l]) && matrix.getScoreByNames(namePairs[i][k],namePairs[j][l]) != Float.MAX_VALUE)
                            oMax=matrix.getScoreByNames(namePairs[i][k],namePairs[j][l]);
                  }
      }
        }
               System.err.println("cmp: "+namePairs[i][0]+" vs "+namePairs[j][0]+"\tmin="+oMin+"\tmax="+oMax);
      }
        }  
  }


  public void otherList () {
  float sum=0,s=0;
  oAv=0;
   int n = 0;

  for (int i=0;i<namePairs.length;i++) {
   ArrayList listItem = new ArrayList();
          for (int j=0; j<namePairs.length; j++) {
                if (i!=j) {
                  for (int k=0; k<2; k++) {
                     for (int l=0; l<2; l++) {
                        // Float.MAX_VALUE scores are left out of the lists, the sum and the count.
                        if (matrix.getScoreByNames(namePairs[i][k],namePairs[j][l])!=Float.MAX_VALUE) {
                             s=matrix.getScoreByNames(namePairs[i][k],namePairs[j][l]);
                          sum+=s; //summe von einem Komperationen
                          listItem.add(new Float(s));
                          n++;
                        }
                      }
                   }
                }
          }
       oScoreList[i]=listItem;
  }
  // Mean over the collected cross-speaker scores of all speakers together, not per speaker.
  oAv=sum/n;

  }


  public float oAverage () {

  //return average of creat two dimensions list;
  return oAv;

  }

   // counts the scores against other speakers that are lower than the speaker's own score
  public int fehlZuweisung () {
    int c=0;
    for (int i=0; i<oScoreList.length; i++) {
       ArrayList listItem=oScoreList[i];
       for (int j=0; j<listItem.size(); j++) {
          if (sScoreList[i]>(Float)listItem.get(j))  c++;
       }
    }
    return c;
  }



    public boolean supportsProperties() { return true; }


   public void setReportProperties(String id, Properties props) {
     sScoreList();
     otherList();
     sMaxMin();
     props.setProperty(id + ".Minimum mit sich selbst", sMin+"");
     props.setProperty(id + ".Maximum mit sich selbst", sMax+"");
     props.setProperty(id + ".Durchschnitt (Vergleich mit sich selbst)", sAverage()+"");

     oMaxMin();
     props.setProperty(id + ".Minimum mit den Anderen", oMin+"");
     props.setProperty(id + ".Maximum mit den Anderen", oMax+"");
     props.setProperty(id + ".Durchschnitt (Vergleich mit den Anderen)", oAverage()+"");

     // An average of 6 against others and 3 with itself gives a quotient of 2.
     props.setProperty(id + ".Quotien (Anderen : mit sich Selbst)", (oAverage()/sAverage())+"");
     props.setProperty(id + ".Anzahl der Fehlzuweisung", fehlZuweisung()+"");

    }

   public String makeReport(File f) {
     return "";
   }


   public String getTitle() {
     return "evaluator";
   }
}
