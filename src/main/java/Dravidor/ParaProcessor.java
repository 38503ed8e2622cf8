/*
 * Computes a world pose for each calibrated camera from one vehicle pose. For each calibration
 * entry, the vehicle rotation from rotate_matrix is multiplied by the camera's own rotation, and
 * get_para_from_r reads the yaw, pitch and roll back out of the product. The camera's offset is
 * rotated by rotate_matrixVP_ZXY_NewSys and added to the vehicle position. All matrices are flat
 * row-major arrays of nine doubles.
 */
package Dravidor;

import java.util.ArrayList;
import java.util.List;

import model.CCD_POS_T;
import model.Parameters;


public class ParaProcessor {
	/**
	 * Returns true and stores the new list in list_para.value; on any exception it prints the
	 * trace, returns false and leaves list_para.value unchanged. vehiclepos is left unchanged, so
	 * the same object may be passed again.
	 */
	public boolean calc_camera_pos(CCD_POS_T vehiclepos, List<CCD_POS_T> posCali, Parameters<List<CCD_POS_T>> list_para)
	{
		List<CCD_POS_T> pCamPos = new ArrayList<CCD_POS_T>();
		try {
			long nCaliCount = posCali.size();

			double dRMCToT[] = new double[9]; 
			double dRMCToB[] = new double[9]; 
			double dRMBToT[] = new double[9]; 
			double dAPara[] = new double[3];
			double dCoor[] = new double [3];
			
			// swap X/Y and convert the angles from degrees to radians
			{
				// Only the vehicle angles are converted; posCali angles go straight into Math.cos
				// and Math.sin, so they must already be in radians.
				vehiclepos = swap_to_radians(vehiclepos);
			}

			for(int i = 0; i < nCaliCount; i++)
			{
				CCD_POS_T CamPos=new CCD_POS_T();

				{
					// This is rebuilt on every pass because rotate_matrixVP_ZXY_NewSys overwrites
					// dRMBToT further down in the same iteration.
					rotate_matrix(dRMBToT, vehiclepos.Yaw, vehiclepos.Pitch, vehiclepos.Roll);
					rotate_matrix(dRMCToB, posCali.get(i).Yaw, posCali.get(i).Pitch, posCali.get(i).Roll);
					// This must run before dRMBToT is overwritten, and the three arrays must be
					// distinct, since multiply_matrix writes c while it is still reading a and b.
					multiply_matrix(dRMBToT, dRMCToB, dRMCToT, 3, 3, 3);
					
					{
						get_para_from_r(dRMCToT, dAPara);
						CamPos.Yaw = dAPara[0];
						CamPos.Pitch = dAPara[1];
						CamPos.Roll = dAPara[2];
						rotate_matrixVP_ZXY_NewSys(dRMBToT, vehiclepos);
						// The offset is loaded as (Y, X, Z) to match the swapped vehiclepos. The
						// sums below swap back, so CamPos.X is the original vehicle X plus
						// dCoor[1].
						dAPara[1] = posCali.get(i).X;
						dAPara[0] = posCali.get(i).Y;
						dAPara[2] = posCali.get(i).Z;

						multiply_matrix(dRMBToT, dAPara, dCoor, 3, 3, 1);
						CamPos.Y = vehiclepos.X + dCoor[0];
						CamPos.X = vehiclepos.Y + dCoor[1];
						CamPos.Z = vehiclepos.Z + dCoor[2];
					}
					pCamPos.add(CamPos);
				}
			}
			
			list_para.value = pCamPos;
		}
		catch (Exception e) { e.printStackTrace();
			return false; }

		return true;
	}

