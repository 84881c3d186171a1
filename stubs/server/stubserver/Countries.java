// Part of the stand-in for the verification server (see StubServer), for local runs and tests.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The countries that the stand-in offers, read from countries.json beside this class on the
 * class path: each with its code, its names by language code and its document keys.
 */
final class Countries {

    /** Names are looked up in this language when the requested one is missing. */
    static final String FALLBACK_LANGUAGE = "en";

    /** The document keys the library knows. */
    static final List<String> DOCUMENT_TYPES = Arrays.asList("ID_CARD", "PASSPORT", "DRIVERS_LICENSE", "RESIDENCE_PERMIT");

    private final List<JsonObject> countries;

    private Countries(List<JsonObject> countries) {
        this.countries = Collections.unmodifiableList(countries);
    }

    static Countries load() {
        try (InputStream in = Countries.class.getResourceAsStream("countries.json")) {
            if (in == null) {
                throw new IllegalStateException("stubserver/countries.json is not on the class path");
            }
            Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement element : JsonParser.parseReader(reader).getAsJsonArray()) {
                list.add(element.getAsJsonObject());
            }
            return new Countries(list);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read stubserver/countries.json", e);
        }
    }

    /**
     * @return the country with this code, or null
     */
    JsonObject find(String code) {
        for (JsonObject country : countries) {
            if (country.get("code").getAsString().equals(code)) {
                return country;
            }
        }
        return null;
    }

    /**
     * @return whether the country with this code accepts the document key (exact match)
     */
    boolean hasDocument(String code, String documentKey) {
        JsonObject country = find(code);
        return country != null && documentKey != null
                && country.getAsJsonArray("docs").contains(new JsonPrimitive(documentKey));
    }

    /**
     * The name of a country in the language, falling back to English.
     */
    static String name(JsonObject country, String language) {
        JsonObject names = country.getAsJsonObject("name");
        if (language != null && names.has(language)) {
            return names.get(language).getAsString();
        }
        return names.get(FALLBACK_LANGUAGE).getAsString();
    }

    /**
     * The countries as the countries call answers them: code, name in the language, document keys.
     */
    JsonArray localized(String language) {
        JsonArray data = new JsonArray();
        for (JsonObject country : countries) {
            JsonObject item = new JsonObject();
            item.addProperty("code", country.get("code").getAsString());
            item.addProperty("name", name(country, language));
            item.add("docs", country.getAsJsonArray("docs").deepCopy());
            data.add(item);
        }
        return data;
    }
}
