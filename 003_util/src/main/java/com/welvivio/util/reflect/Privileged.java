/*
 * Looks up fields, methods and constructors by reflection inside AccessController.doPrivileged,
 * and makes each result accessible, except for the public lookups. Each kind of lookup has three
 * forms. A private raw form wraps checked failures in UndeclaredThrowableException, because
 * PrivilegedAction.run cannot throw them. A public form unwraps the cause and rethrows it with its
 * own type, and a NoThrow form returns null on any Exception. The Any forms search the given class
 * and then each superclass in turn; classes can also be named by string and loaded through
 * Class.forName, and caller classes are found by walking the stack.
 */
package com.welvivio.util.reflect;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;
import java.security.AccessController;
import java.security.PrivilegedAction;

public class Privileged {

    private Privileged() {
    }

    /**
     * Finds a field declared directly on cls, public or not, but never an inherited one; a missing
     * field comes back wrapped, not as null.
     */
    private static Field
    getRawDeclaredField(final Class cls, final java.lang.String name) {
	return (Field) AccessController.doPrivileged(new PrivilegedAction() {
	      public Object
	      run() {
		  try {
		      Field f = cls.getDeclaredField(name);
		      // Lifts the language access checks so callers can read or write private fields; it
		      // runs inside the privileged block, so under a security manager the callers'
		      // permissions are not consulted for it.
		      f.setAccessible(true);
		      return f;
		  } catch(SecurityException e) {
		      // The unchecked wrapper carries the real cause out of run(); the public forms unwrap
		      // it with getCause.
		      throw new UndeclaredThrowableException(e);
		  } catch(NoSuchFieldException e) {
		      throw new UndeclaredThrowableException(e);
		  } catch(LinkageError e) {
		      throw new UndeclaredThrowableException(e);
		  }
	      }
	  });
    }

    /**
     * Like getRawDeclaredField, but here a missing field yields null, which lets the search fall
     * through to the superclass.
     */
    private static Field
    getRawAnyField(final Class cls, final java.lang.String name) {
	Field m = (Field) AccessController.doPrivileged(new PrivilegedAction() {
	      public Object
	      run() {
		  try {
		      Field f = cls.getDeclaredField(name);
		      f.setAccessible(true);
		      return f;
		  } catch(SecurityException e) {
		      throw new UndeclaredThrowableException(e);
		  } catch(NoSuchFieldException e) {
		      return null;
		  } catch(LinkageError e) {
		      throw new UndeclaredThrowableException(e);
		  }
	      }
	  });
	if (m != null) {
	    return m;
	}
	// Stops at the top of the hierarchy: Object, an interface, a primitive or void report no
	// superclass, so null means the field was not found anywhere.
	if (cls.getSuperclass() == null) {
	    return null;
	}
	// Recursion goes one level up per call; for a field declared on a grandparent of C, the search
	// tries C, then its parent, and finds it on the third call. A field of the same name in a
	// subclass hides the inherited one, since the nearest class wins.
	return getRawAnyField(cls.getSuperclass(), name);
    }

    /**
     * Public form of the declared-field lookup: the cause inside the wrapper is rethrown as the
     * checked or unchecked type it had, so callers see the ordinary reflection exceptions.
     */
    public static Field
    getDeclaredField(Class cls, java.lang.String name)
	throws NoSuchFieldException,
	       LinkageError,
	       SecurityException {
	try {
	    return getRawDeclaredField(cls, name);
	} catch(UndeclaredThrowableException e) {
	    Throwable x = e.getCause();
	    if (x instanceof NoSuchFieldException) {
		throw (NoSuchFieldException) x;
	    }
	    if (x instanceof SecurityException) {
		throw (SecurityException) x;
	    }
	    if (x instanceof LinkageError) {
		throw (LinkageError) x;
	    }
	    // Any cause not matched above propagates as the wrapper itself.
	    throw e;
	}

    }

    /**
     * Returns null when the field is missing or cannot be made accessible. The wrapper is a
     * RuntimeException, so catching Exception also covers a wrapped LinkageError, even though that
     * is an Error.
     */
    public static Field
    getDeclaredFieldNoThrow(Class cls, java.lang.String name) {
	try {
	    return getRawDeclaredField(cls, name);
	} catch(Exception e) {
	    return null;
	}
    }

