package android.support.v4.c;

public final class d_2
{
  /** Appends the object's simple class name, "{" and its identity hash in hex. */
  public static void a(Object object, StringBuilder builder)
  {
    if (object == null)
    {
      builder.append("null");
      return;
    }
    String name = object.getClass().getSimpleName();
    if (name.length() <= 0)
    {
      name = object.getClass().getName();
    }
    builder.append(name).append('{').append(Integer.toHexString(System.identityHashCode(object)));
  }
}
