/*
 * Groups four values of independent generic types; the constructor assigns each to a final field
 * once, and each getter returns that same reference, null included, since nothing is checked or
 * copied.
 */
package upm.commons.touple;

public class Touple4<FIRST, SECOND, THIRD, FOURTH>
{
    private final FIRST first;
    private final SECOND second;
    private final THIRD third;
    private final FOURTH fourth;

    public Touple4(FIRST first, SECOND second, THIRD third, FOURTH fourth)
    {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    public FIRST getFirst()
    {
        return first;
    }

    public SECOND getSecond()
    {
        return second;
    }

    public THIRD getThird()
    {
        return third;
    }

    public FOURTH getFourth()
    {
        return fourth;
    }
}
