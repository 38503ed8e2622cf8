/*
 * Converts geodetic latitude, longitude and height into zoned plane north/east/height coordinates
 * and back, and wraps the dravidor helpers (camera position, forward and backward
 * intersection, epipolar lines) so that they take and return the model types. Angles pass between
 * steps in a packed degree-minute-second form (ddd.mmss). Conversion goes through instance fields:
 * SetBLHInDMS or SetPlanENHWithL0 store a point in m_dB, m_dL and m_dH, and GetPlanENHWithL0 or
 * GetBLHInDMS then read it back. That set-then-get order must hold on the same instance. Status
 * codes come back as longs, with 100000 for success.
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

/**
 * Holds one ellipsoid and the last converted point as mutable state, so each set call replaces
 * what the next get call reads.
 */
class NehBlhCvtor {

    /**
     * Semi-major axis in metres, set by SetDatumPara.
     */
    double m_da;
    /**
     * Inverse flattening (for example 298.3), used as e = 2/f - 1/f² to get the first eccentricity
     * squared.
     */
    double m_df;
    /**
     * Latitude, longitude and height of the current point; latitude and longitude are in packed
     * DMS, not decimal degrees.
     */
    double m_dB;
    double m_dL;
    double m_dH;
    /**
     * Geocentric X, Y, Z of the current point, filled only by SetBLHInDMS.
     */
    double m_dX;
    double m_dY;
    double m_dZ;

    public NehBlhCvtor()
    {
        // Datum type 0 is the default; the stored point starts at zero until a set call replaces
        // it.
        SetDatumPara(0);
        m_dB = 0.0;
        m_dL = 0.0;
        m_dH = 0.0;
        m_dX = 0.0;
        m_dY = 0.0;
        m_dZ = 0.0;
    }

    /**
     * Takes ptBLH with X as longitude and Y as latitude in decimal degrees, and writes a point
     * with Y as northing and X as zone-prefixed easting. It returns 100004 for bad coordinates,
     * 100005 for an unknown prj, 100006 for an unknown coor and 100007 for a zone out of range.
     * point_para is written only on success.
     */
    public long coordinate_blh2neh(_POINT ptBLH, int prj, int coor, Parameters<_POINT> point_para)
    {
        if (ptBLH.X < -180.0 || ptBLH.X > 180.0 || ptBLH.Y < -90.0 || ptBLH.Y > 90.0)
        {
            return ConstValue.API_ERROR_PARA_OVERFLOW;
        }

        long zoneNo;
        // GetZoneNO returns -1 for an unknown prj, but the switch below rejects that prj before
        // the zone is used.
        zoneNo = GetZoneNO(ptBLH.X, prj);

        double dPtype;
        switch (prj)
        {
            // prj 313 selects 3-degree zones, giving 1 to 120 valid zones; prj 316 selects
            // 6-degree zones, giving 1 to 60.
            case PrjType.TP_Prj3:
                dPtype = 3.0;
                if (zoneNo < 1 || zoneNo > 120)
                {
                    return ConstValue.API_ERROR_COORCVT_ZONENO_PARA;
                }
                break;
            case PrjType.TP_Prj6:
                dPtype = 6.0;
                if (zoneNo < 1 || zoneNo > 60)
                {
                    return ConstValue.API_ERROR_COORCVT_ZONENO_PARA;
                }
                break;
            default:
                return ConstValue.API_ERROR_COORCVT_PRJTYPE_PARA;
        }

        int nFlag;
        switch (coor)
        {
            // coor 301 selects the 0.9996 scaled projection in GetPlanENHWithL0; coor 302 leaves
            // it unscaled.
            case CoorType.TP_CoorUTM:
                nFlag = 1;
                break;
            case CoorType.TP_CoorGauss:
                nFlag = 0;
                break;
            default:
                return ConstValue.API_ERROR_COORCVT_COORTYPE_PARA;
        }

        // Stores the point in packed DMS with height 0, because GetPlanENHWithL0 reads its input
        // only from the fields.
        if (!SetBLHInDMS(Degree2DMS(ptBLH.Y), Degree2DMS(ptBLH.X), 0.0))
        {
            return ConstValue.API_ERROR_PARA_OVERFLOW;
        }

        // The central meridian is zone × width, for example 3-degree zone 39 → 117°, passed in
        // packed DMS as 117.0.
        double L0 = Degree2DMS(zoneNo * dPtype);
        double dN = 0.0, dE = 0.0;
        Parameters<Double> dN_para = new Parameters<>();
        Parameters<Double> dE_para = new Parameters<>();
        Parameters<Double> dH_para = new Parameters<>();

        GetPlanENHWithL0(nFlag, L0, dN_para, dE_para, dH_para);
        dN = dN_para.value;
        dE = dE_para.value;

        _POINT ptNEH = new _POINT();
        ptNEH.Y = dN;
        // Prefixes the zone into the easting: zone 39 with a local easting of 512345.6 gives
        // 39512345.6, which SetPlanENH3Zone later splits back apart.
        ptNEH.X = dE + zoneNo * 1000000.0;
        // Height passes through unchanged from the input, not from dH_para.
        ptNEH.Z = ptBLH.Z;
        point_para.value = ptNEH;
        return ConstValue.API_SUCCESS;
    }

