/*
 * Computes, for a pixel picked in one image of a stereo pair, the matching epipolar line segments
 * in both images. calc_epipoline copies the caller's poses and intrinsics into the internal m_*
 * fields, swapping the cameras when the pixel belongs to the PosR image. It then runs
 * calc_left_epipoline, which draws a line through the pixel in its own image along the baseline
 * direction. Next, calc_right_epipLine turns the pixel into a viewing ray, projects two points of
 * the ray–baseline plane into the other camera, and clips that line to the image with edge_point.
 * m_dA and m_dpEdge are scratch state handed between these steps, and results are read back
 * through the two getters.
 */
package Dravidor;

import java.util.ArrayList;
import java.util.List;

import model.CCD_PARA_T;
import model.CCD_POS_T;
import model.Parameters;
import model._POINT;

public class EpipolarLine {
	//最终结果
	List<_POINT> lLine = new ArrayList<>();
	/**
	 * After a successful call each list holds two endpoints; lLine always belongs to the caller's
	 * PosL camera and rLine to PosR, whichever image the pixel came from.
	 */
	List<_POINT> rLine = new ArrayList<>();
	/**
	 * m_ParaL and m_PosL always describe the camera containing m_dpS, and the R fields describe
	 * the other camera; set_para fills these objects in place.
	 */
	CCD_PARA_T m_ParaL = new CCD_PARA_T();
	CCD_PARA_T m_ParaR = new CCD_PARA_T();
	CCD_POS_T m_PosL = new CCD_POS_T();
	CCD_POS_T m_PosR = new CCD_POS_T();
	/**
	 * Coefficients a, b, c of a*x + b*y + c = 0; calc_left_epipoline fills them first, then
	 * calc_right_epipLine overwrites them through line_equation before edge_point reads them.
	 */
	double[] m_dA = new double[3];
	/**
	 * Holds the caller's dpS object itself, so init_image_point, writing through it, replaces the
	 * caller's pixel coordinates with a ray direction.
	 */
	_POINT m_dpS = new _POINT();
	/**
	 * 1 means the pixel lies in the PosL image; any other value means the PosR image.
	 */
	int bLeft = 0;
	List<_POINT> m_dpEdge = new ArrayList<>();

	// 计算左右极线
	public boolean calc_epipoline(CCD_POS_T PosL, CCD_POS_T PosR, CCD_PARA_T ParaL,
			CCD_PARA_T ParaR, _POINT dpS, int LeftOrRight) {
		// Any exception below yields false; a line that misses the other image still returns true,
		// with two (0,0,0) points in that list.
		try{
			m_dpS = dpS;
			bLeft = LeftOrRight;
			lLine.clear();
			rLine.clear();
			// Each holder's value is the field object itself, so set_para writes straight into
			// m_PosL, m_ParaL and the others.
			Parameters<CCD_POS_T> m_PosL_para = new Parameters<>();
			m_PosL_para.value = m_PosL;
			Parameters<CCD_PARA_T> m_ParaL_para= new Parameters<>();
			m_ParaL_para.value = m_ParaL;
			Parameters<CCD_POS_T> m_PosR_para= new Parameters<>();
			m_PosR_para.value = m_PosR;
			Parameters<CCD_PARA_T> m_ParaR_para= new Parameters<>();
			m_ParaR_para.value = m_ParaR;
			if (bLeft==1) {
				set_para(PosL, ParaL, m_PosL_para, m_ParaL_para);
				set_para(PosR, ParaR, m_PosR_para, m_ParaR_para);
			} else {
				set_para(PosL, ParaL, m_PosR_para, m_ParaR_para);
				set_para(PosR, ParaR, m_PosL_para, m_ParaL_para);
			}
			// Order matters: calc_left_epipoline reads m_dpS as raw pixel coordinates, and
			// calc_right_epipLine then overwrites it with a 3D direction.
			calc_left_epipoline(); 
			calc_right_epipLine(); 
		}
		catch(Exception e)
		{
			return false;
		}
		return true;
	}

