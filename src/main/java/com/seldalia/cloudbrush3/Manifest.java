/*
 * Holds permission name strings as constants in a nested class, so code can refer to them without
 * repeating the literals.
 */
package com.seldalia.cloudbrush3;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.seldalia.cloudbrush3.permission.C2D_MESSAGE";
    public static final String MESSAGE = "com.seldalia.cloudbrush3.push.permission.MESSAGE";
    public static final String MIPUSH_RECEIVE = "com.seldalia.cloudbrush3.permission.MIPUSH_RECEIVE";
  }
}
