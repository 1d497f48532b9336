package MTT;

/**
 * Sort order a GroupListBase starts with when no other order is given.
 */
public final class DefaultSortType
{
    public static final DefaultSortType defaultSortType = new DefaultSortType(0);

    private final int value;

    private DefaultSortType(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }
}