	/**
	 * Returns the live list, which the next calc_epipoline clears and refills.
	 */
	public List<_POINT> get_left_pixelline(){
		return lLine;
	}
	public List<_POINT> get_right_pixelline(){
		return rLine;
	}
	
	boolean calc_right_epipLine()
	{
		// 记录右极线的摄影基线
		double [] dRMb=new double[9]; // 矩阵Rb
		boolean bInImage=false;
		_POINT [] dpTmp = new _POINT[2]; // 变换计算点
		for (int i=0;i<dpTmp.length;i++) dpTmp[i]=new _POINT();
		_POINT dpSA = new _POINT();
		rotate_matrix(dRMb,m_PosR);

		Parameters<_POINT> point_para= new Parameters<>();
		point_para.value = m_dpS;
		// Converts the pixel into a ray direction in the object frame, using the own camera's
		// distortion, pixel size and rotation.
		init_image_point(point_para, m_PosL,m_ParaL);//初始
		m_dpS=point_para.value;
		// Adding the scaled baseline keeps the second point in the plane spanned by the ray and
		// the baseline, so both points project onto the same epipolar line in the other camera.
		dpSA.X=m_dpS.X+(m_PosR.X-m_PosL.X)*1000;
		dpSA.Y=m_dpS.Y+(m_PosR.Y-m_PosL.Y)*1000;
		dpSA.Z=m_dpS.Z+(m_PosR.Z-m_PosL.Z)*1000;
		inverse_matrix(dRMb,3);
		dpTmp[0].X=dRMb[0]*(m_dpS.X)+dRMb[1]*(m_dpS.Y)+dRMb[2]*(m_dpS.Z);
		dpTmp[0].Y=dRMb[3]*(m_dpS.X)+dRMb[4]*(m_dpS.Y)+dRMb[5]*(m_dpS.Z);
		dpTmp[0].Z=dRMb[6]*(m_dpS.X)+dRMb[7]*(m_dpS.Y)+dRMb[8]*(m_dpS.Z);

		dpTmp[1].X=dRMb[0]*(dpSA.X)+dRMb[1]*(dpSA.Y)+dRMb[2]*(dpSA.Z);
		dpTmp[1].Y=dRMb[3]*(dpSA.X)+dRMb[4]*(dpSA.Y)+dRMb[5]*(dpSA.Z);
		dpTmp[1].Z=dRMb[6]*(dpSA.X)+dRMb[7]*(dpSA.Y)+dRMb[8]*(dpSA.Z);
	
		for (int i=0;i<2;i++)
		{
			// Central projection f * X / -Z, then a principal-point shift and a flip so Y counts
			// down from row; e.g. f=50, X=2, Z=-10 gives 10 before the shift.
			double dScale=m_ParaR.f/(-dpTmp[i].Z);
			dpTmp[i].X=dpTmp[i].X*dScale;
			dpTmp[i].Y=dpTmp[i].Y*dScale;
			dpTmp[i].X=dpTmp[i].X+m_ParaR.x0;
			dpTmp[i].Y=dpTmp[i].Y+m_ParaR.y0;
			dpTmp[i].Y=m_ParaR.row-dpTmp[i].Y;
		}
		line_equation(dpTmp[0],dpTmp[1],m_dA);//求直线

		bInImage=edge_point();
		if (bInImage)
		{
			if (bLeft==1)
			{
				rLine.add(m_dpEdge.get(0));
				rLine.add(m_dpEdge.get(1));
			}
			else
			{
				lLine.add(m_dpEdge.get(0));
				lLine.add(m_dpEdge.get(1));
			}
		}
		else
		{
			// One zero point is added twice as the marker for a line outside the image.
			_POINT pt = new _POINT();
			pt.X=0;pt.Y=0;pt.Z = 0;
			if (bLeft==1)
			{
				rLine.add(pt);
				rLine.add(pt);
			}
			else
			{
				lLine.add(pt);
				lLine.add(pt);
			}
		}
		return bInImage;
	}

