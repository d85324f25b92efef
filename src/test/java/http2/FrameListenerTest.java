/*
 * Checks that FrameListener.NO_OP consumes exactly the frame's 4 bytes, "abcd", from the source,
 * leaves "NEXT" for the next reader, and returns true.
 */
package http2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import okio.Buffer;

public class FrameListenerTest {
    @Test
    public void noOpListenerSkipsExactlyTheFramesData() throws Exception {
        Buffer source = new Buffer().writeUtf8("abcdNEXT");
        assertTrue(FrameListener.NO_OP.onData(3, source, 4, false));
        assertEquals("NEXT", source.readUtf8());
    }
}
