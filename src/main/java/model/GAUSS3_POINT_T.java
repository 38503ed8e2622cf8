/*
 * Holds a point's X, Y and Z in a Gauss plane.
 */
package model;

public class GAUSS3_POINT_T {

	public double X;
	public double Y;
	public double Z;
};
