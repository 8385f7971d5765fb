/*
 * Checks SdkManager's rules for setup properties: unknown keys and non-text values raise
 * ConfigException, text values are trimmed in place, and the poll interval and timeout are read as
 * milliseconds with a floor of 3000.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The setup properties' rules. The code's property keys are blank, so "" is the one known key. */
@RunWith(RobolectricTestRunner.class)
public class PropertiesTest {
    /**
     * Takes Objects so a test can store a non-String value, which Properties.put allows.
     */
    private static Properties props(Object key, Object value) {
        Properties properties = new Properties();
        properties.put(key, value);
        return properties;
    }

    @Test
    public void unknownKeyOrValueRaisesConfigException() {
        assertThrows(ConfigException.class, () -> Apptimize.setup(RuntimeEnvironment.getApplication(), "key", null, props("pollInterval", "5000")));
        assertThrows(ConfigException.class, () -> SdkManager.validateProperties(props("", 5000L)));
        Properties known = props("", " 5000 ");
        SdkManager.validateProperties(known);
        // validateProperties writes the trimmed value back into the same Properties.
        assertEquals("5000", known.getProperty(""));
    }

    @Test
    public void pollIntervalAndTimeoutUnder3000Become3000() {
        // 1000 and 2999 both rise to 3000, while 4000 is kept; an absent key gives null, not the
        // floor.
        assertEquals(Long.valueOf(3000), SdkManager.readPollIntervalMs(props("", "1000")));
        assertEquals(Long.valueOf(3000), SdkManager.readTimeoutMs(props("", "2999")));
        assertEquals(Long.valueOf(4000), SdkManager.readTimeoutMs(props("", "4000")));
        assertNull(SdkManager.readPollIntervalMs(new Properties()));
    }

    @Test
    public void badNumberRaisesConfigException() {
        // Text that is no plain number, including a unit suffix such as "3s", is rejected.
        assertThrows(ConfigException.class, () -> SdkManager.readPollIntervalMs(props("", "soon")));
        assertThrows(ConfigException.class, () -> SdkManager.readTimeoutMs(props("", "3s")));
    }
}
