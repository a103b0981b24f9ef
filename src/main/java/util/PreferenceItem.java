package util;

/** A stored setting: its key names the preference file (name space) and the value's default. */
public final class PreferenceItem {
    private PreferenceItem() {
    }

    public interface Key {
        /** The default, whose type is the type the value is stored and read as. */
        Object getDefaultValue();

        String getNameSpace();

        /** The stored value as {@code clazz}. */
        Object get(Class clazz);

        /** The key in its file: the constant's name for an enum. */
        String name();
    }
}
