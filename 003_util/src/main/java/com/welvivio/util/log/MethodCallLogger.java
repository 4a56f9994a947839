package com.welvivio.util.log;

import com.welvivio.util.number.NumberTransformer;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Classe utilitária para anotar a execução de métodos. 
 */
public final class MethodCallLogger {

  private static final String SPACE = 
      "                                                                     ";
  
  /**
   * Nesting depth shared by every instance and thread, not synchronized; each call indents 2
   * spaces per level.
   */
  private static int count = 0;

  private String _method;

  private long _x;

  private long _lastTag;

  /**
   * Lista de etiquetas
   */
  private ArrayList tags = new ArrayList(10);

  private class Tag {
    public long Time;

    public String Label;

    public Tag(long t, String s) {
      Time = t;
      Label = s;
    }
  }

  private Logger _logger;

  /**
   * Constructor
   */
  public MethodCallLogger(String method, Logger logger) {
    _method = method;
    // Indents by the depth before this entry, then raises it for the next nested call.
    int c = 2 * count++;
    _x = System.currentTimeMillis();
    _lastTag = _x;
    _logger = logger;
    _logger.info(getSpace(c) + "Enter " + _method);
  }
  
  /**
   * Constructor
   */
  public MethodCallLogger(String method) {
    this(method, Logger.getAutomaticLogger(1));
  }
  
  /**
   * Constructor
   */
  public MethodCallLogger(String method, Class category) {
    this(method, Logger.getLogger(category));
  }

  /**
   * Constructor
   */
  public MethodCallLogger(String method, String category) {
    this(method, Logger.getLogger(category));
  }

  /**
   * Efficient string creation. For a non-positive count it returns an empty string.
   * @param c the number of spaces in the string
   * @return a string full of spaces.
   */
  private String getSpace(int c) {
    if (c <= 0) {
      return "";
    }
    if (c >= SPACE.length()) {
      return SPACE;
    }
    return SPACE.substring(0, c);
  }
  /**
   * Reinicializa o contador de chamadas.
   */
  public static void Reset() {
    count = 0;
  }

  /**
   * Escreve uma mensagem reportando o tempo total da execução até aí.
   */
  public final void Output(String s) {
    _logger.info(new StringBuffer(getSpace(2 * count)).append(_method).append(
        " : ").append(s) .append(" after : ").append(
        System.currentTimeMillis() - _x) .append(" ms.").toString());
  }

  /**
   * Registra a saída do método, decrementando o nível de aninhamento.
   */
  public final void Quit() {
    // Depth is decremented before indenting, so Quit lines up with the matching Enter; a count
    // below zero is reset to 0.
    _logger.info(new StringBuffer(getSpace(--count * 2)).append("Quit ").append(
        _method) .append(" after : ").append(
        System.currentTimeMillis() - _x).append(" ms.") .toString());
    if (count < 0) {
      count = 0;
    }
  }

  /**
   * Registra a saída do método, decrementando o nível de aninhamento.
   */
  public final void Quit(String more) {
    if (more == null) {
      _logger.info(new StringBuffer(getSpace(--count * 2)).append("Quit ").append(
          _method) .append(" after : ").append(
          System.currentTimeMillis() - _x).append(" ms.") .toString());
    }
    else {
      _logger.info(new StringBuffer(getSpace(--count * 2)).append("Quit ").append(
          _method) .append(" after : ").append(
          System.currentTimeMillis() - _x).append(" ms (").append(more).append(").") .toString());
    }
    if (count < 0) {
      count = 0;
    }
  }
  
  /**
   * Salva uma etiqueta de medição
   * @param s a etiqueta da medição
   */
  public void addTag(String s) {
    long l = System.currentTimeMillis();
    // Stores the time since the previous tag, or since construction, not the total elapsed time.
    tags.add(new Tag(l - _lastTag, s));
    _lastTag = l;
  }

  /**
   * Imprime as etiquetas de tempo
   */
  public void printTags() {
    printTags(0);
  }
  
  /**
   * Imprime as etiquetas de tempo
   * @param overThan imprime apenas etiquetas com tempo tomado acima de overTime
   */
  public void printTags(long overThan) {
    // Double, so percentages below keep their fraction.
    double end = System.currentTimeMillis() - _x;
    if (tags == null || tags.size() == 0) {
      // With no tags this only logs the quit line.
      Quit();
    }
    else {
      String more = null;
      if (overThan != 0) {
        more = new StringBuffer("More than ").append(overThan).append("%").toString();
      }
      Tag t;
      Iterator it = tags.iterator();
      StringBuffer sb;
      while (it.hasNext()) {
        t = (Tag) it.next();
        // overThan is a percentage of the total time; with a threshold set, tags taking zero ms
        // are also dropped.
        if ((overThan == 0 || overThan < t.Time * 100 / end) && ((overThan == 0) || (t.Time != 0))) {
          sb = new StringBuffer(getSpace(2 * count));
          sb.append(_method);
          sb.append(" : ");
          sb.append(t.Time);
          // para alinhar todos os números na mesma tabula,
          // um truque é deffinira o tamanho máximo baseado em end...
          sb.append(getSpace(
              ((Long.toString((long) end)).length() - Long.toString(t.Time).length()))
              );
          sb.append("(");
          if (end != 0) {
            sb.append(
                NumberTransformer.format(t.Time * 100 / end,"#00.0"));
          }
          else {
            // A zero total shows every tag as 100% and avoids dividing by zero.
            sb.append("100");
          }
          sb.append("%) ");
          sb.append(t.Label);
          _logger.info(sb.toString());
        }
      }
      // Ends the call here, so the depth is decremented once per printTags.
      Quit(more);
    }
  }
}