    /**
     * The inverse of coordinate_blh2neh: ptNEH.X is the zone-prefixed easting and ptNEH.Y the
     * northing. The output has Y as latitude and X as longitude in decimal degrees, and the status
     * codes match.
     */
    public long coordinate_neh2blh(_POINT ptNEH, int prj, int coor, Parameters<_POINT> point_para)
    {
        int nFlag;
        switch (coor)
        {
            // coor 300 and 302 both mean unscaled here, while coordinate_blh2neh rejects 300.
            case CoorType.TP_CoorWgs84:
            case CoorType.TP_CoorGauss:
                nFlag = 0;
                break;
            case CoorType.TP_CoorUTM:
                nFlag = 1;
                break;
            default:
                return ConstValue.API_ERROR_COORCVT_COORTYPE_PARA;
        }

        switch (prj)
        {
            case PrjType.TP_Prj3:
                // The zone routine validates the point, strips the zone prefix from the easting
                // and stores latitude and longitude in the fields.
                if (!SetPlanENH3Zone(nFlag, ptNEH.Y, ptNEH.X, ptNEH.Z))
                {
                    return ConstValue.API_ERROR_PARA_OVERFLOW;
                }
                break;
            case PrjType.TP_Prj6:
                if (!SetPlanENH6Zone(nFlag, ptNEH.Y, ptNEH.X, ptNEH.Z))
                {
                    return ConstValue.API_ERROR_PARA_OVERFLOW;
                }
                break;
            default:
                return ConstValue.API_ERROR_COORCVT_PRJTYPE_PARA;
        }

        double B = 0.0, L = 0.0, H = 0.0;
        Parameters<Double> b_para = new Parameters<>();
        Parameters<Double> l_para = new Parameters<>();
        Parameters<Double> h_para = new Parameters<>();

        // Reads back what SetPlanENHWithL0 stored; the values are packed DMS, so they are
        // converted below.
        GetBLHInDMS(b_para, l_para, h_para);
        B = b_para.value;
        L = l_para.value;
        H = h_para.value;

        _POINT ptBLH = new _POINT();
        ptBLH.Y = DMS2Degree(B);
        ptBLH.X = DMS2Degree(L);
        ptBLH.Z = H;
        point_para.value = ptBLH;
        return ConstValue.API_SUCCESS;
    }

    /**
     * Returns 1 when the type is known and 0 otherwise, leaving the previous axis and flattening
     * in place on 0.
     */
    int SetDatumPara(int nEllipsoidType)
    {
        if (nEllipsoidType == 0)
        {
            m_da = 6378137.0;
            m_df = 298.257223563;
        }
        else if (nEllipsoidType == 1)
        {
            m_da = 6378245.0;
            m_df = 298.3;
        }
        else if (nEllipsoidType == 2)
        {
            m_da = 6378140.0;
            m_df = 298.257;
        }
        else
        {
            return 0;
        }
        return 1;
    }

    /**
     * Converts decimal degrees to packed DMS. For example, 30.5 gives temp1 = 30, temp2 = 30 and
     * temp3 = 30, so the result is 30 + 30/100 = 30.30. The sign is reapplied at the end.
     */
    public double Degree2DMS(double degree)
    {
        double dms;
        int i = SOD(degree);

        degree = Math.abs(degree);

        // The tiny bias keeps values such as 29.9999999999 from flooring one unit too low.
        double temp1 = Math.floor(degree + 0.00000000001);
        // The bias can round a value just below a whole degree up; the tiny negative rest is 0.
        double temp2 = Math.max((degree - temp1) * 60, 0.0);
        double temp3 = Math.floor(temp2 + 0.00000000001);
        double temp4 = (temp2 - temp3) * 60.0;

        // Packs minutes into the first two decimals and seconds, which may carry fractions, into
        // the following ones.
        degree = temp1 + temp3 / 100.0 +  temp4 / 10000.0;
        dms = i * degree;

        return dms;
    }

    /**
     * Returns 1, -1 or 0 by sign, so that conversions can work on the magnitude and restore the
     * sign afterward.
     */
    public int SOD(double d)
    {
        int i;
        if (d>0.0)
        {
            i=1;
        }
        else if (d<0.0)
        {
            i=-1;
        }
        else
        {
            i=0;
        }
        return i;
    }

    /**
     * Unpacks ddd.mmss into decimal degrees and then radians. For example, 30.30 gives temp = 30,
     * temp1 = 30 and temp2 = 0, so 30.5° ≈ 0.5323 rad.
     */
    public double DMS2Rad(double dms)
    {
        int i =SOD(dms);
        dms = Math.abs(dms);
        double temp = Math.floor(dms + 0.00000000001);
        // Minutes are the first two decimals, times 100 and floored with the same bias as
        // Degree2DMS.
        double temp1 = Math.floor((dms - temp)*100 + 0.00000000001);
        double temp2 = ((dms - temp)*100 - temp1)*100;
        dms = temp+temp1/60+temp2/3600;

        double rad = i*dms;
        rad = rad * (Math.PI /180.0);
        return rad;
    }