    /**
     * Throws no NoSuchFieldException: a field absent from the whole hierarchy returns null instead
     * of throwing.
     */
    public static Field
    getAnyField(Class cls, java.lang.String name)
	throws LinkageError,
	       SecurityException {
	try {
	    return getRawAnyField(cls, name);
	} catch(UndeclaredThrowableException e) {
	    Throwable x = e.getCause();
	    if (x instanceof SecurityException) {
		throw (SecurityException) x;
	    }
	    if (x instanceof LinkageError) {
		throw (LinkageError) x;
	    }
	    throw e;
	}

    }

    public static Field
    getAnyFieldNoThrow(Class cls, java.lang.String name) {
	try {
	    return getRawAnyField(cls, name);
	} catch(Exception e) {
	    return null;
	}
    }

    /**
     * Finds a public method, declared or inherited, through Class.getMethod; args must list the
     * exact parameter types, with null meaning no parameters. The result is not made accessible.
     */
    private static Method
    getRawPublicMethod(final Class cls, final java.lang.String name,
		       final Class[] args) {
	return (Method) AccessController.doPrivileged(new PrivilegedAction() {
	      public Object
	      run() {
		  try {
		      Method f = cls.getMethod(name, args);
		      return f;
		  } catch(SecurityException e) {
		      throw new UndeclaredThrowableException(e);
		  } catch(LinkageError e) {
		      throw new UndeclaredThrowableException(e);
		  } catch(NoSuchMethodException e) {
		      throw new UndeclaredThrowableException(e);
		  }
	      }
	  });
    }

    /**
     * Finds a method declared on cls itself with any access modifier and makes it accessible;
     * inherited methods are not seen.
     */
    private static Method
    getRawDeclaredMethod(final Class cls, final java.lang.String name,
			 final Class[] args) {
	return (Method) AccessController.doPrivileged(new PrivilegedAction() {
	      public Object
	      run() {
		  try {
		      Method f = cls.getDeclaredMethod(name, args);
		      f.setAccessible(true);
		      return f;
		  } catch(SecurityException e) {
		      throw new UndeclaredThrowableException(e);
		  } catch(LinkageError e) {
		      throw new UndeclaredThrowableException(e);
		  } catch(NoSuchMethodException e) {
		      throw new UndeclaredThrowableException(e);
		  }
	      }
	  });
    }

    /**
     * Searches cls and then its superclasses for a declared method with exactly these parameter
     * types, so a private method of a parent is found too; interfaces implemented along the way
     * are not searched.
     */
    private static Method
    getRawAnyMethod(final Class cls, final java.lang.String name,
		    final Class[] args) {
	Method m = (Method) AccessController.doPrivileged(new PrivilegedAction() {
	      public Object
	      run() {
		  try {
		      Method f = cls.getDeclaredMethod(name, args);
		      f.setAccessible(true);
		      return f;
		  } catch(SecurityException e) {
		      throw new UndeclaredThrowableException(e);
		  } catch(LinkageError e) {
		      throw new UndeclaredThrowableException(e);
		  } catch(NoSuchMethodException e) {
		      // Returning null here, not an exception, is what lets the search continue upward.
		      return null;
		  }
	      }
	  });
	if (m != null) {
	    return m;
	}
	if (cls.getSuperclass() == null) {
	    return null;
	}
	return getRawAnyMethod(cls.getSuperclass(), name, args);
    }

    /**
     * Unwraps the cause in the order NoSuchMethodException, SecurityException, LinkageError; the
     * three types are unrelated, so the order does not change which one is thrown.
     */
    public static Method
    getPublicMethod(Class cls, java.lang.String name, Class[] args)
	throws NoSuchMethodException,
	       LinkageError,
	       SecurityException {
	try {
	    return getRawPublicMethod(cls, name, args);
	} catch(UndeclaredThrowableException e) {
	    Throwable x = e.getCause();
	    if (x instanceof NoSuchMethodException) {
		throw (NoSuchMethodException) x;
	    }
	    if (x instanceof SecurityException) {
		throw (SecurityException) x;
	    }
	    if (x instanceof LinkageError) {
		throw (LinkageError) x;
	    }
	    throw e;
	}

    }

    public static Method
    getDeclaredMethod(Class cls, java.lang.String name, Class[] args)
	throws NoSuchMethodException,
	       LinkageError,
	       SecurityException {
	try {
	    return getRawDeclaredMethod(cls, name, args);
	} catch(UndeclaredThrowableException e) {
	    Throwable x = e.getCause();
	    if (x instanceof NoSuchMethodException) {
		throw (NoSuchMethodException) x;
	    }
	    if (x instanceof SecurityException) {
		throw (SecurityException) x;
	    }
	    if (x instanceof LinkageError) {
		throw (LinkageError) x;
	    }
	    throw e;
	}

    }

