/*
 * Keeps an int id, at most one listener and five flags. a(listener) unregisters the listener only
 * if it is the one held, and toString builds a short summary that ends with the id.
 */
package android.support.v4.a;

import android.support.v4.c.d_2;

public final class a_2 {
  public int a;
  public a_3 b;
  public boolean c;
  public boolean d;
  public boolean e;
  public boolean f;
  public boolean g;

  public final void a(a_3 listener)
  {
    // Unregistering with none held throws IllegalStateException, and unregistering a different
    // listener throws IllegalArgumentException.
    if (this.b == null)
      throw new IllegalStateException("No listener register");
    if (this.b != listener)
      throw new IllegalArgumentException("Attempting to unregister the wrong listener");
    this.b = null;
  }

  @Override
  public final String toString()
  {
    StringBuilder localStringBuilder = new StringBuilder(64);
    d_2.a(this, localStringBuilder);
    localStringBuilder.append(" id=").append(this.a).append("}");
    return localStringBuilder.toString();
  }

  public static abstract interface a_3
  {
  }
}