    //已知B L H，计算X Y Z
    public boolean SetBLHInDMS(double dB, double dL, double dH)
    {
        double a, f;
        double B, L, H;
        double N;
        double dBfabs =  Math.abs(dB);
        double dLfabs =  Math.abs(dL);

        // Latitude and longitude are packed DMS. A height below minus the semi-major axis is
        // rejected.
        if (dBfabs < 0 || dLfabs < 0 || dBfabs > 90 || dLfabs > 180 || dH < m_da*-1.0)
        {
            return false;
        }

        //分秒小数部分不能超过60
        if ((dBfabs - (int)(dBfabs + 0.00000000001))*100 > 60 || (dLfabs - (int)(dLfabs + 0.00000000001))*100 > 60)
        {
            // Rejects a minute field above 60, for example 30.75, which would read as 75 minutes.
            return false;
        }
        // Shifts two places to check the seconds field the same way, for example 30.3075 gives 75
        // seconds.
        if ((dBfabs*100 - (int)(dBfabs*100 + 0.00000000001))*100 > 60 || (dLfabs*100 - (int)(dLfabs*100 + 0.00000000001))*100 > 60)
        {
            return false;
        }

        // The fields are overwritten only after every check passes, so a rejected call leaves the
        // previous point.
        m_dB = dB;
        m_dL = dL;
        m_dH = dH;

        a = m_da;
        f = m_df;
        B = m_dB;
        L = m_dL;
        H = m_dH;

        //将度分秒转换成弧度
        B = DMS2Rad(B);
        L = DMS2Rad(L);

        // e is the first eccentricity squared, worked out from the inverse flattening f.
        double e =2.0/f-1.0/f/f;

        //求出地心直角坐标系下的坐标
        double cosb = Math.cos(B);
        double sinb = Math.sin(B);
        double sinl = Math.sin(L);
        double cosl = Math.cos(L);
        // N is the prime vertical radius of curvature; the products below give geocentric
        // coordinates, with (1-e) shortening the Z axis.
        N = a / Math.sqrt(1-e*sinb*sinb);
        m_dX = (N+H)*cosb*cosl;
        m_dY = (N+H)*cosb*sinl;
        m_dZ = (N*(1-e)+H)*sinb;

        return true;
    }

    /**
     * Returns a zone number with the central meridian at zone × width, or -1 for an out-of-range
     * longitude or an unknown prj.
     */
    public long GetZoneNO(double dLongitude, int prj)
    {
        if (dLongitude < -180.0 || dLongitude > 180.0)
        {
            return -1;
        }
        // Negative longitudes are moved into 0 to 360 before dividing.
        if (dLongitude < 0)
        {
            dLongitude += 360.0;
        }

        long zoneNo;
        double dPhase =-1.0;

        switch (prj)
        {
            case PrjType.TP_Prj3:
                dPhase =3.0;
                // Rounds to the nearest multiple of the width: 116.4/3 + 0.5 = 39.3 gives zone 39
                // (117°), and for 6-degree zones 116.4/6 + 0.5 = 19.9 gives zone 19 (114°).
                zoneNo =(long) (dLongitude/dPhase+0.5);
                break;
            case PrjType.TP_Prj6:
                dPhase =6.0;
                zoneNo =(long) (dLongitude/dPhase+0.5);
                break;
            default:
                return -1;
        }
        // Longitudes just east of 0 round to zone 0, which is the last zone, centred on 360.
        if (zoneNo == 0)
        {
            zoneNo = (long) (360.0/dPhase);
        }
        return zoneNo;
    }

