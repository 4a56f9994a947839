package com.welvivio.util.log;

import com.welvivio.util.reflect.Tools;

import java.util.HashMap;

/**
 * Sistema de logs simples. Na verdade, apenas uma fachada para o log4j
 */
public class Logger {

  /**
   * Padding source for memoryState; its length caps the padding.
   */
  private static final String foo = 
      "                                                                   ";
  
  /**
   * Global switch for the SQL log methods; it is a mutable static with no synchronization.
   */
  public static boolean SQL = true;

  /**
   *  nosso cache de loggers específicos
   */
  private static final HashMap LOGGERS = new HashMap();
  private static final String DEFAULT_CATEGORY = "com.welvivio";
  private static Logger DEFAULT_LOGGER;
  private org.apache.log4j.Logger _theLogger;

  /**
   *  constructor
   *
   *@param  category        o nome do logger
   */
  private Logger(String category) {
    // All logging is delegated to the log4j logger of this category.
    _theLogger = org.apache.log4j.Logger.getLogger(category);
  }

  /**
   *  garante que o logger default exista
   */
  private static synchronized void ensureDefaultLogger() {
    if (DEFAULT_LOGGER == null) {
      DEFAULT_LOGGER = new Logger(DEFAULT_CATEGORY);
    }
  }

  /**
   *  garante que o logger específico exista
   *
   *@param  category        o nome do logger
   */
  private static synchronized void ensureLogger(String category) {
    if (!LOGGERS.containsKey(category)) {
      Logger logger = new Logger(category);
      LOGGERS.put(category, logger);
    }
  }

  /**
   *  retorna o logger solicitado
   *
   *@param  category        a classe cujo nome identifica o logger
   *@return                 O logger correspondente
   */
  public static Logger getLogger(Class category) {
    return getLogger(category.getName());
  }

  /**
   *  retorna o logger solicitado
   *
   *@param  category        o nome do logger solicitado
   *@return                 O logger correspondente
   */
  public static Logger getLogger(String category) {
    // Calls the synchronized ensure method only when the entry is missing; the containsKey and
    // get around it read the plain HashMap under the same class lock.
    if (category.equals(DEFAULT_CATEGORY)) {
      if (DEFAULT_LOGGER == null) {
        ensureDefaultLogger();
      }
      return DEFAULT_LOGGER;
    } else {
      synchronized (Logger.class) {
        if (!LOGGERS.containsKey(category)) {
          ensureLogger(category);
        }
        return (Logger) LOGGERS.get(category);
      }
    }
  }

  /**
   *  retorna o logger sem precisar que ele tenha sido criado logo no início do
   *  programa
   *
   *@return    The AutomaticLogger value
   */
  public static Logger getAutomaticLogger() {
    // Logger named after the calling class, or the default "com.welvivio" logger when the caller can't
    // be determined.
    Class cc = Tools.getCallerClass(1);
    if (cc != null) {
      return getLogger(cc);
    }
    if (DEFAULT_LOGGER == null) {
      ensureDefaultLogger();
    }
    return DEFAULT_LOGGER;
  }

  /**
   * Alternative to the (obvious) getAutomaticLogger to allow foe extra calls
   * with the standardized parameter.
   * @return
   */
  static Logger getAutomaticLogger(int extra) {
    // Each extra skips one more stack frame, so static helpers such as logError pass 1 to name
    // their own caller.
    Class cc = Tools.getCallerClass(1 + extra);
    if (cc != null) {
      return getLogger(cc);
    }
    if (DEFAULT_LOGGER == null) {
      ensureDefaultLogger();
    }
    return DEFAULT_LOGGER;
  }

  /*
   * Métodos para escrita dos logs
   */

  public void fatal(Object msg) {
    _theLogger.fatal(msg);
  }

  public void fatal(Object msg, Throwable t) {
    _theLogger.fatal(msg, t);
  }

  public void error(Object msg) {
    _theLogger.error(msg);
  }

  public void error(Object msg, Throwable t) {
    _theLogger.error(msg, t);
  }
  
  public static void logError(String s) {
    getAutomaticLogger(1).error(s);
  }

  public static void logError(Throwable e) {
    // The throwable serves both as the message and as the attached stack trace.
    getAutomaticLogger(1).error(e, e);
  }

  public void warn(Object msg) {
    _theLogger.warn(msg);
  }

  public void warn(Object msg, Throwable t) {
    _theLogger.warn(msg, t);
  }

  public static void logWarning(String s) {
    getAutomaticLogger(1).warn(s);
  }

  public boolean isDebugEnabled() {
    return _theLogger.isDebugEnabled();
  }

  public void debug(Object msg) {
    _theLogger.debug(msg);
  }

  public void debug(Object msg, Throwable t) {
    _theLogger.debug(msg, t);
  }
   
  public boolean isInfoEnabled() {
    return _theLogger.isInfoEnabled();
  }

  public void info(Object msg) {
    _theLogger.info(msg);
  }

  public void info(Object msg, Throwable t) {
    _theLogger.info(msg, t);
  }

  public static void logInfo(String s) {
    getAutomaticLogger(1).info(s);
  }

  public static void logDebug(String s) {
    getAutomaticLogger(1).debug(s);
  }

  public void sql(String sql) {
    if (SQL) {
      info(new StringBuffer("SQL : ").append(sql).toString());
    }
  }

  public static void logSQL(String sql) {
    if (SQL) {
      getAutomaticLogger(1).info(new StringBuffer("SQL : ").append(sql).toString());
    }
  }

  public void memoryState(String text) {
    // Skipped before any work when info is off, since the Runtime queries and string building
    // would be wasted.
    if (! isInfoEnabled()) {
      return;
    }
    StringBuffer sb = new StringBuffer(text);
    // pads the label to 50 columns
    if (text.length() < 50) {
      // Pads labels shorter than 50 characters to 50, e.g. a 10-char label gets 40 spaces.
      sb.append(
          foo
          .substring(0, 50 - text.length()));
    }
    sb
        .append("Memory Free = ")
        .append(Runtime.getRuntime().freeMemory() / 1024)
        .append(" \tMemory Total = ")
        .append(Runtime.getRuntime().totalMemory() / 1024)
        .append(" \tMaximum = ")
        .append(Runtime.getRuntime().maxMemory() / 1024);
    info(sb.toString());
  }

  public static void logMemoryState(String text) {
    getAutomaticLogger(1).memoryState(text);
  }
}
