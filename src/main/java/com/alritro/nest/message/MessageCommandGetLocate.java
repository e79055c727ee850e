package com.alritro.nest.message;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.alritro.UcManager;
import com.alritro.nest.NSIMService;

/**
 * Remote command 70004: reports the device's last known position ("latitude,longitude", empty when
 * none is known) to the server as the command's receipt.
 */
public class MessageCommandGetLocate {

	protected void executeCommand(Context context, String id) {
		String content = "";
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location location = null;
			for (String provider : lm.getProviders(true)) {
				Location lastKnown = lm.getLastKnownLocation(provider);
				if (lastKnown != null && (location == null || lastKnown.getTime() > location.getTime())) {
					location = lastKnown;
				}
			}
			if (location != null) {
				content = location.getLatitude() + "," + location.getLongitude();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		UcManager.getInstance(context).messageFeedback(id, "received", "", content,
				NSIMService.getInstance(context).getSSoTicket());
	}
}
