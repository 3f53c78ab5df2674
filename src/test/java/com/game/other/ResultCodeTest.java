/*
 * Checks that ResultCode.parser turns each code value back into its constant, and gives null for
 * 999.
 */
package com.game.other;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ResultCodeTest {

    @Test
    public void parserMapsEachCodeBackElseNull() {
        for (ResultCode code : ResultCode.values()) {
            assertSame(code, ResultCode.parser(code.getCode()));
        }
        assertNull(ResultCode.parser(999));
    }
}
