package com.valsato.sdk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valsato.sdk.bean.AudioVolumeData;
import com.valsato.sdk.bean.LightStatusData;
import com.valsato.sdk.bean.TPEnableData;
import com.valsato.sdk.bean.TPQueryData;
import com.valsato.sdk.bean.factoy.FlagData;
import com.valsato.sdk.bean.factoy.SNData;
import com.valsato.sdk.bean.factoy.VersionData;

import org.junit.Test;

/** Each reply header ParseFactory routes, and the replies it drops. */
public class ParseFactoryTest {

    static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    @Test
    public void routesEachReplyToItsBean() {
        assertEquals(9, ((AudioVolumeData) ParseFactory.parse(bytes(0xE0, 0x01, 9))).getVolume());
        assertTrue(((LightStatusData) ParseFactory.parse(bytes(0xE1, 0x01))).isLight());
        assertFalse(((LightStatusData) ParseFactory.parse(bytes(0xE1, 0x00))).isLight());
        assertEquals(26, ((TPEnableData) ParseFactory.parse(bytes(0xE2, 0x00, 26))).getKey());
        assertEquals(30, ((TPEnableData) ParseFactory.parse(bytes(0xE2, 0x02, 30))).getKey());
        assertTrue(((TPQueryData) ParseFactory.parse(bytes(0xE2, 0x01, 1))).isEnable());
        assertFalse(((TPQueryData) ParseFactory.parse(bytes(0xE2, 0x01, 0))).isEnable());
        assertArrayEquals(bytes(5, 6), ((FlagData) ParseFactory.parse(bytes(0xE4, 0x01, 5, 6))).getFlag());
        assertArrayEquals(bytes('X', '1'), ((SNData) ParseFactory.parse(bytes(0xE4, 0x00, 'X', '1'))).getSN());
        assertArrayEquals(bytes('1', '.', '2'), ((VersionData) ParseFactory.parse(bytes(0xE5, '1', '.', '2'))).getVersion());
    }

    @Test
    public void dropsNullShortAndUnknownReplies() {
        byte[][] dropped = {null, bytes(0xE0, 0x01), bytes(0xE0, 0x00, 3), bytes(0xE1), bytes(0xE2, 0x00, 0),
                bytes(0xE2, 0x02, 0), bytes(0xE2, 0x01), bytes(0xE2, 0x03, 1), bytes(0xE4, 0x01), bytes(0xE4, 0x00),
                bytes(0xE4, 0x02, 1), bytes(0xE5), bytes(0xE7, 0x00), bytes()};
        for (byte[] reply : dropped) {
            assertNull(ParseFactory.parse(reply));
        }
    }

    @Test
    public void touchPadKeysMatchUsbUtilsAndParseKey() {
        for (byte[] reply : new byte[][]{bytes(0xE2, 0x00, 28), bytes(0xE2, 0x02, 1), bytes(0xE2, 0x00, 0), bytes(0xE2, 0x01, 1)}) {
            assertEquals(ParseFactory.parse(reply) instanceof TPEnableData, UsbUtils.isTpData(reply));
        }
        assertEquals("KEY_UP", ParseFactory.parseKey((byte) 28));
        assertEquals("KEY_DOWN", ParseFactory.parseKey((byte) 29));
        assertEquals("KEY_LEFT", ParseFactory.parseKey((byte) 26));
        assertEquals("KEY_RIGHT", ParseFactory.parseKey((byte) 27));
        assertEquals("KEY_CLICK", ParseFactory.parseKey((byte) 30));
        assertTrue(ParseFactory.parseKey((byte) 5).startsWith("其他:5, "));
    }
}
