/*
 * Tests the nine-slice configs D9PosConfig and D9EdgeInsetsF: placing a rect inside a given size,
 * copy constructors, equals and hashCode across every float field, a fastjson round trip, and
 * value equality of insets. The filled helper sets fields by reflection, so any public float field
 * added later is covered without changing the tests.
 */
package com.dalvevel.cloudbrushcore.utils.D9Bitmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.graphics.RectF;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** CORE-21: nine-slice position and inset configs. */
@RunWith(RobolectricTestRunner.class)
public class D9ConfigTest {

    /** Sets every public float field to a distinct value. */
    private static <T> T filled(T o) throws Exception {
        float v = 1.25f;
        // getFields covers public fields, inherited ones included. Starting at 1.25 and stepping
        // by 1 gives every float field its own value, so swapping two fields in a copy would break
        // equality.
        for (Field f : o.getClass().getFields()) {
            if (f.getType() == float.class && !Modifier.isStatic(f.getModifiers())) {
                f.setFloat(o, v);
                v += 1f;
            }
        }
        return o;
    }

    @Test
    public void rectBySizeCentresAScaledRect() {
        D9PosConfig c = new D9PosConfig();
        // The defaults give an 800 x 400 rect centred in 1000 x 500, that is 100..900 by 50..450.
        assertEquals(new RectF(100, 50, 900, 450), c.getRectBySize(new PointF(1000, 500)));
        c.centerXR = 0.25f;
        c.sizeCoefficient = 0.5f; // scales the size only, not the position
        // The centre x moves to 1000 * 0.25 = 250 and the width halves to 400, giving 50..450. The
        // height halves to 200 around y 250, giving 150..350.
        assertEquals(new RectF(50, 150, 450, 350), c.getRectBySize(new PointF(1000, 500)));
    }

    @Test
    public void posConfigCopyKeepsEveryFieldAndEqualsSeesEachOne() throws Exception {
        D9PosConfig src = filled(new D9PosConfig());
        D9PosConfig copy = new D9PosConfig(src);
        assertEquals(src, copy);
        assertEquals(src.hashCode(), copy.hashCode());
        for (Field f : D9PosConfig.class.getFields()) {
            if (f.getType() != float.class) continue;
            D9PosConfig changed = new D9PosConfig(src);
            // Each float field is changed on its own copy, and every such change must break
            // equality, so equals has to compare every field.
            f.setFloat(changed, -7f);
            assertNotEquals(f.getName(), src, changed);
        }
        // A null source given to the copy constructor yields a default config.
        assertEquals(new D9PosConfig(), new D9PosConfig(null));
    }

    @Test
    public void posConfigSurvivesAJsonRoundTrip() throws Exception {
        D9PosConfig src = filled(new D9PosConfig());
        // Serialising with fastjson and parsing back must keep every field.
        assertEquals(src, JSON.parseObject(JSON.toJSONString(src), D9PosConfig.class));
    }

    @Test
    public void edgeInsetsCopiesCompareByValue() {
        D9EdgeInsetsF i = new D9EdgeInsetsF(0.1f, 0.2f, 0.3f, 0.4f);
        assertEquals(i, new D9EdgeInsetsF(i)); // as InsetFill copies and compares them
        assertEquals(i, i.copy());
        assertNotEquals(i, new D9EdgeInsetsF(0.1f, 0.2f, 0.3f, 0.5f));
        // The cast picks the copy-constructor overload; a null source gives empty insets.
        assertTrue(new D9EdgeInsetsF((D9EdgeInsetsF) null).isEmpty());
        assertFalse(i.isEmpty());
    }
}
