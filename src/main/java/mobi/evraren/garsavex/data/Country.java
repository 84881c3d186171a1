package mobi.evraren.garsavex.data;

import java.util.Arrays;

/**
 * A country that the user can pick, with the keys of the documents it accepts.
 */
public class Country {

    private String code;
    private String name;
    private String[] docs;

    public Country(String code, String name, String[] docs) {
        this.code = code;
        this.name = name;
        this.docs = docs;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String[] getDocs() {
        return docs;
    }

    @Override
    public String toString() {
        return "Country{" +
                "code='" + code + '\'' +
                ", name='" + name + '\'' +
                ", docs=" + Arrays.toString(docs) +
                '}';
    }
}
