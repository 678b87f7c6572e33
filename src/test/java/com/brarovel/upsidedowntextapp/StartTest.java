/*
 * Checks the two start states set up through AppHarness, with reset run before each test. Without
 * storeInstall, MainActivity opens locked: it shows the default text upside down, the message box
 * is disabled and every checked control lacks a click listener. With storeInstall, the message box
 * is enabled and the same controls gain listeners.
 */
package com.brarovel.upsidedowntextapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: MainActivity starts; a side-loaded install is locked, a store install is not. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        AppHarness.reset();
    }

    @Test
    public void sideLoadedInstallStartsLocked() {
        MainActivity activity = AppHarness.start();
        EditText editText = activity.findViewById(R.id.editText);
        TextView upsideDown = activity.findViewById(R.id.upsideDownTextViewAutoSize);
        String defaultText = activity.getString(R.string.editText_text_default);

        assertEquals(defaultText, editText.getText().toString());
        assertEquals(defaultText, upsideDown.getText().toString());
        // The view is turned 180 degrees to show the message upside down, and the zero delta
        // demands exactly 180.
        assertEquals(180f, upsideDown.getRotation(), 0f);
        assertFalse(editText.isEnabled());
        assertFalse(activity.findViewById(R.id.clearBtn).findViewById(R.id.utilityCardViewBorder).hasOnClickListeners());
        assertFalse(activity.findViewById(R.id.fabQuickSetNormal).hasOnClickListeners());
        assertFalse(activity.findViewById(R.id.fabQuickSetMini).hasOnClickListeners());
        assertFalse(AppHarness.utilityButton(activity, 0).hasOnClickListeners());
    }

    @Test
    public void storeInstallStartsUnlocked() {
        AppHarness.storeInstall();
        MainActivity activity = AppHarness.start();

        assertTrue(activity.findViewById(R.id.editText).isEnabled());
        assertTrue(activity.findViewById(R.id.clearBtn).findViewById(R.id.utilityCardViewBorder).hasOnClickListeners());
        assertTrue(activity.findViewById(R.id.fabQuickSetNormal).hasOnClickListeners());
        // All four utility buttons, indices 0 to 3, get listeners in an unlocked install.
        for (int i = 0; i < 4; i++)
            assertTrue(AppHarness.utilityButton(activity, i).hasOnClickListeners());
    }
}
