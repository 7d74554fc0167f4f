/*
 * A Retrofit converter factory for String and the eight primitive types, boxed or not. Request
 * values of those types are all written as plain text through one ToStringBodyConverter. Responses
 * are routed to the matching parser in BodyConverters. Any other type gets null, so Retrofit goes
 * on to the next registered factory.
 */
package app.convert;

import retrofit2.Converter;
import retrofit2.Retrofit;

import app.convert.BodyConverters.BooleanBodyConverter;
import app.convert.BodyConverters.ByteBodyConverter;
import app.convert.BodyConverters.CharacterBodyConverter;
import app.convert.BodyConverters.DoubleBodyConverter;
import app.convert.BodyConverters.FloatBodyConverter;
import app.convert.BodyConverters.IntegerBodyConverter;
import app.convert.BodyConverters.LongBodyConverter;
import app.convert.BodyConverters.ShortBodyConverter;
import app.convert.BodyConverters.StringBodyConverter;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public final class BuiltInConverterFactory extends Converter.Factory {

    /**
     * Each call builds a new factory, but the converters it hands out are shared singletons.
     */
    public static BuiltInConverterFactory create() {
        return new BuiltInConverterFactory();
    }

    /** 请求转换器**/
    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // Compares by identity against Class objects, so parameterized types such as List<String>
        // never match and reach the null return.
        if (type == String.class || type == boolean.class || type == Boolean.class || type == byte.class
            || type == Byte.class || type == char.class || type == Character.class || type == double.class
            || type == Double.class || type == float.class || type == Float.class || type == int.class
            || type == Integer.class || type == long.class || type == Long.class || type == short.class
            || type == Short.class) {
            return ToStringBodyConverter.INSTANCE;
        }
        return null;
    }

    /** 响应转换器**/
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Each branch matches its own pair of Class objects, so the order of checks does not
        // change the result. A new type needs a branch here and a converter in BodyConverters.
        if (type == String.class) {
            return StringBodyConverter.INSTANCE;
        }
        if (type == Boolean.class || type == boolean.class) {
            return BooleanBodyConverter.INSTANCE;
        }
        if (type == Byte.class || type == byte.class) {
            return ByteBodyConverter.INSTANCE;
        }
        if (type == Character.class || type == char.class) {
            return CharacterBodyConverter.INSTANCE;
        }
        if (type == Double.class || type == double.class) {
            return DoubleBodyConverter.INSTANCE;
        }
        if (type == Float.class || type == float.class) {
            return FloatBodyConverter.INSTANCE;
        }
        if (type == Integer.class || type == int.class) {
            return IntegerBodyConverter.INSTANCE;
        }
        if (type == Long.class || type == long.class) {
            return LongBodyConverter.INSTANCE;
        }
        if (type == Short.class || type == short.class) {
            return ShortBodyConverter.INSTANCE;
        }
        // Returning null tells Retrofit that this factory declines the type.
        return null;
    }
}
