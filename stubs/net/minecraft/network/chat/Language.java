// Stand-in for the host (Minecraft/Forge), not the real game: English translations from lang files.
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Language {
    private static final Map<String, String> ENTRIES = new HashMap<>();

    /** Reads /assets/<namespace>/lang/en_us.json from the classpath (nothing when missing). */
    public static void load(String namespace) {
        InputStream in = Language.class.getResourceAsStream("/assets/" + namespace + "/lang/en_us.json");
        if (in == null) return;
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            Map<String, String> map = new Gson().fromJson(reader, new TypeToken<Map<String, String>>() { }.getType());
            if (map != null) ENTRIES.putAll(map);
        } catch (IOException e) {
            throw new RuntimeException("Cannot read lang file of " + namespace, e);
        }
    }

    /** The English text, or the key itself when unknown. */
    public static String get(String key) {
        return ENTRIES.getOrDefault(key, key);
    }
}
