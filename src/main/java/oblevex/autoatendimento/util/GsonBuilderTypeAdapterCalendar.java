/*
 * Gson adapter that writes a Calendar as a text timestamp and reads it back using the same
 * pattern. Both directions use the device's default time zone and locale, so a value read on a
 * device in another zone can shift.
 */
package oblevex.autoatendimento.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class GsonBuilderTypeAdapterCalendar implements JsonSerializer<Calendar>, JsonDeserializer<Calendar> {

    @Override
    public JsonElement serialize(Calendar calendar, Type typeOfSrc, JsonSerializationContext context) {

        if(calendar==null){
            // Returning null lets Gson treat a null Calendar as JSON null.
            return null;
        } else {

            // A new formatter on each call avoids sharing SimpleDateFormat's mutable state between
            // calls. The pattern keeps milliseconds, so a round trip loses nothing finer than a
            // millisecond.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            return new JsonPrimitive(sdf.format(calendar.getTime()));
        }
    }

    @Override
    public Calendar deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        Calendar calendar;
        SimpleDateFormat sdf;

        try{
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            calendar = Calendar.getInstance();
            calendar.setTime(sdf.parse(json.getAsString()));

        } catch(ParseException p1){
            calendar = null;
        }

       return calendar;
    }
}
