package ru.taltalio.altair.net.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import ru.taltalio.altair.db.model.filters.CheckboxValue;
import ru.taltalio.altair.db.model.filters.IntervalValue;
import ru.taltalio.altair.db.model.filters.Parameter;
import ru.taltalio.altair.db.model.filters.Value;

/**
 * Builds the concrete filter value from the filter JSON: an IntervalValue for a value typed
 * "interval" (or, without a type, one holding from/to/unit), a CheckboxValue otherwise
 * (checkbox and color values).
 */
public class ValueDeserializer implements JsonDeserializer<Value> {

    @Override
    public Value deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject object = json.getAsJsonObject();
        boolean interval;
        JsonElement type = object.get("type");
        if (type != null && type.isJsonPrimitive()) {
            interval = Parameter.TYPE_INTERVAL.equals(type.getAsString());
        } else {
            interval = object.has("from") || object.has("to") || object.has("unit");
        }
        return context.deserialize(json, interval ? IntervalValue.class : CheckboxValue.class);
    }
}