    /**
     * Projects the stored point onto the plane about the given central meridian (packed DMS). It
     * returns the northing, and the easting with a 500000 offset. It reads m_dB, m_dL and m_dH, so
     * SetBLHInDMS must run first. It always returns true.
     */
    public boolean GetPlanENHWithL0(int nFlag, double dL0dms, Parameters<Double> dN_para, Parameters<Double> dE_para, Parameters<Double> dH_para)
    {
        //可自行设定非整数的中央子午线

        double a, f, B, L, H;
        double L0;
        double l,e12,e1;
        double can1,can2,can3,can4,can5,can6;

        a = m_da;
        f = m_df;
        B = m_dB;
        L = m_dL;
        H = m_dH;
        L0 = dL0dms;

        //将度分秒转换成弧度
        B = DMS2Rad(B);
        L = DMS2Rad(L);
        L0 = DMS2Rad(L0);
        // l is the longitude difference from the central meridian in radians, and the series below
        // are powers of it.
        l = L-L0;
        // The zone of a western longitude, or of one just east of 0, is centred a full turn
        // higher, so l is brought back within a half turn.
        if (l < -Math.PI)
        {
            l += 2.0*Math.PI;
        }


        // e12 is the second eccentricity squared, e/(1-e).
        double e =2.0/f-1.0/f/f;
        e12 =e/(1-e);
        e1 =1-e;

        double dsin, dcos;
        dsin = Math.sin( B );
        dcos = Math.cos( B );

        double l2 = l*l;

        //计算N1
        double N = a/Math.sqrt(1-e* Math.pow(dsin, 2));
        double dcos2 = Math.pow(dcos, 2);

        //子午线弧长级数系数
        double A1 = 1.0 + 0.75*e + 0.703125*Math.pow(e, 2) + 0.68359375*Math.pow(e, 3)
                + 0.67291259765625*Math.pow(e, 4) + 0.6661834716796875*Math.pow(e, 5)
                + 0.6615571975708008*Math.pow(e, 6) + 0.65818190574646*Math.pow(e, 7);
        //计算B1
        double B1 = 0.75*e + 0.703125*Math.pow(e, 2) + 0.68359375*Math.pow(e, 3)
                + 0.67291259765625*Math.pow(e, 4) + 0.6661834716796875*Math.pow(e, 5)
                + 0.6615571975708008*Math.pow(e, 6) + 0.65818190574646*Math.pow(e, 7);
        //计算C1
        double C1 = 0.46875*Math.pow(e, 2) + 0.4557291666666667*Math.pow(e, 3)
                + 0.4486083984375*Math.pow(e, 4) + 0.444122314453125*Math.pow(e, 5)
                + 0.4410381317138672*Math.pow(e, 6) + 0.43878793716430664*Math.pow(e, 7);
        //计算D1
        double D1 = 0.3645833333333333*Math.pow(e, 3) + 0.35888671875*Math.pow(e, 4)
                + 0.3552978515625*Math.pow(e, 5) + 0.35283050537109373*Math.pow(e, 6)
                + 0.3510303497314453*Math.pow(e, 7);
        //计算E1
        double E1 = 0.3076171875*Math.pow(e, 4) + 0.304541015625*Math.pow(e, 5)
                + 0.3024261474609375*Math.pow(e, 6) + 0.3008831569126674*Math.pow(e, 7);
        //计算F1
        double F1 = 0.270703125*Math.pow(e, 5) + 0.2688232421875*Math.pow(e, 6)
                + 0.26745169503348215*Math.pow(e, 7);

        // can1·B is the main term of the meridian arc, and can2 to can6 weight the sin² to sin⁸
        // corrections folded into a0.
        can1 =A1*a*e1;
        can2 =-B1*a*e1;
        can3 =-C1*a*e1;
        can4 =-D1*a*e1;
        can5 =-E1*a*e1;
        can6 =-F1*a*e1;

        double X0;
        double x84,y84;
        double a0;
        double a4,a6;
        double a3,a5;
        // X0 + a0·sinB·cosB gives the meridian arc length from the equator to latitude B.
        X0 = can1 * B;

        // a0 is negative, reducing the arc below the linear term.
        a0 = can2 + can3 * Math.pow(dsin, 2) + can4 * Math.pow(dsin, 4)
                + can5 * Math.pow(dsin, 6) + can6 * Math.pow(dsin, 8);

        double a41,a42,a43,a4c;
        a41 = 0.25;
        a42 = 0.375*e12;
        a43 = 1.0/6.0*Math.pow(e12, 2);
        a4c = -1.0/24.0;

        a4 = (a41+(a42+a43*dcos2)*dcos2)*dcos2+a4c;


        double a61,a62,a6c;
        a61 = -1.0/12.0;
        a62 = 1.0/6.0;
        a6c = 1.0/720.0;
        a6 = (a61+a62*dcos2)*dcos2+a6c;

        // The northing adds the terms in l² (1/2, a4, a6) times N·sinB·cosB to the meridian arc;
        // at l = 0 it reduces to the arc length.
        x84 = X0+(a0+(0.5+(a4+a6*l2)*l2)*l2*N)*dsin*dcos;

        double a31,a32,a3c;
        a31 = 1.0/3.0;
        a32 = 1.0/6.0*e12;
        a3c = -1.0/6.0;
        a3 = (a31+a32*dcos2)*dcos2+a3c;

        double a51,a52,a53,a5c;

        a51 = -1.0/6.0;
        a52 = 0.2-0.48333333333333334*e12;
        a53 = 0.6*e12;
        a5c = 1.0/120.0;
        a5 = (a51+(a52+a53*dcos2)*dcos2)*dcos2+a5c;
        // The easting is odd in l and centred at 500000, so a point on the central meridian gets
        // exactly 500000.
        y84 = (1.0+(a3+a5*l2)*l2)*l*N*dcos+500000.0;

        // nFlag 1 scales the northing and the offset-free easting by 0.9996 while keeping the
        // 500000 offset fixed.
        if (nFlag ==1)
        {
            x84 = x84 * 0.9996;
            y84 = 0.9996*(y84-500000.0)+500000.0;
        }

        // Height is copied straight from m_dH; the projection does not change it.
        dN_para.value =x84;
        dE_para.value =y84;
        dH_para.value =H;

        return true;
    }

