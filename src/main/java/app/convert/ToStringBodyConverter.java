/*
 * Sends any value as a UTF-8 text/plain request body via String.valueOf, so a null value goes out
 * as the text "null".
 */
package app.convert;

import retrofit2.Converter;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import java.io.IOException;

public final class ToStringBodyConverter<T> implements Converter<T, RequestBody> {

    public static final ToStringBodyConverter<Object> INSTANCE = new ToStringBodyConverter<>();
    public static final MediaType MEDIA_TYPE = MediaType.parse("text/plain; charset=UTF-8");

    @Override
    public RequestBody convert(T value) throws IOException {
        return RequestBody.create(MEDIA_TYPE, String.valueOf(value));
    }
}
