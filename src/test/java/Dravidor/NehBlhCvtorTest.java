/*
 * Tests NehBlhCvtor's packed degree-minute-second numbers, its zone numbers and the status codes
 * its two conversions return. On the geographic side, points are built with X as longitude, Y as
 * latitude and Z as height. Failures leave the output holder's value null.
 */
package Dravidor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import model.Parameters;
import model._POINT;

public class NehBlhCvtorTest {

	NehBlhCvtor nbc = new NehBlhCvtor();

	static _POINT point(double x, double y, double z) {
		_POINT p = new _POINT();
		p.X = x;
		p.Y = y;
		p.Z = z;
		return p;
	}

	@Test
	public void packedDegreeMinuteSecondRoundTrips() {
		// Minutes and seconds follow the point as two digits each: 30.5 degrees is 30°30', written
		// 30.30, and 39.3045 is 39 + 30/60 + 45/3600 = 39.5125.
		assertEquals(30.30, nbc.Degree2DMS(30.5), 1e-12);
		assertEquals(-116.24, nbc.Degree2DMS(-116.4), 1e-12);
		assertEquals(30.5, nbc.DMS2Degree(30.30), 1e-12);
		assertEquals(-116.4, nbc.DMS2Degree(-116.24), 1e-12);
		assertEquals(39.5125, nbc.DMS2Degree(39.3045), 1e-12);
		// A value a hair under 116 must round up to 116, not come out as 115°59'59.99".
		assertEquals(116.0, nbc.Degree2DMS(116 - 1e-12), 1e-9);
	}

	@Test
	public void zoneNumbersFollowTheZoneWidth() {
		assertEquals(39, nbc.GetZoneNO(116.4, 313));
		assertEquals(19, nbc.GetZoneNO(116.4, 316));
		// -3 is taken as 357 east, which is zone 119 under the 313 code.
		assertEquals(119, nbc.GetZoneNO(-3.0, 313));
		assertEquals(-1, nbc.GetZoneNO(181.0, 313));
		assertEquals(-1, nbc.GetZoneNO(116.4, 999));
	}

	@Test
	public void blh2nehStatusCodes() {
		Parameters<_POINT> out = new Parameters<>();
		// 100004 marks a coordinate out of range, 100005 an unknown first code and 100006 an
		// unknown second code.
		assertEquals(100004L, nbc.coordinate_blh2neh(point(116.4, 95, 0), 313, 302, out));
		assertEquals(100005L, nbc.coordinate_blh2neh(point(116.4, 39.9, 0), 999, 302, out));
		assertEquals(100006L, nbc.coordinate_blh2neh(point(116.4, 39.9, 0), 313, 999, out));
		assertEquals(null, out.value);
	}

	@Test
	public void neh2blhStatusCodes() {
		Parameters<_POINT> out = new Parameters<>();
		assertEquals(100004L, nbc.coordinate_neh2blh(point(39100000, 4419000, 0), 313, 302, out));
		assertEquals(100004L, nbc.coordinate_neh2blh(point(19100000, 4419000, 0), 316, 302, out));
		assertEquals(100005L, nbc.coordinate_neh2blh(point(39500000, 4419000, 0), 999, 302, out));
		assertEquals(100006L, nbc.coordinate_neh2blh(point(39500000, 4419000, 0), 313, 999, out));
		assertEquals(null, out.value);
	}
}
