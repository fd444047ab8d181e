// Stand-in for the game's TranslatableContents: a key, translated from assets/<namespace>/lang/en_us.json.
package net.minecraft.network.chat.contents;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class TranslatableContents {
    private static final Map<String, String> LANGUAGE = new ConcurrentHashMap<>();
    private final String key;

    public TranslatableContents(String key) {
        this.key = key;
    }

    public String m_237508_() {
        return key;
    }

    public String translate() {
        return LANGUAGE.getOrDefault(key, key);
    }

    /** Called by the launcher for each namespace it loads: reads that namespace's English texts. */
    public static void load(String namespace) throws java.io.IOException {
        // Only the en_us file is read, so every text is English, whereas the game reads the
        // selected language over an English fallback.
        InputStream in = TranslatableContents.class.getResourceAsStream("/assets/" + namespace + "/lang/en_us.json");
        if (in == null) return;
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            LANGUAGE.putAll(new Gson().<Map<String, String>>fromJson(r, new TypeToken<Map<String, String>>() {}.getType()));
        }
    }
}
