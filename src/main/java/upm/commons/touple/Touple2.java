/*
 * Holds two values of independent generic types in final fields, set once by the constructor;
 * nulls are accepted.
 */
package upm.commons.touple;

public class Touple2<FIRST, SECOND>
{
    private final FIRST first;
    private final SECOND second;

    public Touple2(FIRST first, SECOND second)
    {
        this.first = first;
        this.second = second;
    }

    public FIRST getFirst()
    {
        return first;
    }

    public SECOND getSecond()
    {
        return second;
    }
}