	/**
	 * Performs the same computation as calc_camera_pos, but returns the list itself; on an
	 * exception it prints the trace and returns null.
	 */
	public List<CCD_POS_T> calc_camera_pos1(CCD_POS_T vehiclepos, List<CCD_POS_T> posCali)
	{
		List<CCD_POS_T> pCamPos = new ArrayList<CCD_POS_T>();
		try {
			long nCaliCount = posCali.size();

			double dRMCToT[] = new double[9]; 
			double dRMCToB[] = new double[9]; 
			double dRMBToT[] = new double[9]; 
			double dAPara[] = new double[3];
			double dCoor[] = new double [3];
			
			// swap X/Y and convert the angles from degrees to radians
			{
				vehiclepos = swap_to_radians(vehiclepos);
			}

			for(int i = 0; i < nCaliCount; i++)
			{
				rotate_matrix(dRMBToT, vehiclepos.Yaw, vehiclepos.Pitch, vehiclepos.Roll);
				rotate_matrix(dRMCToB, posCali.get(i).Yaw, posCali.get(i).Pitch, posCali.get(i).Roll);
				
				CCD_POS_T CamPos=new CCD_POS_T();

				{
					multiply_matrix(dRMBToT, dRMCToB, dRMCToT, 3, 3, 3);
					
				
					{
					get_para_from_r(dRMCToT, dAPara);
					CamPos.Yaw = dAPara[0];
					CamPos.Pitch = dAPara[1];
					CamPos.Roll = dAPara[2];
					rotate_matrixVP_ZXY_NewSys(dRMBToT, vehiclepos);
					dAPara[1] = posCali.get(i).X;
					dAPara[0] = posCali.get(i).Y;
					dAPara[2] = posCali.get(i).Z;
					
					multiply_matrix(dRMBToT, dAPara, dCoor, 3, 3, 1);
					CamPos.Y = vehiclepos.X + dCoor[0];
					CamPos.X = vehiclepos.Y + dCoor[1];
					CamPos.Z = vehiclepos.Z + dCoor[2];
					}
					pCamPos.add(CamPos);
				}
			}
			
			return pCamPos;
		}
			catch (Exception e) { e.printStackTrace();
				return null; }

	}


	/**
	 * Returns a copy of the vehicle pose with X and Y swapped and the angles turned from degrees
	 * into radians, so the caller's pose stays as it was.
	 */
	private CCD_POS_T swap_to_radians(CCD_POS_T pos)
	{
		CCD_POS_T vehiclepos = new CCD_POS_T();
		vehiclepos.X = pos.Y;
		vehiclepos.Y = pos.X;
		vehiclepos.Z = pos.Z;
		vehiclepos.Yaw = pos.Yaw * (Math.PI / 180.0);
		vehiclepos.Pitch = pos.Pitch * (Math.PI / 180.0);
		vehiclepos.Roll = pos.Roll * (Math.PI / 180.0);
		return vehiclepos;
	}

	/**
	 * Fills the entries by columns (0,3,6, then 1,4,7, then 2,5,8) with yaw negated; all-zero
	 * angles give the identity.
	 */
	void rotate_matrixVP_ZXY_NewSys(double[] pdRotateMatrix, CCD_POS_T Pos)
	{
		double YAW,Pit,ROLL;

		YAW = -Pos.Yaw;
		Pit = (Pos.Pitch);
		ROLL = (Pos.Roll);

		pdRotateMatrix[0] = Math.cos(YAW)*Math.cos(ROLL)-Math.sin(YAW)*Math.sin(Pit)*Math.sin(ROLL);
		pdRotateMatrix[3] = -Math.sin(YAW)*Math.cos(Pit);
		pdRotateMatrix[6] = Math.cos(YAW)*Math.sin(ROLL)+Math.sin(YAW)*Math.sin(Pit)*Math.cos(ROLL);
		
		pdRotateMatrix[1] = Math.sin(YAW)*Math.cos(ROLL)+Math.cos(YAW)*Math.sin(Pit)*Math.sin(ROLL);
		pdRotateMatrix[4] = Math.cos(YAW)*Math.cos(Pit);
		pdRotateMatrix[7] = Math.sin(YAW)*Math.sin(ROLL)-Math.cos(YAW)*Math.sin(Pit)*Math.cos(ROLL);

		pdRotateMatrix[2] = -Math.cos(Pit)*Math.sin(ROLL);
		pdRotateMatrix[5] = Math.sin(Pit);
		pdRotateMatrix[8] = Math.cos(Pit)*Math.cos(ROLL);
	}

	
	/**
	 * Reverses rotate_matrix's layout: pitch is asin(-dRM[5]) in [-pi/2, pi/2], and roll is
	 * atan(dRM[3]/dRM[4]) in (-pi/2, pi/2). Yaw is picked by quadrant and ends in [0, 2pi). The
	 * identity matrix yields 0, 0, 0.
	 */
	void get_para_from_r(double [] dRM,double []dPara)
	{

		dPara[1] = Math.asin(-dRM[5]);

		// When the denominator is near zero, the result is half of ConstValue.PI, whatever the
		// sign of the numerator.
		if (Math.abs(dRM[4]) < 1e-19)
		{
			dPara[2] = ConstValue.PI / 2.0;
		}
		else
		{
			dPara[2] =  Math.atan(dRM[3] / dRM[4]);
		}

		if (Math.abs(dRM[8]) < 1e-19)
		{
			dPara[0] = ConstValue.PI / 2.0;
		}
		else if(dRM[2] > 0)
		{
			if(dRM[8] > 0)
			{
				dPara[0] = Math.atan(-dRM[2] / dRM[8]);
			}
			else
			{
				// For example, dRM[2]=0.5 and dRM[8]=-0.5 give -pi+atan(1) = -3pi/4, which the
				// step below lifts to 5pi/4.
				dPara[0] = -ConstValue.PI + Math.atan(-dRM[2] / dRM[8]);
			}
		}
		else
		{
			if(dRM[8] > 0)
			{
				dPara[0] = Math.atan(-dRM[2] / dRM[8]);
			}
			else
			{
				dPara[0] = ConstValue.PI + Math.atan(-dRM[2] / dRM[8]);
			}
		}

		if (dPara[0] < 0)		// [-pi,pi]->[0,2pi] 
		{
			dPara[0] +=  2 * ConstValue.PI;
		}

		return;
	}
	
