/*
 * Builds a Hint from its ids and fills its description with translated text that names each given
 * TheoremKind through TheoremText, followed by the extension text or a default translated phrase.
 */
package app.math.units;

import i18n.Messages;

import java.util.ArrayList;

public abstract class HintFactory {

	public static Hint createHint(Integer id, ArrayList includedIds, ArrayList excludedIds, String extenstion, TheoremKind... t) {
		Hint h = new Hint(id, includedIds, excludedIds);
		StringBuilder builder = new StringBuilder();
		// With one kind, its description is quoted inline after the header; with any other count,
		// including zero, each description goes on its own line after "\n - ".
		if (t.length == 1) {
			builder.append(Messages.translate("Korzystając z '%s' oraz na podstawie"));
			builder.append(" '" + TheoremText.describeTheorem(t[0]) + "' ");
			if (extenstion != null && !extenstion.isEmpty()) {
				builder.append(extenstion);
			} else {
				builder.append(Messages.translate("otrzymujemy wzór"));
			}
		} else {
			builder.append(Messages.translate("Korzystając z '%s' oraz na podstawie: "));
			for (int i = 0; i < t.length; i++) {
				builder.append("\n - " + TheoremText.describeTheorem(t[i]));
			}
			if (extenstion != null && !extenstion.isEmpty()) {
				builder.append("\n" + extenstion);
			} else {
				builder.append("\n" + Messages.translate("otrzymujemy wzór"));
			}
		}
		h.setDescription(builder.toString());
		return h;
	}

	/**
	 * A null extension always takes the default-phrase branch.
	 */
	public static Hint createDefaultHint(Integer id, ArrayList includedIds, ArrayList excludedIds, TheoremKind... t) {
		return createHint(id, includedIds, excludedIds, null, t);
	}
}