	boolean calc_left_epipoline()
	{
		// 记录左极线的摄影基线
		double [] B=new double[3];
		double [] tempB=new double[3];
		double Bx=m_PosR.X-m_PosL.X;
		B[0]=Bx;
		double By=m_PosR.Y-m_PosL.Y;
		B[1]=By;
		double Bz=m_PosR.Z-m_PosL.Z;
		B[2]=Bz;
		double [] dRMa=new double[9]; // 左旋转矩阵Ra的各元素
		double xp,yp;
		_POINT [] pt=new _POINT[2]; 
		for (int i=0;i<pt.length;i++) pt[i]=new _POINT();
		
		// 计算左影像的像方坐标系
		rotate_matrix(dRMa,m_PosL);
		inverse_matrix(dRMa,3);

		// tempB = Ra^-1 * B, the baseline expressed in the own camera's frame.
		multiply_matrix(dRMa,B,tempB,3,3,1);
		Bx=tempB[0];
		By=tempB[1];
		Bz=tempB[2];

		// 计算直线方程系数
		xp=m_dpS.X;
		yp=m_dpS.Y;
		
		// Line Bz*x - Bx*y + c = 0, with c making it pass through (xp, yp); e.g. Bx=2, Bz=1, pixel
		// (10,20) gives [1, -2, 30], i.e. y = 15 + x/2.
		m_dA[0]=Bz;
		m_dA[1]=-Bx;
		m_dA[2]=-Bz*xp+yp*Bx;
		// 像空间坐标

		pt[0].X =0;
		// Solves for y at x=0 and x=col; the example with col=100 gives 15 and 65. Bx must be
		// nonzero.
		pt[0].Y =m_dA[2]/Bx;
		pt[1].X =m_ParaL.col;
		pt[1].Y =(m_ParaL.col*m_dA[0]+m_dA[2])/Bx;

		if (bLeft==1)
		{
			lLine.clear();

			lLine.add(pt[0]);
			lLine.add(pt[1]);
		}
		else
		{
			rLine.clear();
			rLine.add(pt[0]);
			rLine.add(pt[1]);
		}
		return true;
	}
	
	void line_equation(_POINT dp1, _POINT dp2, double [] dA)
	{
		// Comparing with Double.MIN_VALUE, the smallest positive double, is true only for an exact
		// zero difference.
		if ((Math.abs(dp1.X-dp2.X)<Double.MIN_VALUE)&&(Math.abs(dp1.Y-dp2.Y)<Double.MIN_VALUE)) 
		{
			// Identical points give the all-zero line, which makes edge_point return false.
			dA[0]=0;
			dA[1]=0;
			dA[2]=0;
		}
		else if ((Math.abs(dp1.X-dp2.X)<Double.MIN_VALUE)) //平行Y轴
		{
			dA[0]=1;
			dA[1]=0;
			dA[2]=-dp1.X;
		}
		else if ((Math.abs(dp1.Y-dp2.Y)<Double.MIN_VALUE )) //平行X轴
		{
			dA[0]=0;
			dA[1]=1;
			dA[2]=-dp1.Y;
		}
		else
		{
			// For (0,0) and (2,4) this gives 4x - 2y = 0, i.e. y = 2x.
			dA[0]=dp2.Y-dp1.Y;
			dA[1]=dp1.X-dp2.X;
			dA[2]=(dp1.Y-dp2.Y)*dp1.X+(dp2.X-dp1.X)*dp1.Y;
		}
	}
	
	void rotate_matrix(double[] pdRotateMatrix, CCD_POS_T para)
	{
		new ParaProcessor().rotate_matrix(pdRotateMatrix, para.Yaw, para.Pitch, para.Roll);
	}
	