    public static Method
    getDeclaredMethodNoThrow(Class cls, java.lang.String name, Class[] args) {
	try {
	    return getRawDeclaredMethod(cls, name, args);
	} catch(Exception e) {
	    return null;
	}
    }

    /**
     * As with getAnyField, a missing method yields null; only security and linkage failures are
     * rethrown.
     */
    public static Method
    getAnyMethod(Class cls, java.lang.String name, Class[] args)
	throws LinkageError,
	       SecurityException {
	try {
	    return getRawAnyMethod(cls, name, args);
	} catch(UndeclaredThrowableException e) {
	    Throwable x = e.getCause();
	    if (x instanceof SecurityException) {
		throw (SecurityException) x;
	    }
	    if (x instanceof LinkageError) {
		throw (LinkageError) x;
	    }
	    throw e;
	}

    }

    public static Method
    getAnyMethodNoThrow(Class cls, java.lang.String name, Class[] args) {
	try {
	    return getRawAnyMethod(cls, name, args);
	} catch(Exception e) {
	    return null;
	}
    }

    public static Method
    getPublicMethodNoThrow(Class cls, java.lang.String name, Class[] args) {
	try {
	    return getRawPublicMethod(cls, name, args);
	} catch(Exception e) {
	    return null;
	}
    }

    /**
     * Name-based variant: loads the class inside the same privileged block, so the loading, and
     * the static initialization that Class.forName performs, happen with this class's permissions.
     */
    private static Method
    getRawDeclaredMethod(final java.lang.String cname,
			 final java.lang.String name, final Class[] args) {
	return (Method) AccessController.doPrivileged(new PrivilegedAction() {
	      public Object
	      run() {
		  try {
		      // Class.forName(String) uses the class loader of the calling class, here this
		      // class's, so a name visible only to another loader is not found and fails with
		      // ClassNotFoundException.
		      Class cls = Class.forName(cname);
		      Method f = cls.getDeclaredMethod(name, args);
		      f.setAccessible(true);
		      return f;
		  } catch(SecurityException e) {
		      throw new UndeclaredThrowableException(e);
		  } catch(ClassNotFoundException e) {
		      throw new UndeclaredThrowableException(e);
		  } catch(LinkageError e) {
		      throw new UndeclaredThrowableException(e);
		  } catch(NoSuchMethodException e) {
		      throw new UndeclaredThrowableException(e);
		  }
	      }
	  });
    }

    /**
     * Rethrows the cause with its own type, including ClassNotFoundException when the name cannot
     * be loaded.
     */
    public static Method
    getDeclaredMethod(java.lang.String cname, java.lang.String name,
		      Class[] args)
	throws ClassNotFoundException,
	       LinkageError,
	       ClassNotFoundException,
	       NoSuchMethodException,
	       SecurityException {
	try {
	    return getRawDeclaredMethod(cname, name, args);
	} catch(UndeclaredThrowableException e) {
	    Throwable x = e.getCause();
	    // LinkageError is tested first; it also covers errors raised while loading or initializing
	    // the named class, such as ExceptionInInitializerError.
	    if (x instanceof LinkageError) {
		throw (LinkageError) x;
	    }
	    if (x instanceof NoSuchMethodException) {
		throw (NoSuchMethodException) x;
	    }
	    if (x instanceof SecurityException) {
		throw (SecurityException) x;
	    }
	    if (x instanceof NoSuchMethodError) {
		throw (NoSuchMethodError) x;
	    }
	    if (x instanceof ClassNotFoundException) {
		throw (ClassNotFoundException) x;
	    }
	    throw e;
	}

    }

    /**
     * Public-method lookup by class name; the same loader and initialization rules as the declared
     * form apply.
     */
    private static Method
    getRawPublicMethod(final java.lang.String cname,
		       final java.lang.String name, final Class[] args) {
	return (Method) AccessController.doPrivileged(new PrivilegedAction() {
	      public Object
	      run() {
		  try {
		      Class cls = Class.forName(cname);
		      Method f = cls.getMethod(name, args);
		      return f;
		  } catch(SecurityException e) {
		      throw new UndeclaredThrowableException(e);
		  } catch(LinkageError e) {
		      throw new UndeclaredThrowableException(e);
		  } catch(ClassNotFoundException e) {
		      throw new UndeclaredThrowableException(e);
		  } catch(NoSuchMethodException e) {
		      throw new UndeclaredThrowableException(e);
		  }
	      }
	  });
    }

