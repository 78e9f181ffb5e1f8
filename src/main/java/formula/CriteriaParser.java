package formula;

import app.formula.OperatorUtils;

import java.util.Arrays;

public abstract class CriteriaParser {
	/**
	 * Empty input or a single empty string matches all; with no operator the result is invalid.
	 * Example: {"a", "<", "b"} gives left {"a"}, right {"b"} and the operator parsed from "<".
	 */
	public static QueryCriteria parse(String[] criteriaChain) {
		if (criteriaChain.length == 0) {
			return QueryCriteria.matchAll();
		}

		if (criteriaChain.length == 1 && criteriaChain[0].equals("")) {
			return QueryCriteria.matchAll();
		}

		final var operatorPos = indexOfOperator(criteriaChain);
		if (operatorPos == -1) {
			return QueryCriteria.empty();
		}

		return QueryCriteria.of(Arrays.copyOfRange(criteriaChain, 0, operatorPos), Arrays.copyOfRange(criteriaChain, operatorPos + 1, criteriaChain.length),
								OperatorUtils.parseOperator(criteriaChain[operatorPos]));
	}

	private static int indexOfOperator(String[] args) {
		for (var i = 0; i < args.length; i++) {
			// Empty entries are skipped here because "".contains in the next check would be true
			// for any empty string.
			if (args[i].equals("")) {
				continue;
			}

			// An entry matches when it is a substring of this set, so "<=" and "=>" count as
			// operators as well as single characters; ">=" is not one.
			if ("<=>\u2264\u2265".contains(args[i])) {
				return i;
			}
		}
		return -1;
	}
}