    /**
     * Takes a northing and a zone-prefixed easting for 3-degree zones. It rejects a negative
     * easting, a northing above 9997964.943021, a height below -a, or both coordinates zero.
     */
    public boolean SetPlanENH3Zone(int nFlag, double dN, double dE, double dH)
    {
        double dx, dy;
        dx =dN;
        dy =dE;

        //进行投影坐标范围判断
        if (dy < 0 || dx >9997964.943021 || dH < m_da*-1.0)
        {
            return false;
        }

        if (dx == 0 && dy == 0)
        {
            return false;
        }

        //计算带号
        double ZoneNumber = Math.floor(dy / 1000000);
        // The local easting must be at least 333068.35701186 after removing the zone prefix, for
        // example 39512345.6 gives a remainder of 512345.6, which passes.
        if (dy - ZoneNumber*1000000 < 333068.35701186)  //保证 (dy-带号*1000000)的值大于等于 333068.35701186
        {
            return false;
        }

        //计算L0
        double L0 =  ZoneNumber * 3.0;
        // The central meridian is zone × 3, converted to packed DMS as SetPlanENHWithL0 expects.
        L0 = Degree2DMS(L0);

        //计算dy
        dy = dy -  ZoneNumber*1000000.0;

        //计算B,L
        SetPlanENHWithL0(nFlag, L0, dx, dy, dH );
        // Returns true once the zone checks pass, whatever SetPlanENHWithL0 reports.
        return true;
    }

    /**
     * Same as SetPlanENH3Zone but with 6-degree zones and a lower bound of 166534.17850593 on the
     * local easting.
     */
    public boolean SetPlanENH6Zone(int nFlag, double dN, double dE, double dH)
    {
        double dx, dy;
        dx =dN;
        dy =dE;

        //进行投影坐标范围判断
        if (dy < 0 || dx >9997964.943021 || dH < m_da*-1.0)
        {
            return false;
        }

        if (dx == 0 && dy == 0)
        {
            return false;
        }

        //计算带号
        double ZoneNumber = Math.floor(dy / 1000000);
        // The remainder check is the same as in the 3-degree case but uses the 6-degree bound.
        if (dy - ZoneNumber*1000000 < 166534.17850593)  //保证 (dy-带号*1000000)的值大于等于 166534.17850593
        {
            return false;
        }

        //计算L0
        double L0 = ZoneNumber * 6.0;
        // For example, zone 19 gives a central meridian of 114°, stored as 114.0.
        L0 = Degree2DMS(L0);

        //计算dy
        dy = dy -  ZoneNumber*1000000.0;

        //计算B,L
        SetPlanENHWithL0(nFlag, L0, dx, dy, dH );
        // Returns true once the zone checks pass, whatever SetPlanENHWithL0 reports.
        return true;
    }

    /**
     * Returns the stored values in packed DMS, exactly as the last set call left them.
     */
    boolean GetBLHInDMS(Parameters<Double> db_para, Parameters<Double> dl_para, Parameters<Double> dh_para)
    {
        db_para.value =m_dB;
        dl_para.value =m_dL;
        dh_para.value =m_dH;
        return true;
    }

    /**
     * Same unpacking as DMS2Rad but stops at decimal degrees: 30.30 gives 30.5.
     */
    public double DMS2Degree(double dms)
    {
        double degree;
        int i =SOD(dms);

        dms = Math.abs(dms);
        double temp = Math.floor(dms + 0.00000000001);
        double temp1 = Math.floor((dms - temp)*100 + 0.00000000001);
        double temp2 = ((dms - temp)*100 - temp1)*100;
        dms = temp+temp1/60+temp2/3600;

        degree =i* dms;
        return degree;
    }

