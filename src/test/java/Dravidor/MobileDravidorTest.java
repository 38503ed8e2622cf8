/*
 * Tests MobileDravidor's conversions between latitude, longitude, height and Gauss plane easting,
 * northing, height, then its length, width and height measures. The conversions are checked by
 * known values, by round trips over four code pairs and three longitudes, and by rejected input.
 * Each result comes back in a Parameters holder's value field, and each call's boolean reports
 * success.
 */
package Dravidor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import model.Parameters;

public class MobileDravidorTest {

	MobileDravidor md = new MobileDravidor();

	@Test
	public void neh2blhConvertsAPlanePointAndRejectsOneOutsideItsZone() {
		Parameters<Double> pdB = new Parameters<>(), pdL = new Parameters<>(), pdH = new Parameters<>();
		// An easting of 39500000 lands exactly on longitude 117.0, the meridian of the zone
		// numbered 39, and the height passes through unchanged.
		assertTrue(md.NEH2BLH(39500000, 4419000, 12, 313, 302, pdB, pdL, pdH));
		assertEquals(39.9051727, pdB.value, 1e-7);
		assertEquals(117.0, pdL.value, 1e-9);
		assertEquals(12.0, pdH.value, 0);

		// 400000 west of that meridian easting, the point lies outside the zone and the call
		// fails.
		assertFalse(md.NEH2BLH(39100000, 4419000, 12, 313, 302, pdB, pdL, pdH));
	}

	@Test
	public void blh2nehConvertsIntoEachPlaneAndBack() {
		Parameters<Double> pdE = new Parameters<>(), pdN = new Parameters<>(), pdH = new Parameters<>();
		assertTrue(md.BLH2NEH(39.9, 116.4, 50, 313, 302, pdE, pdN, pdH));
		assertEquals(39448688.9, pdE.value, 0.1);
		assertEquals(4418598.0, pdN.value, 0.1);
		assertEquals(50.0, pdH.value, 0);

		int[][] prjCoor = { { 313, 302 }, { 313, 301 }, { 316, 302 }, { 316, 301 } };
		// Each longitude is converted under each pair and back, which must restore latitude and
		// longitude within 1e-7 degrees.
		for (double lon : new double[] { 116.4, 116.0, -100 })
			for (int[] pc : prjCoor) {
				Parameters<Double> pdB = new Parameters<>(), pdL = new Parameters<>(), pdH2 = new Parameters<>();
				assertTrue(md.BLH2NEH(39.9, lon, 50, pc[0], pc[1], pdE, pdN, pdH));
				assertTrue(md.NEH2BLH(pdE.value, pdN.value, pdH.value, pc[0], pc[1], pdB, pdL, pdH2));
				assertEquals(39.9, pdB.value, 1e-7);
				assertEquals(lon, pdL.value, 1e-7);
			}

		// 116 and -100 both lie 1 degree west of their zone's meridian (117 and 261).
		assertTrue(md.BLH2NEH(39.9, 116, 50, 313, 302, pdE, pdN, pdH));
		// Removing 39 times 1000000 leaves the easting within the zone.
		double localE = pdE.value - 39000000, n = pdN.value;
		assertTrue(md.BLH2NEH(39.9, -100, 50, 313, 302, pdE, pdN, pdH));
		assertEquals(87000000 + localE, pdE.value, 1e-6);
		assertEquals(n, pdN.value, 1e-6);

		assertFalse(md.BLH2NEH(95, 116.4, 50, 313, 302, pdE, pdN, pdH));
	}

	@Test
	public void calLengthIsTheSpaceDistance() {
		// The differences (3, 4, 12) give sqrt(9 + 16 + 144) = 13.
		assertEquals(13.0, md.CalLength(1, 2, 3, 4, 6, 15), 1e-12);
	}

	@Test
	public void calWidthGivesTheHorizontalDistanceAndFoot() {
		Parameters<Double> x = new Parameters<>(), y = new Parameters<>(), z = new Parameters<>(), w = new Parameters<>();
		// For point (1, 3, 7) and the line through (0, 0, 0) and (4, 0, 0), the foot is (1, 0) at
		// horizontal distance 3, with z taken from the point.
		assertTrue(md.CalWidth(1, 3, 7, 0, 0, 0, 4, 0, 0, x, y, z, w));
		assertEquals(3.0, w.value, 1e-12);
		assertEquals(1.0, x.value, 1e-12);
		assertEquals(0.0, y.value, 1e-12);
		assertEquals(7.0, z.value, 0);
	}

	@Test
	public void calHeightGivesTheDistanceToThePlaneAndFoot() {
		Parameters<Double> x = new Parameters<>(), y = new Parameters<>(), z = new Parameters<>(), h = new Parameters<>();
		assertTrue(md.CalHeight(2, 3, 5, 0, 0, 0, 1, 0, 0, 0, 1, 0, x, y, z, h));
		assertEquals(5.0, h.value, 1e-12);
		assertEquals(2.0, x.value, 1e-12);
		assertEquals(3.0, y.value, 1e-12);
		assertEquals(0.0, z.value, 1e-12);

		// The plane through (0, 0, 0), (10, 0, 10) and (0, 10, 0) is x = z, so (0, 0, 10) lies 10
		// / sqrt(2) from it.
		assertTrue(md.CalHeight(0, 0, 10, 0, 0, 0, 10, 0, 10, 0, 10, 0, x, y, z, h));
		assertEquals(10 / Math.sqrt(2), h.value, 1e-12);

		// The three plane points are collinear, so they fix no plane; h starts null and the test
		// checks that it is left null.
		h.value = null;
		md.CalHeight(2, 3, 5, 0, 0, 0, 1, 1, 1, 2, 2, 2, x, y, z, h);
		assertEquals(null, h.value);
	}
}
