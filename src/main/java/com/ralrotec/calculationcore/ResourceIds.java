/*
 * Holds fixed integer identifiers, grouped in a nested Ids class with one constant per named
 * entry. The values are opaque and must match what they are looked up against.
 */
package com.ralrotec.calculationcore;

public final class ResourceIds
{
  public static final class Ids
  {
    public static final int fibo_generator = 2131558410;
    public static final int next_prime = 2131558422;
    public static final int prime_check = 2131558425;
    public static final int prime_generator = 2131558426;
    public static final int quad_solver = 2131558427;
    public static final int sys_eqn_xy_solver = 2131558430;
  }
}
