/*
 * Defines package-private integer codes naming the WGS84, UTM and Gauss coordinate systems.
 */
package Dravidor;

//坐标体系定义
class CoorType {
    public static final int TP_CoorWgs84 = 0x012C;
    public static final int TP_CoorUTM = 0x012D;
    public static final int TP_CoorGauss = 0x012E;
}
