/*
 * Write side of string storage: values are put by id, then committed.
 */
package persistors;

public interface SharedPrefsEditor
{
    void putString(String id, String json);

    void commit();
}
