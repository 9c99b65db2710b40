/*
 * Checks that MyApp's flag starts false, and that setLuminatiEnabled(true) stores true under "ilu"
 * in the "pref" file, which isLuminateEnabled then reads.
 */
package com.tellavel.tools.mp4cutter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyAppTest {
    @Test
    public void luminateFlagIsKeptInThePrefFile() {
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        assertFalse(app.isLuminateEnabled());
        app.setLuminatiEnabled(true);
        assertTrue(app.getSharedPreferences("pref", 0).getBoolean("ilu", false));
        assertTrue(app.isLuminateEnabled());
    }
}
