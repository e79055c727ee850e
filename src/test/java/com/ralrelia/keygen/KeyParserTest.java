package com.ralrelia.keygen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alritro.stubs.door.DoorKeys;
import com.ralrelia.keys.model.KeyRecord;
import com.talvelio.api.lling.exception.LlingException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KeyParserTest {

    @Test
    public void parsesBothKeyFormatsForEachSerialLength() throws Exception {
        long now = System.currentTimeMillis();
        // The start time is in seconds (now / 1000). The parsed key is type 3 and valid.
        KeyRecord timed = KeyParser.getInstance().parseKey(DoorKeys.timedKey("112312345", now / 1000, 30));
        assertEquals(3, timed.getType());
        assertEquals("112312345", timed.getSnCode());
        assertEquals("54321321", timed.getPassword());
        assertTrue(timed.isValid());

        // The time is in milliseconds here, unlike timedKey. The parsed key is type 2 and not
        // valid.
        KeyRecord wifi = KeyParser.getInstance().parseKey(DoorKeys.wifiKey("2012468ACF0", "door-pass", now - 1000, "R1"));
        assertEquals(2, wifi.getType());
        assertEquals("2012468ACF0", wifi.getSnCode());
        assertEquals("door-pass", wifi.getPassword());
        assertFalse(wifi.isValid());

        // The serial's length picks the parser: 9, 11 and 13 characters each give their own MAC.
        assertEquals("00:0E:0B:39:30:7B", CodeParserFactory.getInstance().createParser("112312345").getMac());
        assertEquals("44:33:11:16:66:78", CodeParserFactory.getInstance().createParser("2012468ACF0").getMac());
        assertEquals("A0:B1:C2:D3:E4:F5", CodeParserFactory.getInstance().createParser("7A0B1C2D3E4F5").getMac());
        assertEquals("62948", CodeParserFactory.getInstance().createParser("7A0B1C2D3E4F5").getPassword());
    }

    @Test(expected = LlingException.class)
    public void rejectsAKeyThatIsNoKey() {
        // Text that is no key must throw LlingException, not return a record.
        KeyParser.getInstance().parseKey("{not a key}3");
    }
}