	void set_para(CCD_POS_T PosS, CCD_PARA_T ParaS, Parameters<CCD_POS_T> PosT, Parameters<CCD_PARA_T> ParaT)
	{
		// Only nonzero source fields are copied, so a zero keeps the target's earlier or default
		// value; the terms k1 to p4 instead reset to zero.
		if (ParaS.col != 0) ParaT.value.col = ParaS.col; 
		if (ParaS.row != 0) ParaT.value.row = ParaS.row; 
		if (ParaS.dx != 0) ParaT.value.dx = ParaS.dx;
		if (ParaS.dy != 0) ParaT.value.dy = ParaS.dy;	
		// 调用者的X、Y在副本中交换，调用者的位置保持不变
		if (PosS.Y != 0) PosT.value.X = PosS.Y;
		if (PosS.X != 0) PosT.value.Z = PosS.X;
		if (PosS.Z != 0) PosT.value.Y = PosS.Z;
		if (PosS.Yaw != 0) PosT.value.Yaw = PosS.Yaw;
		if (PosS.Pitch != 0) PosT.value.Pitch = PosS.Pitch;
		if (PosS.Roll != 0) PosT.value.Roll = PosS.Roll;
		if (ParaS.f != 0) ParaT.value.f = ParaS.f;
		if (ParaS.ky != 0) ParaT.value.ky = ParaS.ky;
		if (ParaS.x0 != 0) ParaT.value.x0 = ParaS.x0;
		if (ParaS.y0 != 0) ParaT.value.y0 = ParaS.y0;
		if (ParaS.k1 != 0) ParaT.value.k1 = ParaS.k1; else  ParaT.value.k1 = 0;
		if (ParaS.k2 != 0) ParaT.value.k2 = ParaS.k2; else  ParaT.value.k2 = 0;
		if (ParaS.k3 != 0) ParaT.value.k3 = ParaS.k3; else  ParaT.value.k3 = 0;
		if (ParaS.p1 != 0) ParaT.value.p1 = ParaS.p1; else  ParaT.value.p1 = 0;
		if (ParaS.p2 != 0) ParaT.value.p2 = ParaS.p2; else  ParaT.value.p2 = 0;
		if (ParaS.p3 != 0) ParaT.value.p3 = ParaS.p3; else  ParaT.value.p3 = 0;
		if (ParaS.p4 != 0) ParaT.value.p4 = ParaS.p4; else  ParaT.value.p4 = 0;
	}
	
	void init_image_point(Parameters<_POINT> point_para, CCD_POS_T Pos, CCD_PARA_T Para)
	{
		double k1,k2,k3,p1,p2,p3,p4,x0,y0,dx, dy;
		k1=Para.k1;
		k2=Para.k2;
		k3=Para.k3;
		p1=Para.p1;
		p2=Para.p2;
		p3=Para.p3;
		p4=Para.p4;
		x0=Para.x0;
		y0=Para.y0;
	
		dx=point_para.value.X-x0;
		dy=point_para.value.Y-y0;

		// rr is the squared distance from (x0, y0); k1 to k3 scale radially, p1 and p2 give the
		// tangential terms, and p3, p4 add rr-proportional shifts to X and Y.
		double rr=dx*dx+dy*dy;
		double deltx=(dx*(k1*rr+k2*rr*rr+k3*rr*rr*rr))+p1*(rr+2*dx*dx)+(p2*2*dx*dy)+(p3*rr); 
		double delty=(dy*(k1*rr+k2*rr*rr+k3*rr*rr*rr))+2*p1*dx*dy+(p2*(rr+2*dy*dy))+(p4*rr);
		point_para.value.X =point_para.value.X+deltx; 
		point_para.value.Y =point_para.value.Y+delty; 

		dx=point_para.value.X;
		dy=point_para.value.Y;

		// Pixel to metric: X scaled by pixel width, Y flipped from row and scaled by pixel height,
		// both shifted by the principal point.
		double x =dx*Para.dx-x0;
		double y =(Para.row-dy)*Para.dy-y0;
		double f1=(-1)*Para.f;
		double [] pdRM=new double[9];
		rotate_matrix(pdRM,Pos);
		point_para.value.X=pdRM[0]*x+pdRM[1]*y+pdRM[2]*f1;
		point_para.value.Y=pdRM[3]*x+pdRM[4]*y+pdRM[5]*f1;
		point_para.value.Z=pdRM[6]*x+pdRM[7]*y+pdRM[8]*f1;

	}
	
