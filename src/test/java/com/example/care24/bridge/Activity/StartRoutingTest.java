/*
 * Checks where the launcher screen routes under three stored states: nothing stored, a signed-in
 * user, and an installation flag with a stored corporate list. Each test resets TestApp and goes
 * through start(), which also requires the splash to finish itself, then compares the class of the
 * screen it started.
 */
package com.example.care24.bridge.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.example.care24.bridge.TestApp;
import com.example.care24.bridge.utils.PreferenceProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher routes by the stored preferences and finishes itself. */
@RunWith(RobolectricTestRunner.class)
public class StartRoutingTest {

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
    }

    /**
     * Launches the splash with an empty intent, requires it to be finishing, and returns the
     * activity it started, as launched by TestApp.next.
     */
    private Activity start() throws Exception {
        SplashScreenActivity splash = TestApp.launch(SplashScreenActivity.class, new Intent());
        assertTrue(splash.isFinishing());
        return TestApp.next(splash);
    }

    @Test
    public void freshInstallOpensLogin() throws Exception {
        assertEquals(LoginActivity.class, start().getClass());
    }

    @Test
    public void registeredUserOpensHome() throws Exception {
        TestApp.signIn("uid-start", "9000000001", "Asha");
        assertEquals(MainActivity.class, start().getClass());
    }

    @Test
    public void unfinishedInstallationOpensProfileCreationWithTheCorporateList() throws Exception {
        // The stored corporate list must reach CreateProfileActivity unchanged as its
        // corporate_list extra.
        PreferenceProvider.save("IS_INSTALLATION", "1");
        PreferenceProvider.save("CORPORATE_LIST", "{\"1\":{\"id\":\"1\",\"short_name\":\"Acme\"}}");
        Activity next = start();
        assertEquals(CreateProfileActivity.class, next.getClass());
        assertEquals(PreferenceProvider.get("CORPORATE_LIST"), next.getIntent().getStringExtra("corporate_list"));
    }
}
