package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Sometimes useful for transforming command-line string into pieces that would
 * resemble the array passed to a java program's main function.
 */
public final class ArgumentTokenizer {
	private String line;

	public ArgumentTokenizer(String cmdLine) {
		line = cmdLine;
	}

	/**
	 * Return list of strings in the manner passed to a java program's main
	 * function's command-line argument array. In other words, separate string
	 * according to space, single-quote and double-quote characters.
	 */
	public final List tokenize() {
		TokenizerState state = TokenizerState.NORMAL;
		List tokens = new ArrayList();
		StringBuilder field = new StringBuilder();
		// Quotes are stripped and only change state, so a"b c"d becomes the single token ab cd.
		for (int i = 0; i < line.length(); i++) {
			final char c = line.charAt(i);
			switch (state) {
			case NORMAL:
				switch (c) {
				// Repeated spaces yield no empty tokens; a space inside quotes stays in the field.
				case ' ':
					if (field.length() > 0) {
						tokens.add(field.toString());
						field = new StringBuilder();
					}
					break;
				case '"':
					state = TokenizerState.DOUBLE_QUOTE;
					break;
				case '\'':
					state = TokenizerState.SINGLE_QUOTE;
					break;
				default:
					field.append(c);
					break;
				}
				break;
			case DOUBLE_QUOTE:
				switch (c) {
				case '"':
					state = TokenizerState.NORMAL;
					break;
				default:
					field.append(c);
					break;
				}
				break;
			case SINGLE_QUOTE:
				switch (c) {
				case '\'':
					state = TokenizerState.NORMAL;
					break;
				default:
					field.append(c);
					break;
				}
				break;
			}
		}
		// An unclosed quote keeps everything after it in the last token.
		if (field.length() > 0) {
			tokens.add(field.toString());
		}
		return tokens;
	}
}
