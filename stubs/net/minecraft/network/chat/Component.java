// Stand-in for the host (Minecraft/Forge), not the real game: chat text (literal or translated).
package net.minecraft.network.chat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text carries no style or siblings; an argument index past the end renders as empty, whereas
 * Minecraft treats it as a format error and shows the raw translation.
 */
public interface Component {
    String getString();

    static Component m_237113_(String text) {
        return new Text(text, null, new Object[0]);
    }

    static Component m_237115_(String key) {
        return new Text(null, key, new Object[0]);
    }

    static Component m_237110_(String key, Object... args) {
        return new Text(null, key, args.clone());
    }

    /** Literal text, or a translation key with %s / %n$s arguments. */
    final class Text implements Component {
        private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?s|%%");
        private final String literal;
        private final String key;
        private final Object[] args;

        private Text(String literal, String key, Object[] args) {
            this.literal = literal;
            this.key = key;
            this.args = args;
        }

        @Override
        public String getString() {
            if (literal != null) return literal;
            Matcher m = ARG.matcher(Language.get(key));
            StringBuilder out = new StringBuilder();
            int next = 0;
            while (m.find()) {
                String text = "%";
                if (!m.group().equals("%%")) {
                    int index = m.group(1) == null ? next++ : Integer.parseInt(m.group(1)) - 1;
                    text = index < args.length ? render(args[index]) : "";
                }
                m.appendReplacement(out, Matcher.quoteReplacement(text));
            }
            return m.appendTail(out).toString();
        }

        private static String render(Object arg) {
            return arg instanceof Component c ? c.getString() : String.valueOf(arg);
        }

        @Override
        public String toString() {
            return getString();
        }
    }
}
