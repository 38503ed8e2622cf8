/*
 * Checks that ParaProcessor turns a vehicle pose and camera mounting offsets into camera poses. It
 * does this once through calc_camera_pos with a holder and once through calc_camera_pos1, which
 * returns the list. A vehicle at (100, 200, 10) with yaw 90 and offset (0.5, 0, 1) gives (100,
 * 199.5, 11): the offset is turned by the yaw and then added.
 */
package Dravidor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import model.CCD_POS_T;
import model.Parameters;

public class ParaProcessorTest {

	static CCD_POS_T vehicle() {
		return StereoTest.pos(100, 200, 10, 90, 0, 0);
	}

	static void assertCamera(CCD_POS_T c) {
		assertEquals(100.0, c.X, 1e-9);
		assertEquals(199.5, c.Y, 1e-9);
		assertEquals(11.0, c.Z, 1e-9);
		// The yaw goes in as 90 and comes out as pi/2.
		assertEquals(Math.PI / 2, c.Yaw, 1e-9);
		assertEquals(0.0, c.Pitch, 1e-9);
		assertEquals(0.0, c.Roll, 1e-9);
	}

	@Test
	public void cameraPosesFollowTheVehiclePose() {
		CCD_POS_T cali = StereoTest.pos(0.5, 0, 1, 0, 0, 0);
		ParaProcessor pp = new ParaProcessor();

		// The same vehicle object is passed each time, so it must come back as it went in.
		CCD_POS_T vehicle = vehicle();
		for (int i = 0; i < 2; i++) {
			Parameters<List<CCD_POS_T>> list = new Parameters<>();
			assertTrue(pp.calc_camera_pos(vehicle, Arrays.asList(cali), list));
			assertEquals(1, list.value.size());
			assertCamera(list.value.get(0));

			List<CCD_POS_T> list1 = pp.calc_camera_pos1(vehicle, Arrays.asList(cali));
			assertEquals(1, list1.size());
			assertCamera(list1.get(0));
		}
	}
}
