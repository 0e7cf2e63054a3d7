/*
 * Checks ParseFactory on its own. parse must give null for null, empty, too-short and unknown
 * replies. Its TPEnableData result must agree with UsbUtils.isTpData, and parseKey must name key
 * codes 26 to 30.
 */
package com.valsato.sdk.utils;

import static com.valsato.sdk.DeepVueSDKTest.bytes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valsato.sdk.bean.TPEnableData;

import org.junit.Test;

/** The replies ParseFactory drops, and the touch-pad keys it names. */
public class ParseFactoryTest {

    @Test
    public void dropsNullShortAndUnknownReplies() {
        // bytes(0xE0, 0x01) lacks the value byte that the volume reply bytes(0xE0, 0x01, 6)
        // carries in DeepVueSDKTest; the heartbeat and the empty array are dropped too.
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
            // Only agreement is checked: a reply may be dropped by both or be a key by both.
            assertEquals(ParseFactory.parse(reply) instanceof TPEnableData, UsbUtils.isTpData(reply));
        }
        assertEquals("KEY_UP", ParseFactory.parseKey((byte) 28));
        assertEquals("KEY_DOWN", ParseFactory.parseKey((byte) 29));
        assertEquals("KEY_LEFT", ParseFactory.parseKey((byte) 26));
        assertEquals("KEY_RIGHT", ParseFactory.parseKey((byte) 27));
        assertEquals("KEY_CLICK", ParseFactory.parseKey((byte) 30));
        // Codes without a name give the prefix followed by the code, here 5.
        assertTrue(ParseFactory.parseKey((byte) 5).startsWith("其他:5, "));
    }
}
