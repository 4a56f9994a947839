package com.welvivio.util.beans;

/**
 * Implemented by beans whose class name follows the com.welvivio.<name>.beans.<Name>Bean pattern used
 * by Utilities below.
 */
public interface ContextualBean {
    
    public String getInstanceContextId();
    
    public static class Utilities {

        /**
         * Drops the package and a trailing "Bean", then lowercases: com.welvivio.order.beans.OrderBean
         * gives "order".
         */
        public static String classToName(Class ctxid) {
            if (ctxid == null) return null;
            String cn = ctxid.getName();
            cn = cn.substring(cn.lastIndexOf('.') + 1);
            if (cn.endsWith("Bean")) cn = cn.substring(0, cn.length() - "Bean".length());
            return cn.toLowerCase();
        }

        public static Class nameToClass(String ctxid) throws ClassNotFoundException {
            if (ctxid == null) return null;
            // "order" gives com.welvivio.order.beans.OrderBean; an empty name throws
            // StringIndexOutOfBoundsException from charAt(0).
            String x = "com.welvivio." + ctxid + ".beans." + Character.toUpperCase(ctxid.charAt(0)) + ctxid.substring(1);
            if (!x.endsWith("Bean")) x += "Bean";
            return Class.forName(x);
        }

        public static Class applicationNameToClass(String ctxt) throws ClassNotFoundException {
            // Unlike nameToClass, there is no null check and "Bean" is appended unconditionally.
            String cn = "com.welvivio." + ctxt + ".beans." + Character.toUpperCase(ctxt.charAt(0)) + ctxt.substring(1) + "Bean";
            return Class.forName(cn);
        }
    }
    
}
