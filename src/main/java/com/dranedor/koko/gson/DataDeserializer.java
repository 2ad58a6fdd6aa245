/*
 * Rebuilds a DataInstance from a JSON object. It first turns the definition member into a
 * DataDefinition through the Gson context, then reads the data member as the Java value that the
 * definition's type calls for.
 */
package com.dranedor.koko.gson;

import com.dranedor.koko.configuration.DataDefinition;
import com.dranedor.koko.configuration.DataType;
import com.dranedor.koko.events.DataInstance;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Date;

public class DataDeserializer implements JsonDeserializer<DataInstance> {

    @Override
    public DataInstance deserialize(JsonElement json, Type typeOfT,
                                    JsonDeserializationContext context) throws JsonParseException {
        // The definition is read first because its type decides how data is parsed; a JSON object
        // without a definition member makes get return null and this line throw.
        JsonObject jsonDefinition = json.getAsJsonObject().get("definition").getAsJsonObject();
        DataDefinition definition = context.deserialize(jsonDefinition, DataDefinition.class);

        JsonElement jsonData = json.getAsJsonObject().get("data");
        // Stays null when the type matches none of the branches below, so such an instance carries
        // no value.
        Serializable data = null;
        if (definition.getType() == DataType.DATE) {
            data = context.deserialize(jsonData, Date.class);
        } else if (definition.getType() == DataType.DOUBLE) {
            data = jsonData.getAsDouble();
        } else if (definition.getType() == DataType.ENUM) {
            // ENUM data stays a plain String here, not an enum constant.
            data = jsonData.getAsString();
        } else if (definition.getType() == DataType.INT) {
            data = jsonData.getAsInt();
        } else if (definition.getType() == DataType.LONG) {
            data = jsonData.getAsLong();
        } else if (definition.getType() == DataType.STRING) {
            data = jsonData.getAsString();
        }
        return new DataInstance(definition, data);
    }

}
