/*
 * Runs LoginUtils.login against BackendServer, seeded with one user, and checks what ends up in
 * the user database. Before each test the app is reset, the backend is started and the user is
 * added. After each test the backend is stopped. login reports through a callback, so each test
 * stores the result in an AtomicReference and calls StartFlow.runUntil until the result is set or
 * ten seconds pass.
 */
package com.mimefen.smartdevices.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.StartFlow;
import com.mimefen.smartdevices.database.UserDetails;
import com.mimefen.smartdevices.standin.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class LoginUtilsTest {

    @Before
    public void setUp() throws Exception {
        StartFlow.resetApp();
        StartFlow.startBackend();
        BackendServer.addUser("12015550123", "Ravi", "secret1", "ravi@example.com");
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    @Test
    public void loginAgainstTheBackendStoresTheReturnedProfile() {
        AtomicReference<Boolean> result = new AtomicReference<>();
        // The second argument puts the country code 1 in front of the 10-digit number, and the
        // stored profile keeps the two apart as phoneNumber 2015550123 and country code 1.
        LoginUtils.login(result::set, "2015550123", "12015550123", "secret1");
        StartFlow.runUntil(() -> result.get() != null, 10_000);

        assertTrue(result.get());
        UserDetails stored = App.getInstance().getUserDatabase().getDetailsDao().getDetails();
        assertEquals("Ravi", stored.name);
        assertEquals("ravi@example.com", stored.email);
        assertEquals("2015550123", stored.phoneNumber);
        assertEquals("1", stored.getCountryCode());
        assertTrue(stored.loggedIn);
        assertFalse(stored.getUserToken().isEmpty());
    }

    @Test
    public void wrongPasswordStoresNothing() {
        AtomicReference<Boolean> result = new AtomicReference<>();
        LoginUtils.login(result::set, "2015550123", "12015550123", "not-the-password");
        StartFlow.runUntil(() -> result.get() != null, 10_000);

        assertFalse(result.get());
        assertEquals(null, App.getInstance().getUserDatabase().getDetailsDao().getDetails());
        // A failed login also leaves requestStatus at NOT_REQUESTING.
        assertEquals(LoginUtils.RequestStatus.NOT_REQUESTING, LoginUtils.requestStatus);
    }
}