	/**
	 * Computes c = a·b with every array read row by row. Nothing checks the sizes, so arrays that
	 * are too short throw ArrayIndexOutOfBoundsException.
	 */
	void multiply_matrix(double []a,double []b,double []c,int m,int n,int k )//m*n    n*k
	{
		for(int i = 0; i < m; i++)
		{
			for(int j = 0; j < k; j++)
			{
				c[i * k + j] = 0;
				for(int ii = 0; ii < n; ii++)
				{
					c[i * k + j] = c[i * k + j] + a[i * n + ii]* b[ ii * k + j];
				}
			}
		}
	}

	/**
	 * Unlike rotate_matrixVP_ZXY_NewSys, this negates roll as well as yaw and fills the entries by
	 * rows.
	 */
	void rotate_matrixVP_ZXY(double[] pdRotateMatrix , CCD_POS_T Pos)
	{
		double YAW,Pit,ROLL;
	

		YAW = -Pos.Yaw;
		Pit = (Pos.Pitch);
		ROLL = -(Pos.Roll);

		pdRotateMatrix[0] = Math.cos(YAW)*Math.cos(ROLL)+Math.sin(YAW)*Math.sin(Pit)*Math.sin(ROLL);
		pdRotateMatrix[1] = -Math.sin(YAW)*Math.cos(Pit);
		pdRotateMatrix[2] = -Math.cos(YAW)*Math.sin(ROLL)+Math.sin(YAW)*Math.sin(Pit)*Math.cos(ROLL);
		
		pdRotateMatrix[3] = Math.sin(YAW)*Math.cos(ROLL)-Math.cos(YAW)*Math.sin(Pit)*Math.sin(ROLL);
		pdRotateMatrix[4] = Math.cos(YAW)*Math.cos(Pit);
		pdRotateMatrix[5] = -Math.sin(YAW)*Math.sin(ROLL)-Math.cos(YAW)*Math.sin(Pit)*Math.cos(ROLL);

		pdRotateMatrix[6] = Math.cos(Pit)*Math.sin(ROLL);
		pdRotateMatrix[7] = Math.sin(Pit);
		pdRotateMatrix[8] = Math.cos(Pit)*Math.cos(ROLL);
	}
	
	/**
	 * The angles are in radians. Index 5 holds -sin(pitch), indexes 3 and 4 hold the roll terms,
	 * and indexes 2 and 8 hold the yaw terms that get_para_from_r reads.
	 */
	void rotate_matrix(double [] pdRotateMatrix,double dYaw, double  dPitch, double  dRoll)
	{
		pdRotateMatrix[0] = Math.cos(dYaw) *Math.cos(dRoll) - Math.sin(dYaw) * Math.sin(dPitch) *Math.sin(dRoll);
		pdRotateMatrix[1] = -Math.cos(dYaw) * Math.sin(dRoll) - Math.sin(dYaw) * Math.sin(dPitch) *Math.cos(dRoll);
		pdRotateMatrix[2] = -Math.sin(dYaw)* Math.cos(dPitch);
		
		pdRotateMatrix[3] = Math.cos(dPitch) *Math.sin(dRoll);
		pdRotateMatrix[4] = Math.cos(dPitch)  *Math.cos(dRoll);
		pdRotateMatrix[5] = -Math.sin(dPitch);

		pdRotateMatrix[6] = Math.sin(dYaw)  *Math.cos(dRoll) + Math.cos(dYaw) * Math.sin(dPitch) *Math.sin(dRoll);
		pdRotateMatrix[7] = -Math.sin(dYaw)  *Math.sin(dRoll) +  Math.cos(dYaw) * Math.sin(dPitch) *Math.cos(dRoll);
		pdRotateMatrix[8] = Math.cos(dYaw)  *Math.cos(dPitch);

	}

}
