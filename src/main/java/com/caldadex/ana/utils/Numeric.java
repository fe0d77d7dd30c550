/*
 * Floating-point comparisons that treat values within a tolerance as equal; each eq/gt/lt/ge/le
 * test goes through withinTolerance, plus helpers for base-10 logs, sign and non-negative modulo.
 */
package com.caldadex.ana.utils;

public class Numeric
{
	public static final double LN10 = Math.log(10);

  public static final double EXACT_TOLERANCE = 1e-14;
  public static final double CLASSIC_MAGNIFY_TOLERANCE = 1e-10;
  public static final double COMPUTATION_TOLERANCE = 1e-9;
  public static final double MACHINE_EPSILON = Double.longBitsToDouble(0x3ca0000000000001L);

  // relative tolerance, scaled by the mean magnitude once it exceeds 1
  public static boolean withinTolerance(double a, double b, double tol)
  {
    // Example: a=1000, b=1000.0000001, tol=1e-9 gives a threshold of 1e-6, so the 1e-7 gap counts
    // as equal; a==b covers equal infinities, whose difference is NaN.
    return a == b ||
      Math.abs(a - b) < tol * Math.max(1, Math.abs(a + b)/2);
  }


  // zero if the values are within tolerance of each other
  public static double difference(double a, double b, double tol)
  {
    if (withinTolerance(a, b, tol))
      return 0;
    return a - b;
  }


  public static boolean eq(double a, double b)
  {
    return withinTolerance(a, b, EXACT_TOLERANCE);
  }


  public static boolean gt(double a, double b)
  {
    return gt(a, b, EXACT_TOLERANCE);
  }

  public static boolean gt(double a, double b, double tol)
  {
    return (a > b  &&  ! withinTolerance(a, b, tol));
  }


  public static boolean lt(double a, double b)
  {
    return lt(a, b, EXACT_TOLERANCE);
  }


  public static boolean lt(double a, double b, double tol)
  {
    return (a < b  &&  ! withinTolerance(a, b, tol));
  }

  public static boolean ge(double a, double b)
  {
    // Unlike gt, a value slightly below b passes here when within EXACT_TOLERANCE.
    return (a >= b  ||  withinTolerance(a, b, EXACT_TOLERANCE));
  }

  public static boolean le(double a, double b)
  {
    return (a <= b  ||  withinTolerance(a, b, EXACT_TOLERANCE));
  }

  public static boolean eq(Object a,Object b){
	  // Throws ClassCastException unless both arguments are Numbers.
	  return eq(((Number) a).doubleValue() , ((Number) b).doubleValue());
  }
  
  public static double log10(double v){
	  return Math.log(v) / LN10;
  }

  public static int sign(final double d)
  {
	  return 
	  eq(d, 0) ? 0 : d > 0 ? 1 : -1;
  }
  
  public static int mod(int n, int m)
  {
    int rem = n % m;
    // Example: mod(-7, 3): -7 % 3 = -1, so 3 + -1 = 2.
    return rem >= 0 ? rem : m + rem;
  }

  
}
