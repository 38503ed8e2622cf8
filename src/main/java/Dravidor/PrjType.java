/*
 * Holds two integer projection-type codes as public constants.
 */
package Dravidor;

class PrjType {
           
    	public static final int TP_Prj3 = 313;
          
    	public static final int TP_Prj6 = 316;

  }
