/*
 * Tests MobileDravidor's stereo measurement end to end. A target is projected into both cameras
 * with MapXYZ2ImageXYZ, and the two pixels are intersected back with ImageXYZ2MapXYZ in each
 * supported coordinate form. CalTheEpipolarline's line through one picture must pass by the
 * matching pixel in the other. Vehicle poses hold longitude in X and latitude in Y, and camera
 * poses are offsets from the vehicle. The last test checks that FrontIntersect and EpipolarLine
 * hand the caller's pose objects back with X and Y as they were.
 */
package Dravidor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import model.CCD_PARA_T;
import model.CCD_POS_T;
import model.GAUSS3_POINT_T;
import model.PIXEL_POINT_T;
import model.Parameters;

/**
 * A vehicle at latitude 39.9, longitude 116.9, two cameras on it, and a target near it in the
 * 313/302 plane.
 */
public class StereoTest {

	MobileDravidor md = new MobileDravidor();

	static CCD_POS_T pos(double x, double y, double z, double yaw, double pitch, double roll) {
		CCD_POS_T p = new CCD_POS_T();
		p.X = x;
		p.Y = y;
		p.Z = z;
		p.Yaw = yaw;
		p.Pitch = pitch;
		p.Roll = roll;
		return p;
	}

	static CCD_POS_T vehicle() {
		// X is longitude and Y latitude, matching the BLH2NEH call in nearVehicle.
		return pos(116.9, 39.9, 50, 20, 3, -2);
	}

	static CCD_POS_T leftCamera() {
		return pos(0.2, -0.6, 0.3, 0.02, 0.05, -0.03);
	}

	static CCD_POS_T rightCamera() {
		// The two mountings are 1.3 apart along Y, which gives the pair its baseline.
		return pos(-0.1, 0.7, -0.2, -0.04, 0.01, 0.06);
	}

	static CCD_PARA_T camera() {
		return BackIntersectTest.camera();
	}

	static GAUSS3_POINT_T gauss(double x, double y, double z) {
		GAUSS3_POINT_T g = new GAUSS3_POINT_T();
		g.X = x;
		g.Y = y;
		g.Z = z;
		return g;
	}

	/** The point de east, dn north and dh above the vehicle's point in the 313/302 plane. */
	GAUSS3_POINT_T nearVehicle(double de, double dn, double dh) {
		Parameters<Double> pdE = new Parameters<>(), pdN = new Parameters<>(), pdH = new Parameters<>();
		assertTrue(md.BLH2NEH(39.9, 116.9, 50, 313, 302, pdE, pdN, pdH));
		// Offsets are added in plane units, so the target lies 20 west, 3 north and 1.5 below the
		// vehicle.
		return gauss(pdE.value + de, pdN.value + dn, pdH.value + dh);
	}

	GAUSS3_POINT_T target() {
		return nearVehicle(-20, 3, -1.5);
	}

	PIXEL_POINT_T project(CCD_POS_T cali, GAUSS3_POINT_T g, int cType, int pType) {
		Parameters<PIXEL_POINT_T> pixel = new Parameters<>();
		pixel.value = new PIXEL_POINT_T();
		// Here the form code comes before the plane code, the reverse of the order in BLH2NEH and
		// NEH2BLH; a false return becomes null.
		if (!md.MapXYZ2ImageXYZ(vehicle(), cali, cType, pType, g, camera(), pixel))
			return null;
		return pixel.value;
	}

	@Test
	public void mapXYZ2ImageXYZProjectsIntoThePicture() {
		GAUSS3_POINT_T target = target();
		PIXEL_POINT_T left = project(leftCamera(), target, 302, 313);
		assertEquals(776.3, left.X, 0.05);
		assertEquals(746.7, left.Y, 0.05);
		PIXEL_POINT_T right = project(rightCamera(), target, 302, 313);
		assertEquals(758.0, right.X, 0.05);
		assertEquals(661.7, right.Y, 0.05);

		Parameters<Double> pdB = new Parameters<>(), pdL = new Parameters<>(), pdH = new Parameters<>();
		assertTrue(md.NEH2BLH(target.X, target.Y, target.Z, 313, 302, pdB, pdL, pdH));
		// The same target given as longitude and latitude under form 300 must hit the same pixel
		// within 0.01.
		assertEquals(left.X, project(leftCamera(), gauss(pdL.value, pdB.value, pdH.value), 300, 313).X, 0.01);
		Parameters<Double> pdE = new Parameters<>(), pdN = new Parameters<>();
		assertTrue(md.BLH2NEH(pdB.value, pdL.value, pdH.value, 316, 301, pdE, pdN, pdH));
		// The same target is projected again as a point in the 316/301 plane.
		assertEquals(left.Y, project(leftCamera(), gauss(pdE.value, pdN.value, pdH.value), 301, 316).Y, 0.01);

		// 200 north of the vehicle, the projection fails.
		assertNull(project(leftCamera(), nearVehicle(-5, 200, 0), 302, 313));
	}