    /**
     * Inverts GetPlanENHWithL0: it solves the footpoint latitude from the northing by iteration,
     * then applies series in z to get latitude and longitude. The result is stored in packed DMS
     * in m_dB and m_dL.
     */
    public boolean SetPlanENHWithL0(int nFlag, double dL0dms, double dN, double dE, double dH)
    {
        double dx, dy;
        dx = dN;
        dy = dE;

        //x,y值的判断
        if (dy < 0 || dx > 9997964.943021 || dH < m_da * -1.0) {
            return false;
        }
        if (dx == 0 && dy == 0)
        {
            return false;
        }
        double a, f;
        double x = 0.0, y = 0.0;
        double B, b, Bf;
        double e12, e1;
        double z;
        double can1, can2, can3, can4, can5, can6,xishu1, xishu2;

        a = m_da;
        f = m_df;

        // Undoes the 0.9996 scale and the 500000 offset. Any nFlag other than 0 or 1 leaves x and
        // y at zero.
        if (nFlag == 1)
        {
            x = dx / 0.9996;
            y = (dy - 500000.0)/0.9996;
        }
        else if (nFlag == 0)
        {
            x = dx;
            y = dy - 500000.0;
        }

        // e, e12 and e1 are derived as in GetPlanENHWithL0, so the two directions share one
        // ellipsoid.
        double e =2.0/f-1.0/f/f;
        e12 =e/(1-e);
        e1 =1-e;

        double A1 = 1.0 + 0.75*e + 0.703125*Math.pow(e, 2) + 0.68359375*Math.pow(e, 3)
                + 0.67291259765625*Math.pow(e, 4) + 0.6661834716796875*Math.pow(e, 5)
                + 0.6615571975708008*Math.pow(e, 6) + 0.65818190574646*Math.pow(e, 7);

        // xishu1 is the linear coefficient of the meridian arc, and x/xishu1 gives the first
        // latitude estimate.
        can1 =A1*a*e1;
        xishu1 =can1;

        //利用公式求解B
        Bf =0.0;
        // Starts from the linear guess; each pass solves x = xishu1·b + a0·sin·cos for b.
        b =x/xishu1;
        int nLoop =0;
        double dsin, dcos;
        // Bf holds the previous estimate; the exit test compares it with the new b.
        while (true)
        {
            nLoop++;

            dsin = Math.sin( b );
            dcos = Math.cos( b );

            double B1 = 0.75*e + 0.703125*Math.pow(e, 2) + 0.68359375*Math.pow(e, 3)
                    + 0.67291259765625*Math.pow(e, 4) + 0.6661834716796875*Math.pow(e, 5)
                    + 0.6615571975708008*Math.pow(e, 6) + 0.65818190574646*Math.pow(e, 7);
            double C1 = 0.46875*Math.pow(e, 2) + 0.4557291666666667*Math.pow(e, 3)
                    + 0.4486083984375*Math.pow(e, 4) + 0.444122314453125*Math.pow(e, 5)
                    + 0.4410381317138672*Math.pow(e, 6) + 0.43878793716430664*Math.pow(e, 7);
            double D1 = 0.3645833333333333*Math.pow(e, 3) + 0.35888671875*Math.pow(e, 4)
                    + 0.3552978515625*Math.pow(e, 5) + 0.35283050537109373*Math.pow(e, 6)
                    + 0.3510303497314453*Math.pow(e, 7);
            double E1 = 0.3076171875*Math.pow(e, 4) + 0.304541015625*Math.pow(e, 5)
                    + 0.3024261474609375*Math.pow(e, 6) + 0.3008831569126674*Math.pow(e, 7);
            double F1 = 0.270703125*Math.pow(e, 5) + 0.2688232421875*Math.pow(e, 6)
                    + 0.26745169503348215*Math.pow(e, 7);

            can2 = -B1 * a * e1;
            can3 = -C1 * a * e1;
            can4 = -D1 * a * e1;
            can5 = -E1 * a * e1;
            can6 = -F1 * a * e1;

            //计算 a0
            double a0 = can2 + can3 * Math.pow(dsin, 2)+ can4 * Math.pow(dsin, 4)+
                    can5 * Math.pow(dsin, 6)+ can6 * Math.pow(dsin, 8);
            // The correction term is evaluated at the previous estimate, so the latitude is
            // refined by fixed-point iteration.
            xishu2 = a0*dsin*dcos;

            //利用公式求解B
            b = (x - xishu2) / xishu1;

            //迭代收敛或超过100次时结束
            if (Math.abs(Bf - b) < 1e-30 || nLoop > 100)
            {
                // A 1e-30 tolerance ends the loop only when b repeats almost exactly, so the cap
                // of more than 100 passes is what bounds the loop.
                break;
            }
            // On exit Bf keeps the value from before the last update, and that is what the
            // footpoint uses.
            Bf = b;
        }

        // The trigonometric terms and N below are taken at the footpoint latitude Bf, not at B.
        dsin = Math.sin( Bf );
        dcos = Math.cos( Bf );

        //计算N1
        double N = a/Math.sqrt(1-e* Math.pow(dsin, 2));

        //利用公式求解L
        z = y/(N*dcos);

        double L;
        double b2,b4,b6,b3,b5;

        // b2, b4 and b6 form the even series in z that lowers Bf to B; b3 and b5 form the odd
        // series for the longitude difference.
        b2 = (1.0+e12*dcos*dcos)*dsin*dcos/2.0;
        b4 = (3.0+(2.0-9.0*e12)*dcos*dcos+10.0*e12*dcos*dcos*dcos*dcos)/12.0;
        b6 = (45.0 - 16.0 * dcos*dcos*dcos*dcos) / 360.0;
        b3 = (2.0-dcos*dcos+e12*dcos*dcos*dcos*dcos)/6.0;
        b5 = 0.2 - (1.0/6.0 -(1+8*e12)*dcos*dcos/120.0+1*e12*dcos*dcos*dcos*dcos/60.0)*dcos*dcos;

        // z = y/(N·cosBf) is the easting scaled to radians. At y = 0 both series vanish, so B = Bf
        // and L = L0.
        B = Bf-(1-(b4-b6*z*z)*z*z)*z*z*b2;
        L = (1-(b3-b5*z*z)*z*z)*z;

        // Adds the central meridian back to the longitude difference.
        L = L+DMS2Rad(dL0dms);
        // Zones centred beyond 180 degrees give western longitudes, which are returned as negative.
        if (L > Math.PI)
        {
            L -= 2.0*Math.PI;
        }

        //将弧度转换成度分秒
        B = Rad2DMS(B);
        // Both results are stored in packed DMS, matching what SetBLHInDMS stores.
        L = Rad2DMS(L);
        m_dB = B;
        m_dL = L;
        m_dH = dH;
        return true;
    }

