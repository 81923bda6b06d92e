package com.fendafen.onetrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ListView;

import com.fendafen.onetrack.domains.ShipmentObject;
import com.fendafen.onetrack.enums.ShipmentFolder;
import com.fendafen.onetrack.gui.MainActivity;

import org.junit.Test;

public class StartTest extends AppTest {

	@Test
	public void startOpensOverviewWithSavedShipmentsInTheirTabs() throws Exception {
		save("SPX1234567", ShipmentFolder.Incoming);
		save("NPK1112223", ShipmentFolder.Outgoing);
		app.onCreate();

		SplashScreenActivity splash = start(SplashScreenActivity.class);
		assertTrue(splash.isFinishing());
		MainActivity main = next(splash, MainActivity.class);

		ListView in = main.findViewById(R.id.list1);
		ListView out = main.findViewById(R.id.list2);
		assertEquals(1, in.getAdapter().getCount());
		assertEquals("SPX1234567", ((ShipmentObject) in.getAdapter().getItem(0)).getRefValue());
		assertEquals("NPK1112223", ((ShipmentObject) out.getAdapter().getItem(0)).getRefValue());
		assertFalse(app.getSharedPreferences(SplashScreenActivity.class.getSimpleName(), Context.MODE_PRIVATE)
				.getString("registration_id", "").isEmpty());
	}
}
