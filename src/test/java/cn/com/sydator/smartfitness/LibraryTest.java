/*
 * These tests check how BleUtil parses raw advertisement bytes and how DataFormat packs status,
 * mode and level into the one-byte fff4 command. Advertising data is a run of length-type-value
 * structures in which the length byte counts the type byte plus the payload.
 */
package cn.com.sydator.smartfitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.com.sydator.www.otalibrary.BleUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Test
    public void scanRecordYieldsManufacturerDataAndServiceUuid() {
        // Structures: {02 01 06} flags; {03 FF 12 34} manufacturer data 12 34, giving "1234"; {03
        // 02 0D 18} a 16-bit service UUID stored little-endian, read as 180D. The trailing zero
        // length ends the record.
        byte[] record = {0x02, 0x01, 0x06, 0x03, (byte) 0xFF, 0x12, 0x34, 0x03, 0x02, 0x0D, 0x18, 0x00, 0x00};
        assertEquals("1234", BleUtil.getManufacturerData(record));
        assertEquals("180D", BleUtil.getServiceUUID(record));
        // Only flags, then the zero terminator, so neither lookup finds anything.
        byte[] flagsOnly = {0x02, 0x01, 0x06, 0x00};
        assertNull(BleUtil.getManufacturerData(flagsOnly));
        assertNull(BleUtil.getServiceUUID(flagsOnly));
        // A null record yields null instead of an exception.
        assertNull(BleUtil.getServiceUUID(null));
        // The second length byte claims five bytes where two remain.
        byte[] cut = {0x03, (byte) 0xFF, 0x12, 0x34, 0x05, 0x02, 0x0D};
        // The manufacturer structure ahead of the cut one still parses.
        assertEquals("1234", BleUtil.getManufacturerData(cut));
        assertNull(BleUtil.getServiceUUID(cut));
    }

    @Test
    public void fff4ByteHoldsStatusModeAndLevel() {
        // Status goes in bit 7, mode in bits 4-6 and level in bits 0-3: (1,1,3) gives
        // 0x80|0x10|0x03 = 0x93; (0,1,3) gives 0x13; (1,7,10) gives 0x80|0x70|0x0A = 0xFA.
        assertEquals((byte) 0x93, DataFormat.getFFF4FixedModeData(1, 1, 3));
        assertEquals((byte) 0x13, DataFormat.getFFF4FixedModeData(0, 1, 3));
        assertEquals((byte) 0xFA, DataFormat.getFFF4FixedModeData(1, 7, 10));
        // Status 2, mode 0, level 0 or level 11 each give 0 instead of a packed byte, so levels 1
        // to 10 are the accepted range.
        assertEquals(0, DataFormat.getFFF4FixedModeData(2, 1, 3));
        assertEquals(0, DataFormat.getFFF4FixedModeData(1, 0, 3));
        assertEquals(0, DataFormat.getFFF4FixedModeData(1, 1, 0));
        assertEquals(0, DataFormat.getFFF4FixedModeData(1, 1, 11));
    }
}
