// Stand-in for the host (Minecraft/Forge), not the real game: chat text (literal or translated).
package net.minecraft.network.chat;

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
            String pattern = Language.get(key);
            StringBuilder out = new StringBuilder();
            int next = 0;
            for (int i = 0; i < pattern.length(); i++) {
                char c = pattern.charAt(i);
                if (c != '%' || i + 1 >= pattern.length()) {
                    out.append(c);
                    continue;
                }
                int j = i + 1;
                while (j < pattern.length() && Character.isDigit(pattern.charAt(j))) j++;
                int index = next;
                if (j > i + 1 && j < pattern.length() && pattern.charAt(j) == '$') {
                    index = Integer.parseInt(pattern.substring(i + 1, j)) - 1;
                    j++;
                } else {
                    j = i + 1;
                }
                char conv = j < pattern.length() ? pattern.charAt(j) : ' ';
                if (conv == 's') {
                    if (j == i + 1) next++;
                    out.append(index < args.length ? render(args[index]) : "");
                    i = j;
                } else if (conv == '%' && j == i + 1) {
                    out.append('%');
                    i = j;
                } else {
                    out.append(c);
                }
            }
            return out.toString();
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
