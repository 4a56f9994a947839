package com.welvivio.util.key;

/**
 * <p>
 * 
 * Esta classe visa fornecer uma forma compacta de pesquisar por
 * um objeto qualquer usando a chave desse objeto e a classe do mesmo
 * </p>
 * 
 */
public class GenericKeyInfo {

  private Class _class;

  private Object _key;

  /**
   * Holds a target class and key so that a lookup can use both together.
   */
  public GenericKeyInfo(Class cls, Object key) {
    _class = cls;
    _key = key;
  }

  /**
   * retorna a classe do objeto procurado
   * @return 
   */
  public Class getTargetClass() {
    return _class;
  }

  /**
   * retorna a chave do objeto procurado
   * @return 
   */
  public Object getTargetKey() {
    return _key;
  }

}
