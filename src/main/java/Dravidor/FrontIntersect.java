/*
 * Reconstructs one 3D object point from a pair of matching pixel positions taken by two cameras,
 * and measures how far that point lies from the line joining the two camera centres.
 * run_frontinter copies all inputs into fields through initialize, which swaps X and Y of both
 * camera positions. front_intersect then removes lens distortion from each pixel with init_coor,
 * turns it into an image-space ray and rotates it into object space. intersect_point meets the two
 * rays.
 * Callers read get_point_result, which swaps X and Y back, and get_dist only after run_frontinter
 * returns true.
 */
package Dravidor;

import model.CCD_PARA_T;
import model.CCD_POS_T;
import model._POINT;

public class FrontIntersect {

    _POINT m_dpT;	// intersected object point
    /**
     * Measured in the X-Y plane only; it is signed when the baseline is parallel to an axis and
     * non-negative otherwise.
     */
    double m_dDist2Baseline; // distance of the object point to the baseline
    /**
     * Hold pixel positions only between initialize and init_coor, which overwrites them in place
     * with image-space ray vectors.
     */
    _POINT m_dpR, m_dpL;
    CCD_PARA_T m_paraR, m_paraL;
    CCD_POS_T m_posL, m_posR;

    public FrontIntersect() {
        m_dpT = new _POINT();
        m_dDist2Baseline = 0.0;
        m_dpR = new _POINT();
        m_dpL = new _POINT();
        m_paraR = new CCD_PARA_T();
        m_paraL = new CCD_PARA_T();
        m_posL = new CCD_POS_T();
        m_posR = new CCD_POS_T();
    }

    public boolean run_frontinter(_POINT dpL, _POINT dpR,
                                  CCD_POS_T posL, CCD_POS_T posR,
                                  CCD_PARA_T paraL, CCD_PARA_T paraR
    )	{
        try
        {
            initialize(dpL, dpR, posL, posR, paraL, paraR);
            front_intersect();
            return true;
        }
        catch (Exception e)	{
            return false;
        }
    }
    public _POINT get_point_result()	{
        // swap X and Y of the result back
        double temp = 0;
        // Swaps the stored point itself and returns that same object, not a copy.
        temp = m_dpT.X;
        m_dpT.X = m_dpT.Y;
        m_dpT.Y = temp;
        return m_dpT;

    }

    public double get_dist()	{
        // Set by the last front_intersect; 0.0 until a run has happened.
        return m_dDist2Baseline;
    }

    // distance from dp to the line through dpA and dpB in the X-Y plane
    double dist_of_point_and_line(_POINT dp, _POINT dpA, _POINT dpB)	{
        double dDist;
        // No positive difference is below Double.MIN_VALUE, so each test passes only when the two
        // coordinates are exactly equal.
        if (Math.abs(dpA.X - dpB.X) < Double.MIN_VALUE)	// line parallel to the Y axis
            dDist = dp.X - dpA.X;
        else if (Math.abs(dpA.Y - dpB.Y) < Double.MIN_VALUE)	// line parallel to the X axis
            dDist = dp.Y - dpA.Y;
        else
        {
            // foot of the perpendicular from dp
            double dA = (dpA.Y - dpB.Y) / (dpA.X - dpB.X);
            // Example: A=(0,0), B=(2,2), dp=(2,0) gives dA=1, dB=0, dC=-1, dD=2, foot (1,1) and
            // distance sqrt(2), about 1.414.
            double dB = dpA.Y - dA * dpA.X;
            _POINT dpI = new _POINT();
            double dC = -1 / dA;
            double dD = dp.Y - dC * dp.X;
            dpI.X = (dD - dB) / (dA - dC);
            dpI.Y = dC * dpI.X + dD;
            double dX = dpI.X - dp.X, dY = dpI.Y - dp.Y;
            dDist = Math.sqrt(dX * dX + dY * dY);
        }
        return dDist;
    }

