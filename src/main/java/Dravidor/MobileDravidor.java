/*
 * Converts coordinates and measures geometry for a vehicle-mounted stereo camera setup, delegating
 * the projection and intersection math to one shared NehBlhCvtor. ImageXYZ2MapXYZ and
 * MapXYZ2ImageXYZ run the same pipeline in opposite directions: they move the vehicle pose into
 * the working plane frame (ellipsoid 313, meridian 302), derive the real camera pose from its
 * calibration, then intersect. CalTheEpipolarline uses the same pose preparation. Results leave
 * through Parameters holders, each filled by a callee's .value and read back right after the call.
 * CalLength, CalWidth and CalHeight are pure arithmetic and need no converter.
 */
package Dravidor;

import java.util.ArrayList;
import java.util.List;

import model.CCD_PARA_T;
import model.CCD_POS_T;
import model.GAUSS3_POINT_T;
import model.PIXEL_POINT_T;
import model.Parameters;
import model._POINT;

public class MobileDravidor {

	/**
	 * Shared converter that every coordinate, pose and intersection call goes through; it is built
	 * once in the constructor and never replaced.
	 */
	private NehBlhCvtor _Nbc = null;
	
	/**
	 * Builds the converter eagerly, so the conversion methods can be called right after
	 * construction without a null check.
	 */
	public MobileDravidor ()
	{
		_Nbc = new NehBlhCvtor ();
	}
	//~ Methods ......................................................................................................
	
	/*************************************************************************************************************
	// 功能：将指定椭球和中央经线的N、E、H平面坐标转化为B、L、H坐标
	//
	// 参数：
	// 输入：
	//		dE			E坐标
	//		dN			N坐标
	//		dH			H坐标
	//		prj			指定的椭球
	//		coor		指定的中央经线
	// 输出：
	//		pdB			转化后的纬度
	//		pdL			转化后的经度
	//		pdH			转化后的高度
	//
	// 返回值
	//	true			转换成功
	//	false			转换失败
	//
	 *************************************************************************************************************/
	public boolean NEH2BLH (double dE, double dN, double dH, int prj, int coor,
			                Parameters<Double> pdB, Parameters<Double> pdL, Parameters<Double> pdH)
	{
		// E goes into X and N into Y, so after conversion the result's Y is read back as latitude
		// and X as longitude.
		_POINT PtNEH = new _POINT ();
		PtNEH.X = dE;
		PtNEH.Y = dN;
		PtNEH.Z = dH;

		Parameters<_POINT> point_para = new Parameters<>();
		// The converter reports a numeric status and writes the converted point into
		// point_para.value; the status decides whether the outputs are filled.
		long iErr = _Nbc.coordinate_neh2blh (PtNEH, prj, coor, point_para);  
		_POINT PtResult = point_para.value;
		// Only status 100000 fills the outputs, and height is copied from the input dH rather than
		// taken from the converted point. Any other status returns false without touching pdB, pdL
		// or pdH.
		switch ((int) iErr)
		{
			case (int) ConstValue.API_SUCCESS:
				pdB.value = PtResult.Y;    // 纬度, 单位：弧度
				pdL.value = PtResult.X;    // 经度，单位：弧度
				pdH.value = dH;  // 高度, 单位：米
				break;

			default:
				return false;
		}

		return true;
	}

