/*
 * Writes a DataInstance of each DataType to JSON with CustomGson and reads it back, expecting the
 * same type and an equal value.
 */
package com.dranedor.koko.gson;

import static org.junit.Assert.assertEquals;

import com.dranedor.koko.configuration.DataDefinition;
import com.dranedor.koko.configuration.DataType;
import com.dranedor.koko.events.DataInstance;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomGsonTest {

    @Test
    public void dataInstanceOfEachTypeReadsBackAsWritten() {
        Gson gson = CustomGson.getCustomGson();
        // Gson's default date format keeps whole seconds
        Date date = new Date(System.currentTimeMillis() / 1000 * 1000);
        // Values line up by index with types; 1L << 40 lies beyond the int range, so a LONG
        // narrowed to int would fail the check.
        Serializable[] values = {date, 2.5, "MORNING", 42, 1L << 40, "home"};
        DataType[] types = {DataType.DATE, DataType.DOUBLE, DataType.ENUM, DataType.INT,
                DataType.LONG, DataType.STRING};
        // This fails once a DataType is added without a sample here.
        assertEquals(DataType.values().length, types.length);

        for (int i = 0; i < types.length; i++) {
            DataInstance written = new DataInstance(new DataDefinition("value", types[i]), values[i]);
            DataInstance read = gson.fromJson(gson.toJson(written), DataInstance.class);
            assertEquals(types[i], read.getDefinition().getType());
            // equals is used here, so the value must come back as the same class, for example
            // Integer 42 and not a Double.
            assertEquals(values[i], read.getData());
        }
    }
}