	// 全选主元高斯-约当法原地求逆，奇异时返回0
	int inverse_matrix(double[] a, int n)
	{
		int i,j,k,l,u,v;
		double d=0,p=0;
		
		// iss[k] and js[k] record the row and column of the pivot chosen at step k.
		int[] iss=new int[n];
		int[] js=new int[n];
		if (iss==null||js==null)
		{
			return (0);
		}
		for (k=0; k<=n-1; k++)
		{
			d=0.0;
			for (i=k; i<=n-1; i++)
				for(j=k; j<=n-1; j++)
				{
					l=i*n+j;
					p=Math.abs(a[l]);
					if (p>d)
					{
						d=p;
						iss[k]=i;
						js[k]=j;
					}
				}
			// A zero maximum means singular; 0 is returned with a already partly overwritten.
			if (d==0.0)
			{
				return(0);
			}

			if (iss[k]!=k)
			{
				for (j=0; j<=n-1; j++)
				{
					u=k*n+j;
					v=iss[k]*n+j;
					p=a[u];
					a[u]=a[v];
					a[v]=p;
				}
			}

			if (js[k]!=k)
			{
				for (i=0; i<=n-1; i++)
				{
					u=i*n+k;
					v=i*n+js[k];
					p=a[u];
					a[u]=a[v];
					a[v]=p;
				}
			}

			l=k*n+k;
			a[l]=1.0/a[l];
			for (j=0; j<=n-1; j++)
				if (j!=k)
				{
					u=k*n+j;
					a[u]=a[u]*a[l];
				}

			for (i=0; i<=n-1; i++)
				if (i!=k)
					for (j=0; j<=n-1; j++)
						if (j!=k)
						{
							u=i*n+j;
							a[u]=a[u]-a[i*n+k]*a[k*n+j];
						}


			for (i=0; i<=n-1; i++)
				if (i!=k)
				{
					u=i*n+k;
					a[u]=-a[u]*a[l];
				}
		}

		// Swaps are undone in reverse order with rows and columns exchanged, as inverting a
		// permuted matrix requires.
		for (k=n-1; k>=0; k--)
		{
			if (js[k]!=k)
				for (j=0; j<=n-1; j++)
				{
					u=k*n+j;
					v=js[k]*n+j;
					p=a[u];
					a[u]=a[v];
					a[v]=p;
				}
			if (iss[k]!=k)
				for (i=0; i<=n-1; i++)
				{
					u=i*n+k;
					v=i*n+iss[k];
					p=a[u];
					a[u]=a[v];
					a[v]=p;
				}
		}

		return(1);
	}
	
	// 从四个边界交点中挑出落在图像内的两个，移到数组前两位
	boolean sort_index(_POINT [] pdpI)
	{
		// Indices 0 and 1 are the left and right borders, 2 and 3 the top and bottom; all are
		// checked against m_ParaR bounds.
		boolean bR=false;
		_POINT [] dpTmp=new _POINT[2];
		for (int i=0;i<dpTmp.length;i++) dpTmp[i]=new _POINT();
		int [] nIndex=new int[2];
		int nIn=0;
		// 角点只算在左右两边上，直线与图像边界最多两个交点
		if (pdpI[0].Y >= 0&&pdpI[0].Y <= m_ParaR.row-1) {
			nIndex[nIn] = 0;
			nIn++;
		}
		if (pdpI[2].X > 0&&pdpI[2].X < m_ParaR.col-1) {
			nIndex[nIn] = 2;
			nIn++;
		}
		if (pdpI[3].X > 0&&pdpI[3].X < m_ParaR.col-1) {
			nIndex[nIn] = 3;
			nIn++;
		}
		if (pdpI[1].Y >= 0 && pdpI[1].Y <= m_ParaR.row-1) {
			nIndex[nIn] = 1;
			nIn++;
		}
		// Any count other than two is a miss; copying through dpTmp reads every source before the
		// first two slots are overwritten.
		if(nIn==2){
			for (int i = 0; i < 2; i++)
			{
				dpTmp[i].X = pdpI[nIndex[i]].X;
				dpTmp[i].Y = pdpI[nIndex[i]].Y;
				dpTmp[i].Z = pdpI[nIndex[i]].Z;
			}
			for (int i = 0; i < 2; i++)
			{
				pdpI[i].X = dpTmp[i].X;
				pdpI[i].Y = dpTmp[i].Y;
				pdpI[i].Z = dpTmp[i].Z;
			}
			bR = true;
		}	
		return bR;
	}
	
