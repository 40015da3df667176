package com.example.care24.bridge.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Numbers saved as int or long read back as their text, as callers compare and parse them. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceProviderTest {

    @Before
    public void init() {
        PreferenceProvider.initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void intAndLongValuesReadBackAsText() {
        PreferenceProvider.save("READ_RECEIPT_SETTING", 1);
        PreferenceProvider.save("INSTALLATION_TIMESTAMP", 1712345678901L);

        assertEquals("1", PreferenceProvider.get("READ_RECEIPT_SETTING"));
        assertEquals(1712345678901L, Long.parseLong(PreferenceProvider.get("INSTALLATION_TIMESTAMP")));
    }

    @Test
    public void removedKeyIsGoneAndReadsAsEmptyText() {
        PreferenceProvider.save("IS_ON_ANOTHER_CALL", 0);
        PreferenceProvider.removeKey("IS_ON_ANOTHER_CALL");

        assertFalse(PreferenceProvider.contains("IS_ON_ANOTHER_CALL"));
        assertEquals("", PreferenceProvider.get("IS_ON_ANOTHER_CALL"));
    }
}
