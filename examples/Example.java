/*
 * Converts a latitude, longitude and height into the 3-degree Gauss plane and back.
 * Run after a build: java -cp target/classes examples/Example.java 39.9 116.4 50
 */
import Dravidor.MobileDravidor;
import model.Parameters;

public class Example {

	public static void main(String[] args)
	{
		// Needs three numeric arguments: latitude, longitude and height, in that order. Fewer
		// arguments throw ArrayIndexOutOfBoundsException, and non-numbers throw
		// NumberFormatException.
		double dB = Double.parseDouble(args[0]);
		double dL = Double.parseDouble(args[1]);
		double dH = Double.parseDouble(args[2]);

		MobileDravidor md = new MobileDravidor();
		Parameters<Double> pdE = new Parameters<Double>();
		Parameters<Double> pdN = new Parameters<Double>();
		Parameters<Double> pdH = new Parameters<Double>();
		// Results come back in the holders' value fields. The same code pair 313, 302 is passed to
		// NEH2BLH below so that the reverse conversion reads the same plane.
		if (!md.BLH2NEH(dB, dL, dH, 313, 302, pdE, pdN, pdH))
		{
			System.out.println("BLH2NEH failed");
			return;
		}
		System.out.println("E = " + pdE.value + ", N = " + pdN.value + ", H = " + pdH.value);

		Parameters<Double> pdB = new Parameters<Double>();
		Parameters<Double> pdL = new Parameters<Double>();
		// pdH.value is read as the input height before the call overwrites pdH with the output.
		if (!md.NEH2BLH(pdE.value, pdN.value, pdH.value, 313, 302, pdB, pdL, pdH))
		{
			System.out.println("NEH2BLH failed");
			return;
		}
		System.out.println("B = " + pdB.value + ", L = " + pdL.value + ", H = " + pdH.value);
	}
}