	/*************************************************************************************************************
	// 功能：将指定椭球和中央经线的BLH坐标转化为NEH平面坐标
	//
	// 参数：
	// 输入：
	//		dB			纬度
	//		dL			经度
	//		dH			高度
	//		prj			指定的椭球
	//		coor		指定的中央经线
	// 输出：
	//		pdE			转化后的E坐标
	//		pdN			转化后的N坐标
	//		pdH			转化后的H坐标
	//
	// 返回值
	//	true			转换成功
	//	false			转换失败
	//
	 *************************************************************************************************************/
	public boolean BLH2NEH(double dB, double dL, double dH, int prj, int coor,
			Parameters<Double> pdE, Parameters<Double> pdN, Parameters<Double> pdH) {
		// Longitude is packed into X and latitude into Y before the converter call; the result's X
		// and Y are then read back as E and N.
		_POINT PtBLH = new _POINT();
		PtBLH.X = dL;
		PtBLH.Y = dB;
		PtBLH.Z = dH;

		Parameters<_POINT> point_para = new Parameters<>();
		long iErr = _Nbc.coordinate_blh2neh(PtBLH, prj, coor, point_para);
		_POINT PtResult = point_para.value;
		// Same status rule as NEH2BLH: 100000 fills the outputs with H taken from the input, and
		// any other status is a failure.
		switch ((int) iErr) {
			case (int) ConstValue.API_SUCCESS:
				pdE.value = PtResult.X; // X坐标, 单位：米
				pdN.value = PtResult.Y; // Y坐标，单位：米
				pdH.value = dH;     // 高度, 单位：米
				break;

			default:
				return false;
		}

		return true;
	}

	/*************************************************************************************************************
	// 功能：计算两点之间的距离
	//
	// 参数：
	// 输入：
	//		x1			第一点的X坐标
	//		y1			第一点的Y坐标
	//		z1			第一点的Z坐标
	//		x2			第二点的X坐标
	//		y2			第二点的Y坐标
	//		z2			第二点的Z坐标
	// 返回值：
	//		两点之间的距离
	//
	 *************************************************************************************************************/	
	public double CalLength (double x1, double y1, double z1,
			                 double x2, double y2, double z2)
	{
		double dLength = Math.sqrt(Math.pow(x1-x2, 2)+ Math.pow(y1-y2, 2) + Math.pow(z1-z2, 2));
		return dLength;
	}

	/*************************************************************************************************************
	// 功能：给出点(x,y)在水平投影面上与点（x1,y1)和点（x2,y2)所在直线距离
	//
	// 参数：
	// 输入：
	//		XTop		目标的X坐标
	//		YTop		目标的Y坐标
	//		ZTop		目标的Z坐标
	//		XBottom1	直线上两点的X坐标1
	//		yBottom1	直线上两点的Y坐标1
	//		zBottom1	直线上两点的Z坐标1
	//		XBottom2	直线上两点的X坐标2
	//		YBottom2	直线上两点的Y坐标2
	//		zBottom2	直线上两点的Z坐标2
	// 输出：
	//		XFoot		垂点的X坐标
	//		YFoot		垂点的Y坐标
	//		ZFoot		垂点的Z坐标
	//		dWidth		点与直线的距离
	//
	// 返回值
	//	true			计算成功
	//	false			计算失败
	//
	 *************************************************************************************************************/	
	public boolean CalWidth (double XTop, double YTop, double ZTop,
            double XBottom1, double yBottom1, double zBottom1,
            double XBottom2, double YBottom2, double zBottom2,
            Parameters<Double> XFoot, Parameters<Double> YFoot, Parameters<Double> ZFoot, Parameters<Double> dWidth)
	{		
		try{
			// Only X and Y enter the calculation, so the line and the distance are measured in the
			// horizontal projection and all Z inputs except ZTop are ignored.
			double lengthSq =  Math.pow((XBottom2 - XBottom1), 2) +  Math.pow((YBottom2 - yBottom1), 2);							//两点间水平距离的平方
			
			// t0 is the position of the foot along the base line, from Bottom1 at 0 to Bottom2 at
			// 1. Example: base (0,0) to (4,0) with top (1,3) gives lengthSq 16 and t0 = (1*4 +
			// 3*0)/16 = 0.25, so the foot is (1,0) and the width is 3. The two base points must
			// differ horizontally; with lengthSq 0 the double division gives NaN instead of
			// throwing.
			double t0 = ((XTop-XBottom1)*(XBottom2-XBottom1)+(YTop-yBottom1)*(YBottom2-yBottom1))/lengthSq;                                     
			XFoot.value = XBottom1 + (XBottom2 - XBottom1)*t0;
			YFoot.value = yBottom1 + (YBottom2 - yBottom1)*t0;
			// The foot takes the top point's height, so it lies directly below or above the top in
			// the horizontal sense rather than on the 3D line.
			ZFoot.value = ZTop;
			
			dWidth.value = Math.sqrt(Math.pow((XTop - XFoot.value), 2) + Math.pow((YTop - YFoot.value), 2));
			
			return true;
		} catch(Exception e){
			e.printStackTrace();
			return false;
		}

	}

