/*
 * Reflects over the generated R.layout ids, inflates each one without a parent using a plain
 * activity's inflater, and fails with the name of the first layout that throws.
 */
package com.taldavik.accapp;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.LayoutInflater;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Every layout the code names inflates, with the app's own widget classes in it. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    @Test
    public void everyLayoutInflates() throws Exception {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(act);
        // The layout ids are public static int fields, so getInt(null) reads them without an
        // instance.
        for (Field f : R.layout.class.getFields()) {
            try {
                assertNotNull(inflater.inflate(f.getInt(null), null));
            } catch (RuntimeException e) {
                // The failure is wrapped so that the report carries the name of the layout that
                // failed.
                throw new AssertionError("layout " + f.getName(), e);
            }
        }
    }
}
