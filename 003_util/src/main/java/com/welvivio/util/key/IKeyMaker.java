package com.welvivio.util.key;

public interface IKeyMaker {

    /**
     * Used as singleton identity map.
     */
    public static final IKeyMaker Self = new IKeyMaker() {

        public Object makeKey(Object o) {
            return o;
        }
    };

    /**
     * Create an object to be used as a non ambiguous key to the given object. 
     * If the object already supplies the needed semantics then most times 
     * this method will return just <code>o</code>, however it is also possible
     * to make non identitarian keys of it. 
     * @param o the source object
     * @return a key to the source key
     */
    public Object makeKey(Object o);

}
