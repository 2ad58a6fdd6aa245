/*
 * Writes a DataInstance as a JSON object with id, definition and data members, the layout
 * DataDeserializer reads back. The definition goes through the Gson context. The data value is
 * serialized under a declared type chosen from the definition's type.
 */
package com.dranedor.koko.gson;

import com.dranedor.koko.configuration.DataDefinition;
import com.dranedor.koko.configuration.DataType;
import com.dranedor.koko.events.DataInstance;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

public class DataSerializer implements JsonSerializer<DataInstance> {

    @Override
    public JsonElement serialize(DataInstance src, Type typeOfSrc,
                                 JsonSerializationContext context) {
        DataDefinition definition = src.getDefinition();

        JsonObject json = new JsonObject();
        json.addProperty("id", src.getId());
        json.add("definition", context.serialize(definition));

        // An explicit type makes Gson encode the value by that type rather than by its runtime
        // class; a type matching no branch leaves the data member out of the JSON entirely.
        if (definition.getType() == DataType.DATE) {
            json.add("data", context.serialize(src.getData(), Date.class));
        } else if (definition.getType() == DataType.DOUBLE) {
            json.add("data", context.serialize(src.getData(), double.class));
        } else if (definition.getType() == DataType.ENUM) {
            // ENUM data is written as a string, matching the deserializer, which reads it back
            // with getAsString.
            json.add("data", context.serialize(src.getData(), String.class));
        } else if (definition.getType() == DataType.INT) {
            json.add("data", context.serialize(src.getData(), int.class));
        } else if (definition.getType() == DataType.LONG) {
            json.add("data", context.serialize(src.getData(), long.class));
        } else if (definition.getType() == DataType.STRING) {
            json.add("data", context.serialize(src.getData(), String.class));
        }
        return json;
    }
}
