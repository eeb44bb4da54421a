/*
 * Filters a server-sent-events byte stream so that reading yields only the payloads of data lines,
 * with the "data: " prefix removed and a line break after each payload. Bytes outside data lines
 * are consumed while scanning and never returned. The match position and the owed-newline flags
 * persist between calls, so read, available and seekToEvent all advance the same scan.
 */
package sh.whisper.remote;

import java.io.IOException;
import java.io.InputStream;

import sh.whisper.util.Logger2;

public class SseInputStream extends InputStream {

    static final int CR = 0x0D;
    static final int LF = 0x0A;
    static final int COMMA = 0x2C;

    static final int OPEN_BRACKET = 0x5B;
    static final byte[] DATA_PREFIX = "data: ".getBytes();
    static final byte[] CRLF = "\r\n".getBytes();
    static final byte[] HTTP_PREFIX = "HTTP\\1.1 ".getBytes();

    /**
     * eventReady is true inside a data line's payload; after a payload ends, pendingNewline and
     * lineEndPending each owe the caller one LF.
     */
    boolean eventReady = false;
    boolean pendingNewline = false;
    boolean lineEndPending = false;
    /**
     * Number of prefix bytes matched so far and the byte needed next; a mismatch resets both to
     * the start of the prefix.
     */
    int matchIndex = 0;
    int expectedByte = DATA_PREFIX[0];
    int bufferedCount = 0;
    int httpMatchByte = HTTP_PREFIX[0];
    boolean started = false;

    InputStream source;

    public SseInputStream(InputStream source) {

        this.source = source;

    }

    private int scanToEvent() throws IOException {

        int b=0;
        while (!eventReady && (b = source.read()) != -1)
            matchPrefix(b);

        if (eventReady)
            return b;

        Logger2.verbose("SSEInputStream", "Got end of stream");
        return b;
    }

    /**
     * A CR or LF ends the payload and is returned as CR, and the next two reads return LF, so
     * "data: ab\r\n" reads as a, b, CR, LF, LF; the source's own LF is then skipped while
     * scanning.
     */
    private int readLineEnd() throws IOException {

        int b = source.read();

        if (b == CR || b == LF) {
            eventReady = false;
            lineEndPending = true;
            pendingNewline = true;
            return CR;
        }

        return b;
    }

    private void matchPrefix(int b) throws IOException {

        if (b == expectedByte) {
            if (++matchIndex == DATA_PREFIX.length) {
                eventReady = true;
                matchIndex = 0;
                expectedByte = DATA_PREFIX[0];
                Logger2.verbose("SSEInputStream", "Begin Event");
            } else
                expectedByte = DATA_PREFIX[matchIndex];

        } else if (matchIndex > 0) {
            matchIndex = 0;
            expectedByte = DATA_PREFIX[0];
        }
    }

    /**
     * Consumes buffered bytes while looking for a data line, so calling it advances the stream;
     * returns 0 unless a payload has started.
     */
    @Override
    public int available() throws IOException {
        if (eventReady)
            return source.available();

        int chars = source.available();
        if (chars > 0) {
            // See if there are actually any data events
            while (source.available() > 0 && !eventReady)
                // This call to matchPrefix will set eventReady if we find a data event
                matchPrefix(source.read());
            if (eventReady)
                return source.available();
        }

        return 0;
    }

    public void seekToEvent() throws IOException {
        scanToEvent();
    }

    @Override
    public void close() throws IOException {
        source.close();
    }

    @Override
    public int read() throws IOException {

        int b;

        if (!eventReady) {
            Logger2.verbose("SSEInputStream", "Finding data");

            // Emit the newlines owed from the previous line end before scanning on
            if (pendingNewline) {
                pendingNewline = false;
                return LF;
            }

            if (lineEndPending) {
                lineEndPending = false;
                return LF;
            }

            b = scanToEvent();
        }

        b = readLineEnd();

        return b;
    }
}
