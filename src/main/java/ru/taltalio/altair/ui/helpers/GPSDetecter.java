/*
 * Looks up the system LocationManager through the Context given to the constructor and keeps it in
 * a field.
 */
package ru.taltalio.altair.ui.helpers;

import android.content.Context;
import android.location.LocationManager;

public class GPSDetecter {

	LocationManager mLocationManager;

	public GPSDetecter(Context context){

		mLocationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

	}
	
	public void start(){

	}

	
}
