/*
 * Turns a whole Retrofit response body into a String or a boxed primitive. Each nested converter
 * reads the body fully with ResponseBody.string() and parses the text with the matching wrapper's
 * valueOf. Each keeps one shared INSTANCE because it holds no state, and BuiltInConverterFactory
 * picks among them by the requested type.
 */
package app.convert;

import retrofit2.Converter;

import okhttp3.ResponseBody;

import java.io.IOException;

public final class BodyConverters {

    /**
     * Returns the body text unchanged, so an empty body yields "" rather than null.
     */
    public static final class StringBodyConverter implements Converter<ResponseBody, String> {

        public static final StringBodyConverter INSTANCE = new StringBodyConverter();

        @Override
        public String convert(ResponseBody value) throws IOException {
            return value.string();
        }
    }

    public static final class BooleanBodyConverter implements Converter<ResponseBody, Boolean> {
        public static final BooleanBodyConverter INSTANCE = new BooleanBodyConverter();

        @Override
        public Boolean convert(ResponseBody value) throws IOException {
            // Boolean.valueOf never throws. Only "true" in any letter case gives true, so "1",
            // "yes" or an empty body all give false.
            return Boolean.valueOf(value.string());
        }
    }

    public static final class ByteBodyConverter implements Converter<ResponseBody, Byte> {
        public static final ByteBodyConverter INSTANCE = new ByteBodyConverter();

        @Override
        public Byte convert(ResponseBody value) throws IOException {
            // Parse errors come out as NumberFormatException, not IOException. For example, "128"
            // fails because a byte holds only -128 to 127, and a body with a trailing newline
            // fails too.
            return Byte.valueOf(value.string());
        }
    }

    public static final class CharacterBodyConverter implements Converter<ResponseBody, Character> {
        public static final CharacterBodyConverter INSTANCE = new CharacterBodyConverter();

        @Override
        public Character convert(ResponseBody value) throws IOException {
            String body = value.string();
            // Requires exactly one char: "a" passes, while "" or "ab" fails with an IOException
            // naming the length (0 or 2).
            if (body.length() != 1) {
                throw new IOException("Expected body of length 1 for Character conversion but was "
                    + body.length());
            }
            return body.charAt(0); // 0 is the first character.
        }
    }

    public static final class DoubleBodyConverter implements Converter<ResponseBody, Double> {

        public static final DoubleBodyConverter INSTANCE = new DoubleBodyConverter();

        @Override
        public Double convert(ResponseBody value) throws IOException {
            // Unlike the integer converters, Double.valueOf and Float.valueOf accept surrounding
            // whitespace and forms such as "1e3" or "NaN".
            return Double.valueOf(value.string());
        }
    }

    public static final class FloatBodyConverter implements Converter<ResponseBody, Float> {
        public static final FloatBodyConverter INSTANCE = new FloatBodyConverter();

        @Override
        public Float convert(ResponseBody value) throws IOException {
            return Float.valueOf(value.string());
        }
    }

    public static final class IntegerBodyConverter implements Converter<ResponseBody, Integer> {
        public static final IntegerBodyConverter INSTANCE = new IntegerBodyConverter();

        @Override
        public Integer convert(ResponseBody value) throws IOException {
            // Text beyond the int range, such as "2147483648", throws NumberFormatException; only
            // LongBodyConverter can read it.
            return Integer.valueOf(value.string());
        }
    }

    public static final class LongBodyConverter implements Converter<ResponseBody, Long> {
        public static final LongBodyConverter INSTANCE = new LongBodyConverter();

        @Override
        public Long convert(ResponseBody value) throws IOException {
            return Long.valueOf(value.string());
        }
    }

    public static final class ShortBodyConverter implements Converter<ResponseBody, Short> {
        public static final ShortBodyConverter INSTANCE = new ShortBodyConverter();

        @Override
        public Short convert(ResponseBody value) throws IOException {
            return Short.valueOf(value.string());
        }
    }

}
