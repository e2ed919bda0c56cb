/*
 * Checks that every R field whose name the app's resources resolve holds the same integer that the
 * runtime lookup returns, so code using R constants finds the shipped resources.
 */
package com.dravonex.kymh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void everyShippedResourceKeepsItsValueFromRJava() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        int shipped = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            for (Field field : type.getFields()) {
                int id = res.getIdentifier(field.getName(), type.getSimpleName(), pkg);
                // getIdentifier returns 0 for names that are not shipped, and those are skipped.
                // shipped must end above 0, so a run that matches nothing cannot pass.
                if (id != 0) {
                    shipped++;
                    assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null), id);
                }
            }
        }
        assertTrue(shipped > 0);
    }
}
