/*
 * Holds the degree-to-radian factor, a PI value and long status codes for package-internal use.
 * API_SUCCESS equals API_ERROR_MIN, and each error code is that base plus a small offset, so a
 * code can be read as its offset from the base.
 */
package Dravidor;

//常量数值定义，同时也作为返回值使用
class ConstValue {
    public static final double LD_DEG2RAD = 0.01745329251994329576923690768489;         //角度到弧度转换

    public static final long API_ERROR_MIN = 100000L;
    public static final long API_SUCCESS = API_ERROR_MIN;
    /**
     * API_FAILED is a fixed literal, not derived from API_ERROR_MIN like the other codes.
     */
    public static final long API_FAILED = 111111;
    public static final long API_ERROR_CANNOTDEV = API_ERROR_MIN+1;
    public static final long API_ERROR_CANNOTRUN = API_ERROR_MIN+2;    //无法在此环境下运算
     public static final long API_FIND_NOTHING = API_ERROR_MIN+13;		//查询为空

    public static final long API_ERROR_PARA = API_ERROR_MIN+3;		        //参数错误
    public static final long API_ERROR_PARA_OVERFLOW = API_ERROR_MIN+4;		//溢出
    /**
     * PI is static but not final, so it can be reassigned at run time.
     */
    public static double PI = 3.1415926535897931;
    //坐标变换错误
    public static final long API_ERROR_COORCVT_PRJTYPE_PARA = API_ERROR_MIN+5;
    public static final long API_ERROR_COORCVT_COORTYPE_PARA = API_ERROR_MIN+6;
    public static final long API_ERROR_COORCVT_ZONENO_PARA = API_ERROR_MIN+7;
}
