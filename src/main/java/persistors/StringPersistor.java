package persistors;

public interface StringPersistor
{
    /**
     * Returns "" when nothing is stored under id.
     */
    String getString(String id);

    SharedPrefsEditor edit();
}