	boolean edge_point() // 直线与图片相交点
	{
		// Clips m_dA to pixels 0..col-1 by 0..row-1; e.g. [1, -2, 20] on 640x480 meets x=0 at y=10
		// and x=639 at y=329.5, while top and bottom hits x=-20 and x=938 fall outside.
		boolean bReturn=false;
		_POINT[] dpEdge=new _POINT[4];
		for (int i=0;i<dpEdge.length;i++) dpEdge[i]=new _POINT();
		if((Math.abs(m_dA[0])<Double.MIN_VALUE)&&(Math.abs(m_dA[1])<Double.MIN_VALUE))
		{
			return(false);
		}
		if (Math.abs(m_dA[0])<Double.MIN_VALUE)//平行于x轴
		{
			double dTmp=-m_dA[2]/m_dA[1];
			if ((dTmp>=0)&&(dTmp<=m_ParaR.row-1))
			{
				dpEdge[0].X=0;
				dpEdge[1].X=m_ParaR.col-1;
				dpEdge[0].Y=dTmp;
				dpEdge[1].Y=dTmp;

				m_dpEdge.clear();
				m_dpEdge.add(dpEdge[0]);
				m_dpEdge.add(dpEdge[1]);//这里把最终点保存下来了

				bReturn=true;
			}
			return(bReturn);
		}

		if (Math.abs(m_dA[1])<Double.MIN_VALUE)//平行于y轴
		{
			dpEdge[0].Y=0;
			dpEdge[1].Y=m_ParaR.row-1;
			double dTmp=-m_dA[2]/m_dA[0];
			if ((dTmp>=0)&&(dTmp<=m_ParaR.col-1))
			{
				dpEdge[0].X=dTmp;
				dpEdge[1].X=dTmp;
				bReturn=true;
			}
			// Here m_dpEdge is rewritten even for an outside line, but the false return keeps
			// callers from reading it.
			m_dpEdge.clear();
			m_dpEdge.add(dpEdge[0]);
			m_dpEdge.add(dpEdge[1]);//这里把最终点保存下来了
			return(bReturn);
		}// 平行x轴跟平行y轴没考虑同时走出相机的情况

		// Intersections with all four border lines, filtered by sort_index.
		dpEdge[0].X=0;
		dpEdge[0].Y=(-1)*m_dA[2]/m_dA[1];
		dpEdge[1].X=m_ParaR.col-1;
		dpEdge[1].Y=(-1)*(m_dA[0]*dpEdge[1].X+m_dA[2])/m_dA[1];

		dpEdge[2].Y=0;
		dpEdge[2].X=(-1)*m_dA[2]/m_dA[0];
		dpEdge[3].Y=m_ParaR.row-1;
		dpEdge[3].X=(-1)*(m_dA[1]*dpEdge[3].Y+m_dA[2])/m_dA[0];

		bReturn=sort_index(dpEdge); // 取得采纳的两个坐标系点

		if (bReturn) // 为true 返回找到那两个点的坐标
		{
			m_dpEdge.clear();
			m_dpEdge.add(dpEdge[0]);
			m_dpEdge.add(dpEdge[1]);//这里把最终点保存下来了
		}
		return(bReturn);
	}
	
	/**
	 * c = a * b for row-major a (m x n) and b (n x k); c holds m*k entries and is zeroed then
	 * accumulated, so it must not share storage with a or b.
	 */
	void multiply_matrix(double[] a, double[] b, double[] c, int m, int n, int k)
	{
		int i, j, ii;
		for(i=0; i<m; i++)
		{
			for(j=0; j<k; j++)
			{
				c[i*k+j] = 0;
				for(ii=0; ii<n; ii++)
				{
					c[i*k+j] = c[i*k+j]+a[i*n+ii]*b[ii*k+j];
			}
		}
	}
}
}
