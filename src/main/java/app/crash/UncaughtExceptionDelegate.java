/*
 * Coroutine exception handler that acts only on API levels 26 and 27. There it finds Thread's
 * public static getUncaughtExceptionPreHandler by reflection and calls it. If the result is an
 * UncaughtExceptionHandler, it hands that handler the exception along with the current thread. On
 * every other API level the exception is dropped here.
 */
package app.crash;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandler;

public final class UncaughtExceptionDelegate extends AbstractCoroutineContextElement
    implements CoroutineExceptionHandler {

  // Holds this object until the lookup has run, then the found method or null.
  private volatile Object preHandler = this;

  public UncaughtExceptionDelegate() {
    super(CoroutineExceptionHandler.Key);
  }

  /**
   * The sentinel check makes later calls reuse the stored result, null included; concurrent first
   * calls may each run the lookup but store the same answer.
   */
  private Method findPreHandler() {
    Object preHandler = this.preHandler;
    if (preHandler != this) return (Method) preHandler;
    Method method = null;
    try {
      Method declaredMethod = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");
      // Public and static are both required because the method is later invoked with a null
      // receiver.
      if (Modifier.isPublic(declaredMethod.getModifiers()) && Modifier.isStatic(declaredMethod.getModifiers())) {
        method = declaredMethod;
      }
    } catch (Throwable ignore) {
    }
    this.preHandler = method;
    return method;
  }

  @Override
  public void handleException(CoroutineContext context, Throwable exception) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
      Method preHandler = findPreHandler();
      Object defaultUncaughtExceptionHandler;
      try {
        defaultUncaughtExceptionHandler = preHandler == null ? null : preHandler.invoke(null);
      } catch (IllegalAccessException | InvocationTargetException e) {
        throw new IllegalStateException(e);
      }
      // instanceof is false for null, so an absent method or a null pre-handler leads to no call
      // at all.
      if (defaultUncaughtExceptionHandler instanceof Thread.UncaughtExceptionHandler) {
        ((Thread.UncaughtExceptionHandler) defaultUncaughtExceptionHandler)
            .uncaughtException(Thread.currentThread(), exception);
      }
    }
  }
}
