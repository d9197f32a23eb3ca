/*
 * Compares parameters 4 and 5 as integers and adds child 6 when left is less than right. Otherwise
 * it adds child 7, which also happens when either side does not parse.
 */
package unnamed;

import com.cibenix.nemo.Nemo;

public final class NumberCompareAction extends AddChildAction {

	public final void execute() {
		boolean lt = false;
		Integer left = parseNumber(params.getString((short) 4));
		Integer right = parseNumber(params.getString((short) 5));
		if (left != null && right != null && left.intValue() < right.intValue()) {
			lt = true;
		}
		if (lt) {
			addChild(params.getInteger((short) 6));
		}
		else {
			addChild(params.getInteger((short) 7));
		}
	}

	/* Try the resolved variable first, then the literal text. */
	private static Integer parseNumber(String expr) {
		if (expr == null) return null;
		// state counts the attempts. If the expanded text does not parse, the loop tries expr as
		// written once, then returns null.
		int state = 0;
		String text = Nemo.variables.expandTokens(expr);
		while (true) {
			try {
				int value = Integer.parseInt(text);
				return new Integer(value);
			} catch (NumberFormatException ex) {
				if (state != 0) return null;
			}
			state++;
			text = expr;
		}
	}
}
