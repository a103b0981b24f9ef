package baseutil;

/** Holder of the preference-key type that enum keys implement (their default value and file). */
public final class SharedPrefsKt {
    /**
     * It cannot be instantiated; it only holds the nested interface.
     */
    private SharedPrefsKt() {
    }

    /** A preference key: the value read when nothing is stored, and the preference file it lives in. */
    public interface PreferenceKey {
        Object getDefaultValue();

        String getNameSpace();
    }
}
