/*
 * Checks under Robolectric that a string saved through SharedPreferencesUtils reads back
 * unchanged, that clearAll with a key removes only that key, and that clear removes the rest.
 */
package com.calveno.zombiehero;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesUtilsTest {
    @Test
    public void storedDataIsReadBackAndCleared() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferencesUtils.setParam(context, GPIAPUtils.SpKey, "{\"orderId\":\"GPA.1\"}");
        SharedPreferencesUtils.setParam(context, "other", "kept");
        assertEquals("{\"orderId\":\"GPA.1\"}", SharedPreferencesUtils.getParam(context, GPIAPUtils.SpKey, ""));

        SharedPreferencesUtils.clearAll(context, GPIAPUtils.SpKey);
        // getParam gives back its default once the key is gone, so "none" here shows the removal,
        // while the untouched "other" key must still read "kept".
        assertEquals("none", SharedPreferencesUtils.getParam(context, GPIAPUtils.SpKey, "none"));
        assertEquals("kept", SharedPreferencesUtils.getParam(context, "other", "none"));

        SharedPreferencesUtils.clear(context);
        assertEquals("none", SharedPreferencesUtils.getParam(context, "other", "none"));
    }
}
