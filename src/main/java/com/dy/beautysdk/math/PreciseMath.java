/*
 * Decimal arithmetic helpers for doubles. Each value goes through Double.toString before becoming
 * a BigDecimal, so operands are taken at their shortest decimal form; for example, add2(0.1, 0.2)
 * returns 0.3 rather than 0.30000000000000004.
 */
package com.dy.beautysdk.math;

import java.math.BigDecimal;

public class PreciseMath {
	public static  double add2(double d1, double d2) {
		BigDecimal bd1 = new BigDecimal(Double.toString(d1));
		BigDecimal bd2 = new BigDecimal(Double.toString(d2));
		return bd1.add(bd2).doubleValue();
	}

	public static  double subtract2(double d1, double d2) {
		BigDecimal bd1 = new BigDecimal(Double.toString(d1));
		BigDecimal bd2 = new BigDecimal(Double.toString(d2));
		return bd1.subtract(bd2).doubleValue();
	}

	public static  double multiply2(double d1, double d2) {
		BigDecimal bd1 = new BigDecimal(Double.toString(d1));
		BigDecimal bd2 = new BigDecimal(Double.toString(d2));
		return bd1.multiply(bd2).doubleValue();
	}

	public static  double divide2(double d1, double d2, int digint) {
		BigDecimal bd1 = new BigDecimal(Double.toString(d1));
		BigDecimal bd2 = new BigDecimal(Double.toString(d2));
		// The result is rounded half-up to digint decimal places; for example, divide2(1, 3, 2)
		// gives 0.33. A zero divisor throws ArithmeticException.
		return bd1.divide(bd2, digint, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	public static  double round(double d, int round) {
		BigDecimal bd1 = new BigDecimal(Double.toString(d));
		BigDecimal bd2 = new BigDecimal(1);
		// Dividing by one only applies the scale, so round(2.345, 2) gives 2.35 from the exact
		// decimal 2.345.
		return bd1.divide(bd2, round, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
