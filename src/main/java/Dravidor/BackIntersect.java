/*
 * Projects an object-space point to pixel coordinates using the collinearity equations plus radial
 * and tangential lens distortion. Each projection fills a row-major double[9] rotation matrix and
 * takes the point's offset from the camera with its axes reordered. It then projects, adds
 * distortion and the principal point, flips rows to a top-left origin, and reports whether the
 * result falls inside the image. calc_img_coord_rail_abs first moves a world point into the
 * vehicle frame with rotate_matrix_vehicle, then delegates to calc_img_coord_rail. No state is
 * kept between calls.
 */
package Dravidor;

import model.CCD_PARA_T;
import model.CCD_POS_T;
import model.Parameters;
import model._POINT;

/*
 进行后方交会
 */
public class BackIntersect {

    //pointT为物方空间坐标，像方坐标通过point_para输出
    //para相机参数， pos位置姿态参数；变量都是站心坐标系的
    public boolean calc_img_coord(_POINT pointT, CCD_PARA_T para, CCD_POS_T pos, Parameters<_POINT> point_para) {
        double[] R = new double[9];
        // rotate_matrix uses the pose angles as given, with no degree-to-radian step, so pos
        // angles must already be in radians here.
        rotate_matrix(R,pos);      //计算旋转矩阵

        double XXS,YYS,ZZS;
        // Axes are reordered so object Y, Z, X become the camera-side X, Y, Z before projection.
        XXS = pointT.Y - pos.Y;    // (Y,Z, X)
        YYS = pointT.Z - pos.Z;
        ZZS = pointT.X - pos.X;

        double x0 = para.x0;
        double y0 = para.y0;
        double f = para.f;

        _POINT pointS = new _POINT();
        // The numerator uses a column of R (indices 0,3,6), so this applies the transpose of R; if
        // the shared denominator is zero the result is infinite or NaN, and the range check below
        // then returns false.
        pointS.X = -f * (R[0]*XXS + R[3]*YYS + R[6]*ZZS) / ( R[2]*XXS + R[5]*YYS + R[8]*ZZS );
        // ky scales only the y axis, both here and in the distortion term below.
        pointS.Y = -f * para.ky * (R[1]*XXS + R[4]*YYS + R[7]*ZZS) / ( R[2]*XXS + R[5]*YYS + R[8]*ZZS );

        double deltx, delty, dx, dy, rr;
        dx = pointS.X;
        dy = pointS.Y;
        rr = dx*dx + dy*dy;
        double k1,k2,k3,p1,p2;
        k1 = para.k1;
        k2 = para.k2;
        k3 = para.k3;
        p1 = para.p1;
        p2 = para.p2;
        // Distortion is evaluated once from the undistorted coordinates (three radial terms
        // k1..k3, two tangential p1, p2) and simply added, without iteration.
        deltx = dx*(k1*rr+k2*rr*rr+k3*rr*rr*rr) + p1*(rr+2.0*dx*dx)+p2*2.0*dx*dy;
        delty = dy*(k1*rr+k2*rr*rr+k3*rr*rr*rr) + 2.0*p1*dx*dy +p2*(rr+2.0*dy*dy);

        pointS.X = pointS.X + deltx + x0;
        // Distortion and the principal point are added before the row flip, so x0 and y0 are in
        // the bottom-left-origin frame.
        pointS.Y = pointS.Y + delty*para.ky + y0;

        //纵坐标翻转为以左上角为原点
        pointS.Y = para.row - 1 - pointS.Y;

        // The output is written before the bounds test, so the caller receives coordinates even
        // when false is returned.
        point_para.value = pointS;

        // Bounds are inclusive of col and row, while the flip maps y to row-1-y; with row=1080,
        // y=10 becomes 1069.
        if (!(pointS.X >= 0  &&  pointS.X <= para.col  &&  pointS.Y >= 0  &&  pointS.Y <= para.row  ))
        {
           return false;
        }

        return true;
    }
    //物方点对应的像方坐标，结果写入pointS
    //bCorrect为0时加入畸变改正
    public boolean calc_img_coord_rail(_POINT pointT, CCD_PARA_T para, CCD_POS_T pos, _POINT  pointS, int bCorrect) {
        // Same projection as calc_img_coord but with a different axis order; the result goes into
        // the caller's pointS, which is overwritten even on a false return.
        double[] R = new double[9];
        rotate_matrix(R, pos);      //计算旋转矩阵

        double XXS,YYS,ZZS;
        // Axes map as X, Z, -Y, so object Y is negated to become the depth axis.
        XXS = pointT.X - pos.X;    // (X,Z, -Y)
        YYS = pointT.Z - pos.Z;
        ZZS = -(pointT.Y - pos.Y);

        double x0 = para.x0;
        double y0 = para.y0;
        double f = para.f;

        pointS.X = -f * (R[0]*XXS + R[3]*YYS + R[6]*ZZS) / ( R[2]*XXS + R[5]*YYS + R[8]*ZZS );
        pointS.Y = -f * para.ky * (R[1]*XXS + R[4]*YYS + R[7]*ZZS) / ( R[2]*XXS + R[5]*YYS + R[8]*ZZS );

        double deltx, delty, dx, dy, rr;
        dx = pointS.X;
        dy = pointS.Y;
        rr = dx*dx + dy*dy;

        double k1,k2,k3,p1,p2;
        k1 = para.k1;
        k2 = para.k2;
        k3 = para.k3;
        p1 = para.p1;
        p2 = para.p2;
        deltx = dx*(k1*rr+k2*rr*rr+k3*rr*rr*rr) + p1*(rr+2.0*dx*dx)+p2*2.0*dx*dy;
        delty = dy*(k1*rr+k2*rr*rr+k3*rr*rr*rr) + 2.0*p1*dx*dy +p2*(rr+2.0*dy*dy);

        // Only a value of exactly 0 applies distortion; any other value gives a pure pinhole
        // projection.
        if (bCorrect == 0) {
            pointS.X = pointS.X + deltx + x0;
            pointS.Y = pointS.Y + delty*para.ky + y0;
        } else {
            //不考虑畸变
            pointS.X = pointS.X + x0;
            pointS.Y = pointS.Y + y0;
        }
        //纵坐标翻转为以左上角为原点
        pointS.Y = para.row - 1 - pointS.Y;

        if (!(pointS.X >= 0  &&  pointS.X <= para.col  &&  pointS.Y >= 0  &&  pointS.Y <= para.row  ))
        {
            return false;
        }

        return true;
    }

