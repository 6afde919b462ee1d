/*
 * Groups three values of independent generic types in final fields assigned once by the
 * constructor, so each getter returns what was passed; nothing checks for null.
 */
package upm.commons.touple;

public class Touple3<FIRST, SECOND, THIRD>
{
    private final FIRST first;
    private final SECOND second;
    private final THIRD third;

    public Touple3(FIRST first, SECOND second, THIRD third)
    {
        this.first = first;
        this.second = second;
        this.third = third;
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
}
