package com.welvivio.util.key;

public interface IMultipleKeyMaker {

    /**
     * Gets the arity of the array returning from {@link #makeKeys(Object)}. 
     * @return the size of the vector returned by <code>makeKeys</code>
     */
    public abstract int getArity();

    /**
     * Create an array to be used as a non ambiguous key to the given object. 
     * If the object already supplies the needed semantics then most times 
     * this method will return just <code>new Object[] {o}</code>, however it is also possible
     * to make non identitarian keys of it. 
     * @param o the source object
     * @return a set of keys the the source key
     */
    public abstract Object[] makeKeys(Object o);

}