    void front_intersect()	{
        // Each array holds a 3x3 matrix row by row, so element (r,c) sits at index 3*r+c.
        double dAL[] = new double[9], dAR[] = new double[9];
        _POINT dpPL = new _POINT(), dpPR = new _POINT();
        _POINT dpSL = new _POINT(), dpSR = new _POINT();
        // projection centres
        dpSL.X = m_posL.X;
        dpSL.Y = m_posL.Y;
        dpSL.Z = m_posL.Z;
        dpSR.X = m_posR.X;
        dpSR.Y = m_posR.Y;
        dpSR.Z = m_posR.Z;

        // rotation matrices
        rotate_matrix(dAL, m_posL);
        rotate_matrix(dAR, m_posR);

        // correct the image points and convert them to image-space coordinates
        init_coor(m_dpL, m_paraL);
        init_coor(m_dpR, m_paraR);

        // rotate the left image ray into object space
        dpPL.X = dAL[0] * m_dpL.X + dAL[1] * m_dpL.Y + dAL[2] * m_dpL.Z;
        dpPL.Y = dAL[3] * m_dpL.X + dAL[4] * m_dpL.Y + dAL[5] * m_dpL.Z;
        dpPL.Z = dAL[6] * m_dpL.X + dAL[7] * m_dpL.Y + dAL[8] * m_dpL.Z;

        // rotate the right image ray into object space
        dpPR.X = dAR[0] * m_dpR.X + dAR[1] * m_dpR.Y + dAR[2] * m_dpR.Z;
        dpPR.Y = dAR[3] * m_dpR.X + dAR[4] * m_dpR.Y + dAR[5] * m_dpR.Z;
        dpPR.Z = dAR[6] * m_dpR.X + dAR[7] * m_dpR.Y + dAR[8] * m_dpR.Z;


        // Each ray starts at its projection centre and runs along its rotated image vector.
        m_dpT = intersect_point(dpSL, dpPL, dpSR, dpPR);

        m_dDist2Baseline = dist_of_point_and_line(m_dpT, dpSL, dpSR);

    }

    // rotation matrix from yaw, pitch and roll
    void rotate_matrix(double[] pdRotateMatrix, CCD_POS_T para)	{
        // Angles go straight into Math.cos and Math.sin, so they are radians; with yaw, pitch and
        // roll all zero the matrix is the identity.
        new ParaProcessor().rotate_matrix(pdRotateMatrix, para.Yaw, para.Pitch, para.Roll);
    }
    void init_coor(_POINT dpI, CCD_PARA_T para){
        // distortion coefficients
        double
                k1 = para.k1,
                k2 = para.k2,
                k3 = para.k3,
                p1 = para.p1,
                p2 = para.p2,
                p3 = para.p3,
                p4 = para.p4;

        // image centre
        double x0 = para.col / 2;
        double y0 = para.row / 2;

        // Distortion is evaluated at offsets from the image centre (col/2, row/2), not from the
        // principal point x0, y0.
        double dx = dpI.X - x0, dy = dpI.Y - y0;

        double rr = dx * dx + dy * dy;

        // radial and decentering distortion
        double deltx = dx * (k1 * rr + k2 * rr * rr + k3 * rr * rr * rr)
                + p1 * (rr + 2.0 * dx * dx)
                + p2 * 2.0 * dx * dy
                + p3 * (dy * dy - 2.0 * rr / 3.0);
        double delty = dy * (k1 * rr + k2 * rr * rr + k3 * rr * rr * rr)
                + 2.0 * p1 * dx * dy
                + p2 * (rr + 2.0 * dy * dy)
                + p4 * (dx * dx - 2.0 * rr / 3.0);

        // Subtracting the radial and decentering terms moves the measured pixel to its undistorted
        // position.
        dpI.X = dpI.X - deltx;
        dpI.Y = dpI.Y - delty;

        // image-plane coordinates relative to the principal point, Y flipped
        x0 = para.x0;
        y0 = para.y0;
        // dx and dy are always 1 after initialize; for example row=1000, corrected Y=200 and y0=10
        // give an image Y of 790.
        dpI.X = dpI.X * para.dx - x0;
        dpI.Y = (para.row - dpI.Y) * para.dy - y0;
        // Z = -f makes the point a ray direction from the projection centre through the image
        // plane.
        dpI.Z = -para.f;
    }
    _POINT intersect_point(_POINT dp1, _POINT dp2, _POINT dp3, _POINT dp4){

        // intersect both rays in the horizontal plane, Z is the mean of both rays
        double a = dp2.X / dp2.Z;
        double b = dp1.X - a * dp1.Y;
        double c = dp4.X / dp4.Z;
        double d = dp3.X - c * dp3.Y;

        // front_intersect stores the returned new object into the field m_dpT.
        _POINT dpT = new _POINT();
        // Y solves a*Y+b = c*Y+d; for example a=1, b=0, c=-1, d=4 give Y=2 and X=2. Equal slopes
        // divide by zero.
        dpT.Y = (d - b) / (a - c);
        dpT.X = a * dpT.Y + b;
        // Each ray gives its own height at the shared X, and the two heights are averaged.
        b = (dpT.X - dp1.X) * dp2.Y / dp2.X + dp1.Z;
        d = (dpT.X - dp3.X) * dp4.Y / dp4.X + dp3.Z;
        dpT.Z = (b + d) / 2;
        return dpT;
    }



