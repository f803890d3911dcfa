/*
 * Holds the package-qualified custom permission strings C2D_MESSAGE and RECEIVE_ADM_MESSAGE as
 * constants nested in the permission class.
 */
package com.selvimex.diversitech;

public final class Manifest {
  
  public static final class permission {
    
    public static final String C2D_MESSAGE = "com.selvimex.diversitech.permission.C2D_MESSAGE";
    
    public static final String RECEIVE_ADM_MESSAGE = "com.selvimex.diversitech.permission.RECEIVE_ADM_MESSAGE";
    
  }
}