    /**
     * Converts radians to packed DMS, for example 0.5323 rad ≈ 30.5° gives 30.30.
     */
    public double Rad2DMS(double rad)
    {
        double dms;
        int i;
        i = SOD(rad);

        rad = Math.abs(rad);

        // Magnitudes beyond a full turn are wrapped into [0, 2π) before conversion; the sign is
        // applied afterward.
        if (rad > 2.0*Math.PI)
        {
            rad -= Math.floor(rad/(2.0*Math.PI)) * 2.0 * Math.PI;
        }
        rad = rad * (180.0/Math.PI);

        double degree = Math.abs(rad);
        double temp1 = Math.floor(degree + 0.00000000001);
        // The bias can round a value just below a whole degree up; the tiny negative rest is 0.
        double temp2 = Math.max((degree - temp1) * 60, 0.0);
        double temp3 = Math.floor(temp2 + 0.00000000001);
        double temp4 = (temp2 - temp3) * 60.0;

        // Packs the result the same way as Degree2DMS.
        degree = temp1 + temp3 / 100.0 +  temp4 / 10000.0;
        dms = i * degree;

        return dms;
    }

    /**
     * Decimal-degree wrapper that takes latitude and longitude separately and returns the east,
     * north and height through pdE, pdN and pdH.
     */
    public boolean BLHtoNEH(double dB, double dL, double dH, int prj, int coor, Parameters<Double> pdE, Parameters<Double> pdN, Parameters<Double> pdH)
    {
        _POINT PtBLH = new _POINT();
        PtBLH.Y = dB;
        PtBLH.X = dL;
        PtBLH.Z = dH;
        Parameters<_POINT> point_para = new Parameters<>();

        // PtResult stays null unless the status is 100000.
        long iErr = coordinate_blh2neh(PtBLH,prj, coor, point_para);
        _POINT PtResult = point_para.value;
        // Fills the outputs only on 100000; every other code returns false without touching the
        // outputs.
        switch((int)iErr)
        {
            case (int) ConstValue.API_SUCCESS:
                pdE.value = PtResult.X;
                pdN.value = PtResult.Y;
                pdH.value = dH;
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * The reverse wrapper returns latitude in pdB and longitude in pdL; the outputs are filled
     * only on success.
     */
    public boolean NEHtoBLH(double dE, double dN, double dH, int prj, int coor, Parameters<Double> pdB, Parameters<Double> pdL, Parameters<Double> pdH)
    {
        _POINT PtNEH = new _POINT();
        PtNEH.X = dE;
        PtNEH.Y = dN;
        PtNEH.Z = dH;
        Parameters<_POINT> point_para = new Parameters<>();

        long iErr = coordinate_neh2blh(PtNEH,prj, coor, point_para);
        _POINT PtResult = point_para.value;
        // Fills the outputs only on 100000; every other code returns false with the outputs left
        // untouched.
        switch((int)iErr)
        {
            case (int) ConstValue.API_SUCCESS:
                pdB.value = PtResult.Y;
                pdL.value = PtResult.X;
                pdH.value = dH;
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * pos.X is longitude and pos.Y is latitude; the attitude angles are copied to the new plane
     * position.
     */
    public void BLHtoNEH(CCD_POS_T pos, int prj, int coor, Parameters<CCD_POS_T> pos_para)
    {
        double L = pos.X;
        double B = pos.Y;
        double H = pos.Z;

        double N = 0.0;
        double E = 0.0;
        double Z = 0.0;
        Parameters<Double> E_para = new Parameters<>();
        Parameters<Double> N_para = new Parameters<>();
        Parameters<Double> Z_para = new Parameters<>();

        boolean b = BLHtoNEH(B, L, H, prj, coor, E_para, N_para, Z_para);
        // On failure pos_para is left as it was.
        if (b)
        {
            E = E_para.value;
            N = N_para.value;
            Z = Z_para.value;

            CCD_POS_T rt = new CCD_POS_T();

            rt.X = E;
            rt.Y = N;
            rt.Z = Z;
            // Pitch, roll and yaw pass through unchanged, because only the position is
            // reprojected.
            rt.Pitch = pos.Pitch;
            rt.Roll = pos.Roll;
            rt.Yaw = pos.Yaw;
            pos_para.value = rt;
        }
    }

    /**
     * Wraps the single calibration record in a list for ParaProcessor, and returns the first
     * computed position in pcc_para when the calculation succeeds.
     */
    public boolean CalCameraPos(Parameters<CCD_POS_T> pve_para, CCD_POS_T pCCDPosCali, Parameters<CCD_POS_T> pcc_para, int nCCDCount)
    {
        List<CCD_POS_T> vecCali = new ArrayList<>();
        vecCali.add(pCCDPosCali);
        ParaProcessor para = new ParaProcessor();

        Parameters<List<CCD_POS_T>> lst_para = new Parameters<>();
        // The vehicle position is read from pve_para.value, so it must be set before the call.
        boolean b = para.calc_camera_pos(pve_para.value, vecCali, lst_para);
        List<CCD_POS_T> vecReal = lst_para.value;
        if (b)
        {
            // Reads index 0 because exactly one calibration record was passed in.
            pcc_para.value= vecReal.get(0);
            return true;
        }
        else
        {
            return false;
        }
    }


    /**
     * Intersects two pixel observations from the left and right cameras and returns a ground point
     * with X and Y swapped back. The distance reported by FrontIntersect is returned in dist_para.
     */
    public boolean FrontIntersect(PIXEL_POINT_T pLPixel, PIXEL_POINT_T pRPixel,
                                  Parameters<CCD_POS_T> pl_para, Parameters<CCD_POS_T> pr_para,
                                               CCD_PARA_T pLCCDPara, CCD_PARA_T pRCCDPara,
                                               Parameters<GAUSS3_POINT_T> pp_para, Parameters<Double> dist_para)
    {
        _POINT dpL = new _POINT();
        dpL.X = pLPixel.X;
        dpL.Y = pLPixel.Y;
        _POINT dpR = new _POINT();
        dpR.X = pRPixel.X;
        dpR.Y = pRPixel.Y;

        CCD_POS_T posL =pl_para.value;
        CCD_POS_T posR =pr_para.value;

        FrontIntersect Fi = new FrontIntersect();

        // On failure pp_para and dist_para are left unset.
        if (Fi.run_frontinter(dpL, dpR, posL, posR, pLCCDPara, pRCCDPara))
        {
            dist_para.value = Fi.get_dist();
            _POINT ptRst = Fi.get_point_result();

            pp_para.value = new GAUSS3_POINT_T();
            pp_para.value.X = ptRst.X;
            pp_para.value.Y = ptRst.Y;
            pp_para.value.Z = ptRst.Z;
            return true;
        }

        return false;
    }


    /**
     * Projects a ground point into one camera's image and writes the pixel coordinates into the
     * existing pix_para.value, which must already be non-null.
     */
    public boolean BackIntersect(GAUSS3_POINT_T pPtGauss3, CCD_POS_T pCCDPos, CCD_PARA_T pCCDPara,
                                 Parameters<PIXEL_POINT_T> pix_para)
    {
        _POINT pointT = new _POINT();
        pointT.X = pPtGauss3.X;
        pointT.Y = pPtGauss3.Y;
        pointT.Z = pPtGauss3.Z;

        BackIntersect pBack = new BackIntersect();
        Parameters<_POINT> point_para = new Parameters<>();
        // No X/Y swap is applied here, unlike FrontIntersect.
        boolean b = pBack.calc_img_coord(pointT, pCCDPara, pCCDPos, point_para);
        _POINT pointS = point_para.value;

        if (b)
        {
            // Only X and Y are copied; other fields of the caller's pixel object keep their
            // values.
            pix_para.value.X = pointS.X;
            pix_para.value.Y = pointS.Y;
            return true;
        }
        return false;

    }


    /**
     * Computes epipolar lines for a pixel seen in one image of a stereo pair, with LorR passed
     * straight to EpipolarLine. The output lists are created or emptied first.
     */
    public boolean CalEpipolarline(CCD_POS_T pLCCDPos, CCD_POS_T pRCCDPos, CCD_PARA_T pLCCDPara,
                                   CCD_PARA_T pRCCDPara, PIXEL_POINT_T pPixel,
                                   int LorR, Parameters<List<PIXEL_POINT_T>> pl_para,
                                   Parameters<List<PIXEL_POINT_T>> pr_para, long LineBuffSize)
    {
        // The lists are reset before any check, so a false return always leaves them empty.
        if (pl_para.value == null)
        {
            pl_para.value = new ArrayList<PIXEL_POINT_T>();
        }
        else
        {
            pl_para.value.clear();
        }

        if (pr_para.value == null)
        {
            pr_para.value = new ArrayList<PIXEL_POINT_T>();
        }
        else
        {
            pr_para.value.clear();
        }

        // Returns false when LineBuffSize is below 2, after the outputs are emptied.
        if (LineBuffSize < 2)
        {
            return false;
        }

        _POINT dpS = new _POINT();
        dpS.X = pPixel.X;
        dpS.Y = pPixel.Y;

        PIXEL_POINT_T pPixPoint;

        //调用EpipolarLine函数
        EpipolarLine El = new EpipolarLine();
        if (El.calc_epipoline( pLCCDPos, pRCCDPos, pLCCDPara, pRCCDPara, dpS, LorR))
        {
            List<_POINT> lLine = El.get_left_pixelline();

            pPixPoint = new PIXEL_POINT_T();
            pPixPoint.X = lLine.get(0).X;
            pPixPoint.Y = lLine.get(0).Y;
            pl_para.value.add(pPixPoint);

            pPixPoint = new PIXEL_POINT_T();
            pPixPoint.X = lLine.get(1).X;
            pPixPoint.Y = lLine.get(1).Y;
            pl_para.value.add(pPixPoint);

            List<_POINT> rLine = El.get_right_pixelline();

            pPixPoint = new PIXEL_POINT_T();
            pPixPoint.X = rLine.get(0).X;
            pPixPoint.Y = rLine.get(0).Y;
            pr_para.value.add(pPixPoint);

            pPixPoint = new PIXEL_POINT_T();
            pPixPoint.X = rLine.get(1).X;
            pPixPoint.Y = rLine.get(1).Y;
            pr_para.value.add(pPixPoint);
        }

        else
        {
            // A failed epipolar calculation returns false with both lists empty.
            return false;
        }

        return true;
    }


}
