package unnamed;

public final class TextPair
{

    public String first;
    public String second;
}