    //先将物方点按vPos转换到车辆坐标系，再计算像方坐标
    public boolean calc_img_coord_rail_abs(_POINT pointT, CCD_PARA_T para, CCD_POS_T pos, CCD_POS_T vPos, _POINT  pointS) {
        // The vehicle matrix takes degrees, unlike rotate_matrix, so vPos and pos may use
        // different angle units.
        double[] R = new double[9];
        //计算旋转矩阵(无人机)
        rotate_matrix_vehicle(R,vPos);

        double X,Y,Z;
        X = pointT.X - vPos.X;
        Y = pointT.Y - vPos.Y;
        Z = pointT.Z - vPos.Z;
        _POINT rel_point = new _POINT();
        // Here each row of R multiplies the offset (R times d), whereas the projection methods
        // apply the transpose.
        rel_point.X = R[0]*X + R[1]*Y + R[2]*Z ;
        rel_point.Y = R[3]*X + R[4]*Y + R[5]*Z ;
        rel_point.Z = R[6]*X + R[7]*Y + R[8]*Z ;

        // Passes 0, so distortion correction is always applied on this path.
        return calc_img_coord_rail(rel_point, para, pos, pointS, 0);
    }


    //pdRotateMatrix旋转矩阵
    void rotate_matrix(double pdRotateMatrix[], CCD_POS_T pos) {
        // Yaw, Pitch and Roll serve as phi, omega and kappa in radians; entries are stored
        // row-major as a1,a2,a3,b1..c3.
        double dFi, dWo, dKa;

        //计算包含姿态角的旋转矩阵, R = M * N * P

        dFi = pos.Yaw;
        dWo = pos.Pitch;
        dKa = pos.Roll;

        pdRotateMatrix[0] = Math.cos(dFi) * Math.cos(dKa) - Math.sin(dFi) * Math.sin(dWo) * Math.sin(dKa);   //a1
        pdRotateMatrix[1] = -Math.cos(dFi) * Math.sin(dKa) - Math.sin(dFi) * Math.sin(dWo) * Math.cos(dKa);  //a2
        pdRotateMatrix[2] = -Math.sin(dFi) * Math.cos(dWo);     //a3
        pdRotateMatrix[3] = Math.cos(dWo) * Math.sin(dKa);      //b1
        pdRotateMatrix[4] = Math.cos(dWo) * Math.cos(dKa);      //b2
        pdRotateMatrix[5] = -Math.sin(dWo);                     //b3
        pdRotateMatrix[6] = Math.sin(dFi) * Math.cos(dKa) + Math.cos(dFi) * Math.sin(dWo) * Math.sin(dKa);  //c1
        pdRotateMatrix[7] = -Math.sin(dFi) * Math.sin(dKa) + Math.cos(dFi) * Math.sin(dWo) * Math.cos(dKa); //c2
        pdRotateMatrix[8] = Math.cos(dFi) * Math.cos(dWo);          //c3
    }

    //无人机专用的旋转矩阵
    void rotate_matrix_vehicle(double pdRotateMatrix[], CCD_POS_T pos) {
        double dYaw, dPitch, dRoll;
        //角度转弧度
        dYaw = pos.Yaw * ConstValue.LD_DEG2RAD;
        dPitch = pos.Pitch * ConstValue.LD_DEG2RAD;
        dRoll = pos.Roll * ConstValue.LD_DEG2RAD;

        //计算包含姿态角的旋转矩阵，输入为角度值

        pdRotateMatrix[0] = Math.cos(dYaw) * Math.cos(dRoll) + Math.sin(dYaw) * Math.sin(dPitch) * Math.sin(dRoll);   //a1
        // This composition differs from rotate_matrix; for example, c2 is simply sin(pitch) and a2
        // depends only on yaw and pitch.
        pdRotateMatrix[1] =  - Math.sin(dYaw) * Math.cos(dPitch) ;  //a2
        pdRotateMatrix[2] = - Math.cos(dYaw) * Math.sin(dRoll) + Math.sin(dYaw) * Math.sin(dPitch) * Math.cos(dRoll) ;     //a3
        pdRotateMatrix[3] = Math.sin(dYaw) * Math.cos(dRoll) - Math.cos(dYaw) * Math.sin(dPitch) * Math.sin(dRoll);      //b1
        pdRotateMatrix[4] = Math.cos(dYaw) * Math.cos(dPitch);      //b2
        pdRotateMatrix[5] = - Math.sin(dYaw) * Math.sin(dRoll) - Math.cos(dYaw) * Math.sin(dPitch) * Math.cos(dRoll);                     //b3
        pdRotateMatrix[6] = Math.cos(dPitch) * Math.sin(dRoll);      //c1
        pdRotateMatrix[7] = Math.sin(dPitch); //c2
        pdRotateMatrix[8] = Math.cos(dPitch) * Math.cos(dRoll);          //c3

    }

}
