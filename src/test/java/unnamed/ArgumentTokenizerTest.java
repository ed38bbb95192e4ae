package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * ArgumentTokenizer splits a command line as a shell would hand it to main.
 */
class ArgumentTokenizerTest {

	@Test
	void quotesKeepSpacesAndSpacesSplit() {
		// Adjacent quoted and bare parts join into one token, and a quote left open runs to the
		// end of the line.
		List tokens = new ArgumentTokenizer("  exiftool  -q \"/my photos/a b.jpg\" 'it''s'   x\"y z\"w 'open end").tokenize();
		assertEquals(List.of("exiftool", "-q", "/my photos/a b.jpg", "its", "xy zw", "open end"), tokens);
	}

}