    void initialize(_POINT dpL, _POINT dpR, CCD_POS_T posL, CCD_POS_T posR,
                    CCD_PARA_T paraL, CCD_PARA_T paraR)
    {
        // left camera, X and Y swapped into the internal axis order; the caller's posL and posR
        // are left as they are
        m_posL.X = posL.Y;
        m_posL.Y = posL.X;
        m_posL.Z = posL.Z;
        m_posL.Yaw = posL.Yaw;
        m_posL.Pitch = posL.Pitch;
        m_posL.Roll = posL.Roll;

        m_paraL.f = paraL.f;
        m_paraL.ky = paraL.ky;
        m_paraL.x0 = paraL.x0;
        m_paraL.y0 = paraL.y0;
        m_paraL.k1 = paraL.k1;
        m_paraL.k2 = paraL.k2;
        m_paraL.k3 = paraL.k3;
        m_paraL.p1 = paraL.p1;
        m_paraL.p2 = paraL.p2;
        m_paraL.p3 = paraL.p3;
        m_paraL.p4 = paraL.p4;
        // The caller's dx and dy are ignored; pixel scale is always 1.
        m_paraL.dx = m_paraL.dy = 1;
        m_paraL.col = paraL.col;
        m_paraL.row = paraL.row;

        // right camera
        m_posR.X = posR.Y;
        m_posR.Y = posR.X;
        m_posR.Z = posR.Z;
        m_posR.Yaw = posR.Yaw;
        m_posR.Pitch = posR.Pitch;
        m_posR.Roll = posR.Roll;
        m_paraR.f = paraR.f;
        m_paraR.ky = paraR.ky;
        m_paraR.x0 = paraR.x0;
        m_paraR.y0 = paraR.y0;
        m_paraR.k1 = paraR.k1;
        m_paraR.k2 = paraR.k2;
        m_paraR.k3 = paraR.k3;
        m_paraR.p1 = paraR.p1;
        m_paraR.p2 = paraR.p2;
        m_paraR.p3 = paraR.p3;
        m_paraR.p4 = paraR.p4;
        m_paraR.dx = m_paraR.dy = 1;
        m_paraR.col = paraR.col;
        m_paraR.row = paraR.row;

        // image points

        m_dpL.X = dpL.X;
        m_dpL.Y = dpL.Y;

        // Only X and Y are copied; init_coor later sets Z to -f.
        m_dpR.X = dpR.X;
        m_dpR.Y = dpR.Y;
    }

}
