/*
 * Stand-in for the Quantitizer number picker library (com.mcdev.quantitizerlibrary), which is not
 * served: QuantitizerListener under the short name the order dialog uses. Written from the callers.
 */
package h2;

public interface n_2 {
    /** The value changed. */
    void a(int value);

    /** The plus button raised the value. */
    void b();

    /** The minus button lowered the value. */
    void c();
}