	/*************************************************************************************************************
	// 功能：给出点(x,y,z)与过点(x1,y1,z1)、点(x2,y2,z2)、点(x3,y3,z3)所在平面的垂直距离
	//
	// 参数：
	// 输入：
	//		XTop		目标的X坐标
	//		YTop		目标的Y坐标
	//		ZTop		目标的Z坐标
	//		XBottom1	平面上三点的X坐标1
	//		yBottom1	平面上三点的Y坐标1
	//		zBottom1	平面上三点的Z坐标1
	//		XBottom2	平面上三点的X坐标2
	//		yBottom2	平面上三点的Y坐标2
	//		zBottom2	平面上三点的Z坐标2
	//		XBottom3	平面上三点的X坐标3
	//		yBottom3	平面上三点的Y坐标3
	//		zBottom3	平面上三点的Z坐标3
	// 输出：
	//		XFoot		垂点的X坐标
	//		YFoot		垂点的Y坐标
	//		ZFoot		垂点的Z坐标
	//		dHeight		点与平面的距离
	//
	// 返回值
	//	true			计算成功
	//	false			计算失败
	//
	 *************************************************************************************************************/	
	public boolean CalHeight (double XTop, double YTop, double ZTop,
            double XBottom1, double yBottom1, double zBottom1,
            double XBottom2, double yBottom2, double zBottom2,
            double XBottom3, double yBottom3, double zBottom3,
            Parameters<Double> XFoot, Parameters<Double> YFoot, Parameters<Double> ZFoot, Parameters<Double> dHeight)
	{		
		try{			
			//平面方程系数,Ax+By+Cz+D=0;
			//A = (y2 - y1)(z3 - z1) - (z2 - z1)(y3 - y1)
			//B = (x3 - x1)(z2 - z1) - (x2 - x1)(z3 - z1)
			//C = (x2 - x1)(y3 - y1) - (x3 - x1)(y2 - y1)
			//D = -(Ax1 + By1 + Cz1)			
			double A = yBottom1 * (zBottom2 - zBottom3) + yBottom2 * (zBottom3 - zBottom1) + yBottom3 * (zBottom1 - zBottom2);
			// A, B and C expand the cross product of the two in-plane edge vectors into the plane
			// normal, and D places the plane through the three points. Example: points (0,0,0),
			// (1,0,0), (0,1,0) give A=0, B=0, C=1, D=0, the plane z=0.
			double B = zBottom1 * (XBottom2 - XBottom3) + zBottom2 * (XBottom3 - XBottom1) + zBottom3 * (XBottom1 - XBottom2);
			double C = XBottom1 * (yBottom2 - yBottom3) + XBottom2 * (yBottom3 - yBottom1) + XBottom3 * (yBottom1 - yBottom2);
			double D = -XBottom1 * (yBottom2 * zBottom3 - yBottom3 * zBottom2) - XBottom2 * (yBottom3 * zBottom1 - yBottom1 * zBottom3) - XBottom3 * (yBottom1 * zBottom2 - yBottom2 * zBottom1);
			
			// The distance uses the normalised plane equation. For the z=0 example with top
			// (2,3,5) this is |5|/1 = 5.
			if(Math.sqrt(A * A + B * B + C * C) != 0){	//已知点到平面距离
				dHeight.value = Math.abs(A * XTop + B * YTop + C * ZTop + D)/Math.sqrt(A * A + B * B + C * C);
			}	
			//垂点是所求点向已知平面做垂线垂足
			double temp = (A * XTop + B * YTop + C * ZTop + D)/(A * A + B * B + C * C);
			// temp scales the normal so that subtracting it from the top point lands on the plane.
			// In the z=0 example temp = 5, which moves (2,3,5) to the foot (2,3,0).
			XFoot.value = XTop - A * temp;
			YFoot.value = YTop - B * temp;
			ZFoot.value = ZTop - C * temp;
			return true;
		} catch(Exception e){
			e.printStackTrace();
			return false;
		}

	}
	
