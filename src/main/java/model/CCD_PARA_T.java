/*
 * Holds a camera's calibration: focal length f, y scale ky, principal point x0, y0, radial
 * distortion k1..k3, decentering distortion p1..p4, pixel sizes dx, dy, and the picture's width
 * col and height row in pixels.
 */
package model;

public class CCD_PARA_T {

	public double f;
	public double ky;
	public double x0;
	public double y0;
	public double k1;
	public double k2;
	public double k3;
	public double p1;
	public double p2;
	public double p3;
	public double p4;
	public double dx;
	public double dy;
	public int col;
	public int row;
};