	@Test
	public void imageXYZ2MapXYZIntersectsBackToTheTargetInEachForm() {
		GAUSS3_POINT_T target = target();
		PIXEL_POINT_T left = project(leftCamera(), target, 302, 313);
		PIXEL_POINT_T right = project(rightCamera(), target, 302, 313);
		Parameters<Double> pdB = new Parameters<>(), pdL = new Parameters<>(), pdH = new Parameters<>();
		assertTrue(md.NEH2BLH(target.X, target.Y, target.Z, 313, 302, pdB, pdL, pdH));

		int[][] forms = { { 302, 313 }, { 302, 316 }, { 301, 313 }, { 301, 316 }, { 300, 313 } };
		for (int[] form : forms) {
			GAUSS3_POINT_T expected = new GAUSS3_POINT_T();
			double tolerance = 0.05;
			// Form 300 returns longitude and latitude, so the tolerance drops from 0.05 plane
			// units to 5e-7 degrees.
			if (form[0] == 300) {
				expected.X = pdL.value;
				expected.Y = pdB.value;
				tolerance = 5e-7;
			} else {
				Parameters<Double> pdE = new Parameters<>(), pdN = new Parameters<>(), pdZ = new Parameters<>();
				// BLH2NEH takes the codes as form[1], form[0], the reverse of the order
				// ImageXYZ2MapXYZ uses.
				assertTrue(md.BLH2NEH(pdB.value, pdL.value, target.Z, form[1], form[0], pdE, pdN, pdZ));
				expected.X = pdE.value;
				expected.Y = pdN.value;
			}
			Parameters<GAUSS3_POINT_T> point = new Parameters<>();
			Parameters<Double> dist = new Parameters<>();
			assertTrue(md.ImageXYZ2MapXYZ(vehicle(), leftCamera(), vehicle(), rightCamera(), left, right,
					camera(), camera(), form[0], form[1], point, dist));
			assertEquals(expected.X, point.value.X, tolerance);
			assertEquals(expected.Y, point.value.Y, tolerance);
			// The target's own height is expected in every form, since heights pass through the
			// conversions unchanged.
			assertEquals(target.Z, point.value.Z, 0.05);
		}

		Parameters<GAUSS3_POINT_T> point = new Parameters<>();
		// An unknown plane code of 999 makes the intersection fail.
		assertFalse(md.ImageXYZ2MapXYZ(vehicle(), leftCamera(), vehicle(), rightCamera(), left, right,
				camera(), camera(), 301, 999, point, new Parameters<Double>()));
	}

	/** The distance of p from the line through the first two points of line. */
	static double distance(List<PIXEL_POINT_T> line, PIXEL_POINT_T p) {
		PIXEL_POINT_T a = line.get(0), b = line.get(1);
		double dx = b.X - a.X, dy = b.Y - a.Y;
		// The cross product of b - a and p - a, divided by the length of b - a.
		return Math.abs(dx * (p.Y - a.Y) - dy * (p.X - a.X)) / Math.hypot(dx, dy);
	}

	static boolean onEdge(PIXEL_POINT_T p) {
		// 0 and 1919, and 0 and 1079, are the first and last columns and rows of the 1920 by 1080
		// test camera.
		return Math.abs(p.X) < 1e-6 || Math.abs(p.X - 1919) < 1e-6 || Math.abs(p.Y) < 1e-6 || Math.abs(p.Y - 1079) < 1e-6;
	}

	@Test
	public void calTheEpipolarlinePassesThroughTheMatchingPixel() {
		GAUSS3_POINT_T target = target();
		PIXEL_POINT_T left = project(leftCamera(), target, 302, 313);
		PIXEL_POINT_T right = project(rightCamera(), target, 302, 313);

		Parameters<List<PIXEL_POINT_T>> line = new Parameters<>();
		// 1 marks the given pixel as taken by the first camera. The line, given as two points
		// where it meets the picture edges, must pass within a pixel of the right camera's match.
		assertTrue(md.CalTheEpipolarline(vehicle(), leftCamera(), vehicle(), rightCamera(), camera(), camera(), left, 1, line, 2));
		assertEquals(2, line.value.size());
		assertTrue(onEdge(line.value.get(0)) && onEdge(line.value.get(1)));
		assertTrue(distance(line.value, right) < 1);

		assertTrue(md.CalTheEpipolarline(vehicle(), leftCamera(), vehicle(), rightCamera(), camera(), camera(), right, 2, line, 2));
		assertEquals(2, line.value.size());
		assertTrue(distance(line.value, left) < 1);

		// With a last argument of 1 instead of 2, the call fails and the list comes back empty.
		assertFalse(md.CalTheEpipolarline(vehicle(), leftCamera(), vehicle(), rightCamera(), camera(), camera(), left, 1, line, 1));
		assertTrue(line.value.isEmpty());
	}

	@Test
	public void frontIntersectAndEpipolarLineHandBackTheCallersPosesUnswapped() {
		// Y holds a zone-prefixed easting and X a northing. After each call both Y values must
		// equal what went in, so neither method may leave the poses altered.
		CCD_POS_T l = pos(4418000, 39500000, 50, 0.3, 1.5, 0.01), r = pos(4418000.5, 39500001, 50.2, 0.31, 1.52, 0);
		assertTrue(new FrontIntersect().run_frontinter(NehBlhCvtorTest.point(800, 600, 0), NehBlhCvtorTest.point(700, 600, 0), l, r, camera(), camera()));
		assertEquals(39500000, l.Y, 0);
		assertEquals(39500001, r.Y, 0);
		assertTrue(new EpipolarLine().calc_epipoline(l, r, camera(), camera(), NehBlhCvtorTest.point(800, 600, 0), 1));
		assertEquals(39500000, l.Y, 0);
		assertEquals(39500001, r.Y, 0);
	}
}
