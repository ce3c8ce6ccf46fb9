package my.Sokoban;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;

/**
 * Reads a text stream in the charset of its byte-order mark, skipping the mark, or in the given
 * charset when the stream starts with none.
 */
public class UnicodeReader extends Reader {
	// Marks, longest first where one begins another (UTF-32LE starts like UTF-16LE).
	private static final int[][] BOM = {{0x00, 0x00, 0xFE, 0xFF}, {0xFF, 0xFE, 0x00, 0x00},
			{0xEF, 0xBB, 0xBF}, {0xFE, 0xFF}, {0xFF, 0xFE}};
	private static final String[] CHARSET = {"UTF-32BE", "UTF-32LE", "UTF-8", "UTF-16BE", "UTF-16LE"};
	private InputStreamReader reader;

	public UnicodeReader(InputStream in, String defaultCharset) throws IOException {
		PushbackInputStream pin = new PushbackInputStream(in, 4);
		byte[] head = new byte[4];
		int n = 0, k;
		while (n < 4 && (k = pin.read(head, n, 4 - n)) > 0)
			n += k;
		String charset = defaultCharset;
		int skip = 0;
		for (int i = 0; i < BOM.length && skip == 0; i++) {
			boolean same = BOM[i].length <= n;
			for (int j = 0; same && j < BOM[i].length; j++)
				same = (head[j] & 0xFF) == BOM[i][j];
			if (same) {
				charset = CHARSET[i];
				skip = BOM[i].length;
			}
		}
		if (n > skip)
			pin.unread(head, skip, n - skip);
		reader = new InputStreamReader(pin, charset);
	}

	@Override
	public int read(char[] buf, int off, int len) throws IOException {
		return reader.read(buf, off, len);
	}

	@Override
	public void close() throws IOException {
		reader.close();
	}
}
