/*
 * Holds a name string and a description string as public fields, with no behavior.
 */
package unnamed;

public final class TextPair
{

    public String name;
    public String description;
}
