/*
 * Holds a point's X, Y and Z as public doubles.
 */
package model;

public class _POINT {

	public double X;
	public double Y;
	public double Z;
};
