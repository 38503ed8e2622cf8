/*
 * Holds a pixel's X and Y in an image.
 */
package model;

public class PIXEL_POINT_T {

	public double X;
	public double Y;
};
