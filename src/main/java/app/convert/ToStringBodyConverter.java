package app.convert;

import Cd.e_2;

import dd.H_2;
import dd.z_2;

import java.io.IOException;

public final class ToStringBodyConverter<T> implements e_2<T, H_2> {

    public static final ToStringBodyConverter<Object> INSTANCE = new ToStringBodyConverter<>();
    public static final z_2 MEDIA_TYPE = z_2.j("text/plain; charset=UTF-8");

    @Override
    public H_2 convert(T value) throws IOException {
        // String.valueOf turns 42 into "42", true into "true" and null into "null".
        return H_2.d(MEDIA_TYPE, String.valueOf(value));
    }
}