    public static Method
    getDeclaredMethodNoThrow(java.lang.String cname, java.lang.String name,
			     Class[] args) {
	try {
	    return getRawDeclaredMethod(cname, name, args);
	} catch(Exception e) {
	    return null;
	}
    }

    public static Method
    getPublicMethodNoThrow(java.lang.String cname, java.lang.String name,
			   Class[] args) {
	try {
	    return getRawPublicMethod(cname, name, args);
	} catch(Exception e) {
	    return null;
	}
    }

    /**
     * Finds a constructor declared on cls with exactly these parameter types, at any access level,
     * and makes it accessible; a missing constructor is reported as NoSuchMethodException.
     */
    private static Constructor
    getRawDeclaredCtor(final Class cls, final Class[] args) {
	return (Constructor) AccessController.doPrivileged(new PrivilegedAction() {
	      public Object
	      run() {
		  try {
		      Constructor f = cls.getDeclaredConstructor(args);
		      f.setAccessible(true);
		      return f;
		  } catch(SecurityException e) {
		      throw new UndeclaredThrowableException(e);
		  } catch(LinkageError e) {
		      throw new UndeclaredThrowableException(e);
		  } catch(NoSuchMethodException e) {
		      throw new UndeclaredThrowableException(e);
		  }
	      }
	  });
    }

    /**
     * Public constructors only; the result is not made accessible.
     */
    private static Constructor
    getRawPublicCtor(final Class cls, final Class[] args) {
	return (Constructor) AccessController.doPrivileged(new PrivilegedAction() {
	      public Object
	      run() {
		  try {
		      Constructor f = cls.getConstructor(args);
		      return f;
		  } catch(SecurityException e) {
		      throw new UndeclaredThrowableException(e);
		  } catch(LinkageError e) {
		      throw new UndeclaredThrowableException(e);
		  } catch(NoSuchMethodException e) {
		      throw new UndeclaredThrowableException(e);
		  }
	      }
	  });
    }

    public static Constructor
    getDeclaredCtor(Class cls, Class[] args)
	throws NoSuchMethodException,
	       LinkageError,
	       SecurityException {
	try {
	    return getRawDeclaredCtor(cls, args);
	} catch(UndeclaredThrowableException e) {
	    Throwable x = e.getCause();
	    if (x instanceof NoSuchMethodException) {
		throw (NoSuchMethodException) x;
	    }
	    if (x instanceof SecurityException) {
		throw (SecurityException) x;
	    }
	    if (x instanceof LinkageError) {
		throw (LinkageError) x;
	    }
	    throw e;
	}

    }

    public static Constructor
    getPublicCtor(Class cls, Class[] args)
	throws NoSuchMethodException,
	       LinkageError,
	       SecurityException {
	try {
	    return getRawPublicCtor(cls, args);
	} catch(UndeclaredThrowableException e) {
	    Throwable x = e.getCause();
	    if (x instanceof NoSuchMethodException) {
		throw (NoSuchMethodException) x;
	    }
	    if (x instanceof SecurityException) {
		throw (SecurityException) x;
	    }
	    if (x instanceof LinkageError) {
		throw (LinkageError) x;
	    }
	    throw e;
	}

    }

    /**
     * Returns null when the constructor is missing, cannot be made accessible, or fails to link.
     */
    public static Constructor
    getDeclaredCtorNoThrow(Class cls, Class[] args) {
	try {
	    return getRawDeclaredCtor(cls, args);
	} catch(Exception e) {
	    return null;
	}
    }

    public static Constructor
    getPublicCtorNoThrow(Class cls, Class[] args) {
	try {
	    return getRawPublicCtor(cls, args);
	} catch(Exception e) {
	    return null;
	}
    }