	/*************************************************************************************************************
	// 功能：利用前方交会，图像坐标系到地图坐标系的转换
	//
	// 参数：
	// 输入：
	//		pLVehiclePos		左车体位置
	//		pLCCDPosCali		左镜头位置
	//		pRVehiclePos		右车体位置
	//		pRCCDPosCali		右镜头位置
	//		pLPixel				目标影像坐标（左影像）
	//		pRPixel				目标影像坐标（右影像）
	//		pLCCDPara			车载左CCD标定参数
	//		pRCCDPara			车载右CCD标定参数
	//		cType				目标点的参考类型
	//		pType				目标点坐标系类型
	// 输出：
	//		pPtGauss3			目标点的Gauss3坐标
	//		pDist2Baseline		目标点到基线的距离
	//
	// 返回值
	//	true			计算成功
	//	false			计算失败
	//
	 *************************************************************************************************************/	
	public boolean ImageXYZ2MapXYZ (CCD_POS_T pLVehiclePos, CCD_POS_T pLCCDPosCali,
                                    CCD_POS_T pRVehiclePos, CCD_POS_T pRCCDPosCali, 
                                    PIXEL_POINT_T pLPixel, PIXEL_POINT_T pRPixel,
                                    CCD_PARA_T pLCCDPara, CCD_PARA_T pRCCDPara, int cType, int pType,
                                    Parameters<GAUSS3_POINT_T> pPtGauss3, Parameters<Double> pDist2Baseline)
	{		
		//计算变换参数，将车体坐标转换为成图坐标（转换为NEH坐标成图）
		Parameters<CCD_POS_T> LVehiclePos_para = new Parameters<CCD_POS_T>();
		Parameters<CCD_POS_T> RVehiclePos_para = new Parameters<CCD_POS_T>();
		// Both vehicle poses are moved into the fixed working plane frame (313/302), so the two
		// cameras and the intersected point share one frame.
		_Nbc.BLHtoNEH (pLVehiclePos, PrjType.TP_Prj3, CoorType.TP_CoorGauss, LVehiclePos_para);
		_Nbc.BLHtoNEH (pRVehiclePos, PrjType.TP_Prj3, CoorType.TP_CoorGauss, RVehiclePos_para);
		
		//计算相机的实际位置
		Parameters<CCD_POS_T> lReal_para = new Parameters<CCD_POS_T>();
		Parameters<CCD_POS_T> rReal_para = new Parameters<CCD_POS_T>();
		// The real camera pose combines the converted vehicle pose with the camera's calibration
		// offset relative to the vehicle; mode 1 is used for every camera pose in this class.
		_Nbc.CalCameraPos (LVehiclePos_para, pLCCDPosCali, lReal_para, 1);
		_Nbc.CalCameraPos (RVehiclePos_para, pRCCDPosCali,rReal_para, 1);
		
		//利用改进的前方交会，计算目标点的NEH坐标
		Parameters<GAUSS3_POINT_T> Rslt_para = new Parameters<GAUSS3_POINT_T>();
		// Intersects the two image rays to get the target in the working frame; the distance to
		// the baseline goes straight into the caller's pDist2Baseline, even when the later
		// conversion fails.
		boolean b = _Nbc.FrontIntersect(pLPixel, pRPixel, lReal_para, rReal_para, pLCCDPara, pRCCDPara, Rslt_para, pDist2Baseline);
		GAUSS3_POINT_T Rslt = Rslt_para.value;
		if (b)
		{
			_POINT ptResult = new _POINT();		
			_POINT ptCal = new _POINT();
			ptCal.X = Rslt.X;
			ptCal.Y = Rslt.Y;
			ptCal.Z = Rslt.Z;
			// cType selects the output form: 300 stops at the BLH result in the working frame, 301
			// re-projects that BLH into pType/cType, and 302 re-projects only when pType differs
			// from the working ellipsoid 313. Each conversion must return status 100000 or the
			// method returns false.
			switch (cType)
			{
				case CoorType.TP_CoorWgs84:
				{
					Parameters<_POINT> ptResult_para = new Parameters<_POINT>();
					b = _Nbc.coordinate_neh2blh(ptCal, PrjType.TP_Prj3, CoorType.TP_CoorGauss,  ptResult_para)!=ConstValue.API_SUCCESS;
					ptResult = ptResult_para.value;
					if (b)
						return false;
				}
					break;
				case CoorType.TP_CoorUTM:
				{
					Parameters<_POINT> ptResult_para = new Parameters<_POINT>();
					b  = _Nbc.coordinate_neh2blh (ptCal, PrjType.TP_Prj3, CoorType.TP_CoorGauss,  ptResult_para) != ConstValue.API_SUCCESS;
					ptResult = ptResult_para.value;
					if(b)
						return false;
					//把得到的BLH坐标，再转换为高斯3坐标
					ptCal = ptResult;
					_Nbc.GetZoneNO (ptCal.X, pType);
					b = _Nbc.coordinate_blh2neh (ptCal, pType, cType, ptResult_para) != ConstValue.API_SUCCESS;
					ptResult = ptResult_para.value;
					if (b)
						return false;
				}
					break;	
				case CoorType.TP_CoorGauss:
				{
					if (pType == PrjType.TP_Prj3)
					{
						//坐标系类型相同，不需要转换
						ptResult = ptCal;
					}
					else
					{			
						Parameters<_POINT> ptResult_para = new Parameters<_POINT>();
						b = _Nbc.coordinate_neh2blh(ptCal, PrjType.TP_Prj3, CoorType.TP_CoorGauss,  ptResult_para)!=ConstValue.API_SUCCESS;
						ptResult = ptResult_para.value;
						if (b)
							return false;				
						//把得到的BLH坐标，再转换为非高斯3坐标
						ptCal = ptResult;
						b = _Nbc.coordinate_blh2neh (ptCal, pType, cType, ptResult_para)!=ConstValue.API_SUCCESS;
						ptResult = ptResult_para.value;
						if (b)
							return false;
					}
				}
					break;
				default:
					break;
			}
			// A fresh GAUSS3_POINT_T always replaces the caller's value, so any object the holder
			// held before is not written to.
			pPtGauss3.value = new GAUSS3_POINT_T();
			pPtGauss3.value.X = ptResult.X;
			pPtGauss3.value.Y = ptResult.Y;
			pPtGauss3.value.Z = ptResult.Z;
			
			return true;			
		}
		else
		{
			return false;
		}
	}
	
