/*
 * Holds the package's custom permission name as a compile-time constant, so code can refer to it
 * without repeating the string.
 */
package com.torriren.geoforecast;

//*****************************************************************************
public final class Manifest
//*****************************************************************************
{
	//*****************************************************************************
	public static final class permission
	{//*****************************************************************************
		public static final java.lang.String C2D_MESSAGE = "com.torriren.geoforecast.permission.C2D_MESSAGE";
	}
}
