/*
 * Checks TempUtil.formatCount: 9999 stays as is, while 123456 / 10^4 = 12.3456 shows as 12.3万 and
 * 987654321 / 10^8 = 9.876 rounds to 9.9亿.
 */
package com.evmeto.livesdk;

import static org.junit.Assert.assertEquals;

import com.evmeto.livesdk.utils.TempUtil;

import org.junit.Test;

public class CountFormatTest {
    @Test
    public void countsOfTenThousandAndMoreShowInWanAndYi() {
        assertEquals("9999", TempUtil.formatCount("9999"));
        assertEquals("12.3万", TempUtil.formatCount("123456"));
        assertEquals("9.9亿", TempUtil.formatCount("987654321"));
    }
}