	/*************************************************************************************************************
	// 功能：利用后方交会，地图坐标系到图像坐标系的转换
	//
	// 参数：
	// 输入：
	//		pVehiclePos			车体位置
	//		pCCDPosCali			镜头位置
	//		cType				目标点的参考类型
	//		pType				目标点坐标系类型
	//		pPtGauss3			目标点的Gauss3坐标
	//		pCCDPara			车载CCD标定参数
	// 输出：
	//		pPixel				目标影像坐标
	//
	// 返回值
	//	true			后方交会成功
	//	false			失败
	//
	 *************************************************************************************************************/	
	public boolean MapXYZ2ImageXYZ (CCD_POS_T pVehiclePos, CCD_POS_T pCCDPosCali, int cType, int pType,
            GAUSS3_POINT_T pPtGauss3, CCD_PARA_T pCCDPara, Parameters<PIXEL_POINT_T> pPixel_para)
	{
		_POINT objectPt = new _POINT();
		_POINT pointTBLH = new _POINT();
		_POINT pointXYZ = new _POINT();
		objectPt.X = pPtGauss3.X;
		objectPt.Y = pPtGauss3.Y;
		objectPt.Z = pPtGauss3.Z;
		
		// Input already in the working frame (302 with 313) skips conversion. Otherwise the point
		// is first brought to BLH and then projected into the 313/302 frame that the camera poses
		// use.
		if ((cType == CoorType.TP_CoorGauss) && (pType ==  PrjType.TP_Prj3))
		{
			//如果物方点已经是NEH坐标
			pointXYZ.X = pPtGauss3.X;
			pointXYZ.Y = pPtGauss3.Y;
			pointXYZ.Z = pPtGauss3.Z;
		}
		else
		{
			//把物方点的非NEH坐标转换为NEH坐标
			switch (cType)
			{
				// With cType 300 the input coordinates are treated as BLH already and passed on
				// unchanged.
				case CoorType.TP_CoorWgs84:
					pointTBLH = objectPt;
					break;
				// For 301 and 302 the input is read as a plane point in the pType/cType system and
				// turned into BLH before the projection into the working frame.
				case CoorType.TP_CoorUTM:	
				case CoorType.TP_CoorGauss:
				{
					Parameters<_POINT> pointTBLH_para = new Parameters<_POINT>();
					boolean b = _Nbc.coordinate_neh2blh (objectPt, pType, cType, pointTBLH_para) != ConstValue.API_SUCCESS;
					pointTBLH = pointTBLH_para.value;
					if (b)
						return false;
				}
					break;
				default:
					break;
			}
			Parameters<_POINT> pointXYZ_para = new Parameters<_POINT> ();
			boolean b = _Nbc.coordinate_blh2neh (pointTBLH, PrjType.TP_Prj3, CoorType.TP_CoorGauss,  pointXYZ_para) != ConstValue.API_SUCCESS;
			pointXYZ = pointXYZ_para.value;
			if (b)
				return false;
		}
		
		GAUSS3_POINT_T ptGauss3 = new GAUSS3_POINT_T();
		ptGauss3.X = pointXYZ.X;
		ptGauss3.Y = pointXYZ.Y;
		ptGauss3.Z = pointXYZ.Z;
		
		//计算车行坐标系的旋转平移参数（成图坐标系）
		Parameters<CCD_POS_T> VehiclePos_para = new Parameters<CCD_POS_T> ();
		// Same pose preparation as the forward intersection, so a point projected here and
		// intersected back uses matching camera poses.
		_Nbc.BLHtoNEH (pVehiclePos, PrjType.TP_Prj3, CoorType.TP_CoorGauss, VehiclePos_para);
		
		// 计算相机的实际位置
		Parameters<CCD_POS_T> lReal_para = new Parameters<CCD_POS_T> ();
		_Nbc.CalCameraPos (VehiclePos_para, pCCDPosCali, lReal_para, 1);
		CCD_POS_T lReal = lReal_para.value;
		
		//利用后方交会计算目标点在像平面上的二维坐标
		PIXEL_POINT_T pt = new PIXEL_POINT_T();
		Parameters<PIXEL_POINT_T> pt_para = new Parameters<PIXEL_POINT_T>();
		pt_para.value = pt;
		// Back-intersection projects the working-frame object point onto the image plane of the
		// real camera pose.
		boolean b = _Nbc.BackIntersect (ptGauss3, lReal, pCCDPara, pt_para);
		pt = pt_para.value;
		if (b)
		{
			// The pixel is written into the object already held by pPixel_para, so the caller must
			// supply a non-null PIXEL_POINT_T in it before the call.
			pPixel_para.value.X = pt.X;
			pPixel_para.value.Y = pt.Y;
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/*************************************************************************************************************
	// 功能：计算已知图像点在另一图片上的极线
	//
	// 参数：
	// 输入：
	//		pLVehiclePos		左车体位置
	//		pLCCDPosCali		左摄相机相对车体标定数据
	//		pRVehiclePos		右车体位置
	//		pRCCDPosCali		右摄相机相对车体标定数据
	//		pLCCDPara			左镜头参数
	//		pRCCDPara			右镜头参数
	//		pPixel				已知点像素坐标
	//		LorR				计算的另一图片
	//		LineBuffSize		线像素数据缓冲区大小
	// 输出：
	//		pEpipolarline		返回一组极线像素坐标
	//
	// 返回值
	//	true			成功
	//	false			失败
	//
	 *************************************************************************************************************/	
	public boolean CalTheEpipolarline (CCD_POS_T pLVehiclePos, CCD_POS_T pLCCDPosCali,
			CCD_POS_T pRVehiclePos, CCD_POS_T pRCCDPosCali,
			CCD_PARA_T pLCCDPara, CCD_PARA_T pRCCDPara, PIXEL_POINT_T pPixel, int LorR, Parameters<List<PIXEL_POINT_T>> pEpipolarline_para, long LineBuffSize)
	{
		// The output list is emptied or created first, so every false return leaves the caller
		// with an empty list rather than stale points.
		if(pEpipolarline_para.value==null){
			pEpipolarline_para.value = new ArrayList<PIXEL_POINT_T>();
		}else{
			pEpipolarline_para.value.clear();
		}
      // At least two buffer slots are needed for a line, so smaller sizes fail before any
      // conversion runs.
      if (LineBuffSize < 2)
			return false;

		Parameters<CCD_POS_T>  LVehiclePos_para = new Parameters<CCD_POS_T>();
		// Both vehicle poses go to the working frame just as in ImageXYZ2MapXYZ, keeping the
		// epipolar geometry consistent with the intersection routines.
		_Nbc.BLHtoNEH (pLVehiclePos, PrjType.TP_Prj3, CoorType.TP_CoorGauss, LVehiclePos_para);
		
		Parameters<CCD_POS_T>  RVehiclePos_para = new Parameters<CCD_POS_T>();
		_Nbc.BLHtoNEH (pRVehiclePos, PrjType.TP_Prj3, CoorType.TP_CoorGauss, RVehiclePos_para);

      Parameters<CCD_POS_T>  lReal_para = new Parameters<CCD_POS_T>();
      Parameters<CCD_POS_T>  rReal_para = new Parameters<CCD_POS_T>();
		_Nbc.CalCameraPos (LVehiclePos_para, pLCCDPosCali, lReal_para, 1);
		CCD_POS_T lReal = lReal_para.value;
		
		_Nbc.CalCameraPos (RVehiclePos_para, pRCCDPosCali,rReal_para, 1);
		CCD_POS_T rReal = rReal_para.value;
		

		// Any LorR other than 1 is folded into 2, so only the values 1 and 2 reach
		// CalEpipolarline.
		int L2R = LorR;

		if (LorR == 1) L2R = 1;
		else L2R = 2;

		Parameters<List<PIXEL_POINT_T>> LineL_para = new Parameters<List<PIXEL_POINT_T>>();
		Parameters<List<PIXEL_POINT_T>> LineR_para = new Parameters<List<PIXEL_POINT_T>>();
		// The converter fills both a left and a right line; only one of them is handed back,
		// chosen by L2R.
		boolean b = _Nbc.CalEpipolarline (lReal, rReal, pLCCDPara, pRCCDPara, pPixel, L2R, LineL_para, LineR_para, LineBuffSize);
		List<PIXEL_POINT_T> LineL = LineL_para.value;
		List<PIXEL_POINT_T> LineR = LineR_para.value;
		if(b)
		{
			
			// With L2R 1 the right line is returned, otherwise the left. The caller's holder then
			// points at the converter's list instead of the list cleared earlier.
			if (L2R == 1)  
				pEpipolarline_para.value = LineR;
			else       	 
				pEpipolarline_para.value = LineL;
		
			return true;
		}
		else 
			return false;
	}
}