    /**
     * Loads cname by name, then looks up a constructor at any access level; a nested class must be
     * given in its binary form, such as Outer$Inner.
     */
    private static Constructor
    getRawDeclaredCtor(final java.lang.String cname, final Class[] args) {
	return (Constructor) AccessController.doPrivileged(new PrivilegedAction() {
	      public Object
	      run() {
		  try {
		      Class cls = Class.forName(cname);
		      Constructor f = cls.getDeclaredConstructor(args);
		      f.setAccessible(true);
		      return f;
		  } catch(SecurityException e) {
		      throw new UndeclaredThrowableException(e);
		  } catch(LinkageError e) {
		      throw new UndeclaredThrowableException(e);
		  } catch(ClassNotFoundException e) {
		      throw new UndeclaredThrowableException(e);
		  } catch(NoSuchMethodException e) {
		      throw new UndeclaredThrowableException(e);
		  }
	      }
	  });
    }

    private static Constructor
    getRawPublicCtor(final java.lang.String cname, final Class[] args) {
	return (Constructor) AccessController.doPrivileged(new PrivilegedAction() {
	      public Object
	      run() {
		  try {
		      Class cls = Class.forName(cname);
		      Constructor f = cls.getConstructor(args);
		      return f;
		  } catch(SecurityException e) {
		      throw new UndeclaredThrowableException(e);
		  } catch(LinkageError e) {
		      throw new UndeclaredThrowableException(e);
		  } catch(ClassNotFoundException e) {
		      throw new UndeclaredThrowableException(e);
		  } catch(NoSuchMethodException e) {
		      throw new UndeclaredThrowableException(e);
		  }
	      }
	  });
    }

    /**
     * Unwraps four possible causes; unlike the Any lookups, a missing constructor is thrown, not
     * returned as null.
     */
    public static Constructor
    getDeclaredCtor(java.lang.String cname, Class[] args)
	throws NoSuchMethodException,
	       LinkageError,
	       SecurityException,
	       ClassNotFoundException {
	try {
	    return getRawDeclaredCtor(cname, args);
	} catch(UndeclaredThrowableException e) {
	    Throwable x = e.getCause();
	    if (x instanceof NoSuchMethodException) {
		throw (NoSuchMethodException) x;
	    }
	    if (x instanceof ClassNotFoundException) {
		throw (ClassNotFoundException) x;
	    }
	    if (x instanceof SecurityException) {
		throw (SecurityException) x;
	    }
	    if (x instanceof LinkageError) {
		throw (LinkageError) x;
	    }
	    throw e;
	}

    }

    public static Constructor
    getPublicCtor(java.lang.String cname, Class[] args)
	throws NoSuchMethodException,
	       LinkageError,
	       SecurityException,
	       ClassNotFoundException {
	try {
	    return getRawPublicCtor(cname, args);
	} catch(UndeclaredThrowableException e) {
	    Throwable x = e.getCause();
	    if (x instanceof NoSuchMethodException) {
		throw (NoSuchMethodException) x;
	    }
	    if (x instanceof ClassNotFoundException) {
		throw (ClassNotFoundException) x;
	    }
	    if (x instanceof SecurityException) {
		throw (SecurityException) x;
	    }
	    if (x instanceof LinkageError) {
		throw (LinkageError) x;
	    }
	    throw e;
	}

    }

    public static Constructor
    getDeclaredCtorNoThrow(java.lang.String cname, Class[] args) {
	try {
	    return getRawDeclaredCtor(cname, args);
	} catch(Exception e) {
	    return null;
	}
    }

    /**
     * Returns null for a missing class, a missing public constructor, or a loading failure.
     */
    public static Constructor
    getPublicCtorNoThrow(java.lang.String cname, Class[] args) {
	try {
	    return getRawPublicCtor(cname, args);
	} catch(Exception e) {
	    return null;
	}
    }

    /**
     * Walks the stack with the class of each frame.
     */
    private final static StackWalker WALKER =
	StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

    /**
     * The class that called the caller of this method, extra frames further up; extra 0 matches
     * the no-argument form. Null when the stack is not that deep.
     */
    public static Class
    getCallerClass(final int extra) {
	// Frame 0 of the walked stream is this method and frame 1 its caller, so skipping 2 + extra
	// lands on the caller's caller; with extra 1 it skips three frames. findFirst on an exhausted
	// stream gives an empty Optional, and so null.
	return (Class) WALKER.walk(frames -> frames.skip(2 + extra).findFirst())
	    .map(StackWalker.StackFrame::getDeclaringClass).orElse(null);
    }

    public static Class
    getCallerClass() {
	// Passing 1 makes up for this wrapper's own frame: the walk sees getCallerClass(int), this
	// method, its caller, then that caller's caller, which is returned. That is the same class a
	// direct call with 0 would give.
	return getCallerClass(1);
    }
}
