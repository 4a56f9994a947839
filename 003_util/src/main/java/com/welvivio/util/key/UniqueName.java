package com.welvivio.util.key;

import java.util.HashMap;
import java.util.Map;

/**
 * Classe utilitária para criar nomes únicos com base em uma chave textual.
 */
public class UniqueName {
  private Map _nameCache = new HashMap();

  public UniqueName() {
  }

  /**
   * reinicializa o cache de nomes únicos
   */
  public synchronized void reset() {
    _nameCache.clear();
  }

  /**
   * Returns a unique name for the given object
   * @param name the basic name for the object
   * @return
   */
  public synchronized String getName(String name) {
    // A null name is handled as the empty string, both for lookup and as the base name.
    name = name == null ? "" : name;
    String key = name;
    long count = 0;
    // The first request returns the name unchanged; later ones get the suffixes 1, 2, ..., e.g.
    // "x", "x1", "x2".
    if (_nameCache.containsKey(name)) {
      count = ((Long) _nameCache.get(key)).longValue();
      name = new StringBuffer(String.valueOf(key)).append(count)
          .toString();
      while (_nameCache.containsKey(name)) {
        count++;
        name = new StringBuffer(String.valueOf(key)).append(count)
            .toString();
      }
      _nameCache.put(name, new Long(1));
    }
    // the next request for this key gets the following suffix
    _nameCache.put(key, new Long(count + 1));
    return name;
  }
}
