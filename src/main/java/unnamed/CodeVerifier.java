package unnamed;

import com.cibenix.nemo.Nemo;

/**
 * Compares two stored keys after transforming them and shows one of two
 * messages depending on whether they match.
 */
public final class CodeVerifier extends AddChildAction {
	
	public final void execute() {
		String key1 = params.getString((short) 4);
		String key2 = params.getString((short) 5);
		boolean equal = false;
		// A missing key counts as a mismatch and shows message 7.
		if (key1 != null && key2 != null) {
			// Only transformed values are compared, so raw keys may differ yet match.
			equal = Nemo.variables.expandTokens(key1).equals(Nemo.variables.expandTokens(key2));
		}
		if (equal) {
			addChild(params.getInteger((short) 6));
		} else {
			addChild(params.getInteger((short) 7));
		}
	}
}
