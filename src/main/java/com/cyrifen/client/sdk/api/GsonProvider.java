package com.cyrifen.client.sdk.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.cyrifen.client.sdk.model.device.CameraDevice;
import com.cyrifen.client.sdk.model.device.Device;
import com.cyrifen.client.sdk.model.device.OpenerDevice;

import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.TimeZone;
import java.util.function.Function;
import java.util.function.LongFunction;

/**
 * The Gson set up for the hub's JSON. An Instant travels as epoch milliseconds, a Duration as
 * whole seconds, a LocalTime as its second of the day, a LocalDateTime as its ISO text and a
 * TimeZone as its id. A Device is read
 * as a CameraDevice when its deviceType is 300 and as an OpenerDevice otherwise, as
 * SdkUtils.parseDevice does.
 */
public class GsonProvider {

    private static Gson gson;

    /**
     * A new instance on every call.
     */
    public static Gson create() {
        return new GsonBuilder()
                .registerTypeAdapter(Instant.class, longAdapter(Instant::toEpochMilli, Instant::ofEpochMilli))
                .registerTypeAdapter(Duration.class, longAdapter(Duration::getSeconds, Duration::ofSeconds))
                .registerTypeAdapter(LocalTime.class, longAdapter(time -> (long) time.toSecondOfDay(), LocalTime::ofSecondOfDay))
                .registerTypeAdapter(LocalDateTime.class, stringAdapter(LocalDateTime::toString, LocalDateTime::parse))
                .registerTypeHierarchyAdapter(TimeZone.class, stringAdapter(TimeZone::getID, TimeZone::getTimeZone))
                .registerTypeAdapter(Device.class, (JsonDeserializer<Device>) (json, type, context) -> {
                    JsonElement deviceType = json.getAsJsonObject().get("deviceType");
                    boolean camera = deviceType != null && deviceType.getAsInt() == 300;
                    return context.deserialize(json, camera ? CameraDevice.class : OpenerDevice.class);
                })
                .create();
    }

    /**
     * The shared instance, built on first use.
     */
    public static synchronized Gson getGson() {
        if (gson == null) {
            gson = create();
        }
        return gson;
    }

    public static Gson get() {
        return getGson();
    }

    private static <T> TypeAdapter<T> stringAdapter(final Function<T, String> toText, final Function<String, T> fromText) {
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                out.value(toText.apply(value));
            }

            @Override
            public T read(JsonReader in) throws IOException {
                return fromText.apply(in.nextString());
            }
        }.nullSafe();
    }

    private static <T> TypeAdapter<T> longAdapter(final Function<T, Long> toLong, final LongFunction<T> fromLong) {
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                out.value(toLong.apply(value));
            }

            @Override
            public T read(JsonReader in) throws IOException {
                return fromLong.apply(in.nextLong());
            }
        }.nullSafe();
    }
}
