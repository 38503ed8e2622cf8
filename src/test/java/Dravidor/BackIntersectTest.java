/*
 * Tests BackIntersect's projection of camera-frame points into pixels with a distortion-free 1920
 * by 1080 camera centred on 960, 540. It covers the rejection of a point outside the picture, the
 * switch that turns distortion on or off, and the form that first moves a world point into the
 * vehicle's frame.
 */
package Dravidor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import model.CCD_PARA_T;
import model.CCD_POS_T;
import model._POINT;

public class BackIntersectTest {

	BackIntersect bi = new BackIntersect();

	/**
	 * Fields not set stay 0, so k1 to p4 are zero and projection is undistorted unless a test sets
	 * them; StereoTest reuses this camera.
	 */
	static CCD_PARA_T camera() {
		CCD_PARA_T p = new CCD_PARA_T();
		p.f = 1000;
		p.ky = 1;
		p.x0 = 960;
		p.y0 = 540;
		p.col = 1920;
		p.row = 1080;
		p.dx = 1;
		p.dy = 1;
		return p;
	}

	@Test
	public void railProjectsIntoThePictureAndRejectsOutside() {
		_POINT s = new _POINT();
		assertTrue(bi.calc_img_coord_rail(NehBlhCvtorTest.point(1, 20, -1), camera(), new CCD_POS_T(), s, 0));
		assertEquals(1010.0, s.X, 1e-9);
		assertEquals(589.0, s.Y, 1e-9);

		assertFalse(bi.calc_img_coord_rail(NehBlhCvtorTest.point(100, 20, -1), camera(), new CCD_POS_T(), s, 0));
	}

	@Test
	public void railAppliesDistortionOnlyWhenAsked() {
		CCD_PARA_T p = camera();
		p.k1 = 1e-6;
		_POINT s = new _POINT();
		// With k1 set, flag 0 shifts both coordinates by 0.25 px, while flag 1 below gives the
		// undistorted 1010, 589.
		assertTrue(bi.calc_img_coord_rail(NehBlhCvtorTest.point(1, 20, -1), p, new CCD_POS_T(), s, 0));
		assertEquals(1010.25, s.X, 1e-9);
		assertEquals(589.25, s.Y, 1e-9);
		assertTrue(bi.calc_img_coord_rail(NehBlhCvtorTest.point(1, 20, -1), p, new CCD_POS_T(), s, 1));
		assertEquals(1010.0, s.X, 1e-9);
		assertEquals(589.0, s.Y, 1e-9);
	}

	@Test
	public void railAbsMovesThePointIntoTheVehicleFrame() {
		CCD_POS_T vPos = StereoTest.pos(5, 5, 2, 90, 0, 0);
		_POINT s = new _POINT();
		// Subtracting the vehicle position (5, 5, 2) from (25, 4, 1) leaves (20, -1, -1), and with
		// the 90 yaw this must reach the same pixel as the first test's point.
		assertTrue(bi.calc_img_coord_rail_abs(NehBlhCvtorTest.point(25, 4, 1), camera(), new CCD_POS_T(), vPos, s));
		assertEquals(1010.0, s.X, 1e-9);
		assertEquals(589.0, s.Y, 1e-9);
	}
}
