package util;

/** A preference of the app: its key names its value, default and the file (namespace) it lives in. */
public final class PreferenceItem {
    private PreferenceItem() {
    }

    public interface Key {
        String name();

        Object getDefaultValue();

        String getNameSpace();

        Object get(Class clazz);
    }
}
