/*
 * Holds a position X, Y, Z and an attitude Yaw, Pitch, Roll.
 */
package model;

public class CCD_POS_T {

	public double X;
	public double Y;
	public double Z;
	public double Yaw;
	public double Pitch;
	public double Roll;
};
