package com.mimefen.smartdevices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.LiveData;
import android.os.Looper;

import com.google.gson.Gson;
import com.mimefen.smartdevices.database.PlaceRecord;
import com.mimefen.smartdevices.database.UserDetails;
import com.mimefen.smartdevices.db.contacts.Contact;
import com.mimefen.smartdevices.things.model.AccessDetail;
import com.mimefen.smartdevices.things.model.DeviceDescription;
import com.mimefen.smartdevices.things.model.LockInfo;
import com.mimefen.smartdevices.things.model.PlaceInfo;
import com.mimefen.smartdevices.things.model.Thing;
import com.mimefen.smartdevices.things.model.ThingNotification;
import com.mimefen.smartdevices.things.model.UserGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

    private static PlaceRecord place(String id, String name) {
        return new PlaceRecord(id, name, "Map " + name, 12.97, 77.59, "\"HomeWifi\"", "AA:BB", "Home",
                "Home type", "Indiranagar", "Bengaluru", "1 Main Road", new ArrayList<>(Arrays.asList("HomeWifi`!`aa:bb")), "2nd floor");
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void placeThingAndContactReadBackWithEveryField() {
        AppDatabase db = App.getInstance().getDatabase();
        Gson gson = new Gson();

        PlaceRecord place = place("doc-1", "Home");
        db.getMyPlacesDao().insertPlace(place);
        assertEquals(gson.toJson(place), gson.toJson(db.getMyPlacesDao().getPlaceByName("Home")));

        HashMap<String, String> custom = new HashMap<>();
        custom.put("color", "red");
        Thing thing = new Thing("profile-1", "thing/esp-01", "srv-9", "add", "switch", 1700000000000L,
                new PlaceInfo("doc-1", "Home", "Home", 12.97, 77.59, true), new ArrayList<>(),
                new ArrayList<>(Arrays.asList("+911234567890")),
                new ArrayList<>(Arrays.asList(new UserGroup("guests", new ArrayList<>(Arrays.asList("+919999")), new ArrayList<>(), new ArrayList<>()))),
                true, new DeviceDescription("M-1", "Switch 4", "SN-1", "Acme", "https://acme.example/"),
                true, false, true, false, "sw4", "1.2", "sw2", "1.0", 42, "sw", "Hall", "\"HomeWifi\"", 1.5f,
                1700000001000L, 3, "secret", new LockInfo("lock-data", 5, new ArrayList<>(Arrays.asList(new AccessDetail("guest", "Ann", "+9111", "code", 1L, 2L)))),
                custom);
        db.getThingDao().insertThing(thing);
        assertEquals(gson.toJson(thing), gson.toJson(db.getThingDao().getThing("thing/esp-01", "profile-1")));

        Contact contact = new Contact();
        contact.setId(7);
        contact.setPhoneNumber("+919876543210");
        contact.setDisplayName("Asha");
        contact.setDisplayImage("content://photo/7");
        contact.setEmail("asha@example.com");
        contact.setIsCogconUser("yes");
        contact.setHasWhatsAppContact(true);
        contact.setPhoneNumberType("MOBILE");
        contact.setHasDuoAppContact(true);
        contact.setFavourite(true);
        db.getContactDao().insert(contact);
        assertEquals(gson.toJson(contact), gson.toJson(db.getContactDao().getByPhoneNumber("+919876543210")));
    }

    @Test
    public void liveDataQuerySeesALaterInsert() throws InterruptedException {
        AppDatabase db = App.getInstance().getDatabase();
        LiveData<List<PlaceRecord>> places = db.getMyPlacesDao().getAllPlacesLive();
        List<List<PlaceRecord>> seen = new ArrayList<>();
        places.observeForever(seen::add);
        waitFor(() -> seen.size() == 1);
        assertTrue(seen.get(0).isEmpty());

        db.getMyPlacesDao().insertPlace(place("doc-2", "Office"));
        waitFor(() -> seen.size() == 2);
        assertEquals("Office", seen.get(1).get(0).placeName);
    }

    @Test
    public void clearAllTablesEmptiesBothDatabases() {
        AppDatabase db = App.getInstance().getDatabase();
        AppDatabaseUserContext userDb = App.getInstance().getUserDatabase();
        db.getMyPlacesDao().insertPlace(place("doc-3", "Gym"));
        userDb.getDetailsDao().insertDetails(new UserDetails("Asha", "+919876543210", "pw", "asha@example.com",
                "otp", "token", true, "+91", 1L, "REF", 0L));
        userDb.getThingNotificationDao().insert(new ThingNotification("thing/esp-01", new HashMap<>()));

        db.clearAllTables();
        userDb.clearAllTables();

        assertTrue(db.getMyPlacesDao().getAllPlaces().isEmpty());
        assertNull(userDb.getDetailsDao().getDetails());
        assertNull(userDb.getThingNotificationDao().getByMacId("thing/esp-01"));
    }
}
