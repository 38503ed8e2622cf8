/*
 * Lists coordinate-type codes as public static ints that are not final.
 */
package model;

public class CoorType {
    public static int TP_CoorWgs84 = 300;
      
    public static int TP_CoorUTM = 301;
      
    public static int TP_CoorGauss = 302;

}
