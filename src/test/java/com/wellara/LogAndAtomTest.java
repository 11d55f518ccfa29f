/*
 * Checks the log and atom plugins through their Dart-side channels. Log writes each line at or
 * above its set level to one file in the given directory. Atom keeps the values it is given and
 * answers them both as a map and as a query string.
 */
package com.wellara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import standin.DartSide;
import standin.Hosts;

@RunWith(RobolectricTestRunner.class)
public class LogAndAtomTest {

    @Before
    public void launch() {
        Hosts.launch();
    }

    @Test
    public void logWritesEachLevelToTheFileLogAtTheGivenPath() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "logs");
        Map<String, Object> config = new HashMap<>();
        config.put("logPath", dir.getPath());
        config.put("bizName", "room");
        // Level 3 keeps d, i, w and e but drops v, as the file checks below show.
        config.put("logLevel", 3);
        assertTrue(DartSide.call("inke_log", "init", config).isSuccess());
        for (String level : new String[]{"v", "d", "i", "w", "e"}) {
            assertEquals(true, DartSide.call("inke_log", level, "line " + level).value);
        }
        // A null message is refused with false.
        assertEquals(false, DartSide.call("inke_log", "i", null).value);
        assertEquals(dir.getPath(), DartSide.call("inke_log", "getLogPath", null).value);

        File[] files = dir.listFiles();
        // All the written lines end up in a single file in the log directory.
        assertEquals(1, files.length);
        String log = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        assertFalse(log.contains("line v"));
        for (String level : new String[]{"d", "i", "w", "e"}) {
            assertTrue(log, log.contains("line " + level));
        }
    }

    @Test
    public void atomKeepsWhatWasSetAndAnswersItAsMapAndQuery() {
        assertTrue(DartSide.call("inke_atom", "init", null).isSuccess());
        assertEquals(true, DartSide.call("inke_atom", "setCv", "1.0.2").value);
        assertEquals(true, DartSide.call("inke_atom", "setLc", 42).value);
        // A null value is refused, while setLc's number 42 is kept and answered as the string 42.
        assertEquals(false, DartSide.call("inke_atom", "setCc", null).value);
        Map<String, Object> uidSid = new HashMap<>();
        uidSid.put("uid", "1001");
        uidSid.put("", "s 1");
        assertEquals(true, DartSide.call("inke_atom", "setUidSid", uidSid).value);

        Map<?, ?> atom = (Map<?, ?>) DartSide.call("inke_atom", "getAtomMap", null).value;
        assertEquals("1.0.2", atom.get("cv"));
        assertEquals("42", atom.get("lc"));
        assertEquals("1001", atom.get("uid"));
        assertEquals("s 1", atom.get("sid"));
        String query = (String) DartSide.call("inke_atom", "getAtomString", null).value;
        // The query string form-encodes its values, so the sid s 1 appears as s+1.
        assertTrue(query, query.contains("uid=1001") && query.contains("sid=s+1") && query.contains("cv=1.0.2"));
    }
}
