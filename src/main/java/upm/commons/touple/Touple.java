/*
 * Static factories build Touple2, Touple3 or Touple4 holders from two, three or four values, with
 * the element types inferred from the arguments.
 */
package upm.commons.touple;

public class Touple
{
    public static <FIRST, SECOND> Touple2<FIRST, SECOND> of(FIRST first, SECOND second)
    {
        return new Touple2<>(first, second);
    }

    public static <FIRST, SECOND, THIRD> Touple3<FIRST, SECOND, THIRD> of(FIRST first, SECOND second, THIRD third)
    {
        return new Touple3<>(first, second, third);
    }

    public static <FIRST, SECOND, THIRD, FOURTH> Touple4<FIRST, SECOND, THIRD, FOURTH> of(FIRST first, SECOND second, THIRD third, FOURTH fourth)
    {
        return new Touple4<>(first, second, third, fourth);
    }
}
