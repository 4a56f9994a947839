package com.welvivio.util.log;

public interface ITimeStatistics
{
    /**
     * inicia a contagem chamada por step e termina liberando ou limpando o estado da contagem 
     * @param stepName o nome do passo no qual se sejara contar o tempo
     * @return o gerenciador de funcionamento. Com isso pode ser inicalizado para contar tempo em "paralelo".
     */
    ITimeStatistics start(String stepName);

    /**
     * @param stepName o nome do passo
     */
    void step(String stepName);

    /**
     * The collect flag decides whether the measured times are kept.
     */
    void end(boolean collect);

    boolean isClean();
    
    void clear();

    StringBuffer report(StringBuffer sb);
}
