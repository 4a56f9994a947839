/*
 * Tests DOM elements against conditions and walks element trees, so a value can be picked from the
 * first branch of a conditional XML structure whose condition holds. Predicates decide which
 * elements count, and visitors receive "pre" and "post" calls around each element's children.
 * visit and visit1 drive the recursion in document order. AttrValuePredicateEx reads tags such as
 * "if", "exist", "and", "or", "not" and "else" as conditions, whose attribute values may point
 * into a caller's map or the system properties. getAttribute combines these: it walks with visit1
 * and stops at the first qualifying element that carries the wanted attribute.
 */
package com.welvivio.util.script;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ScriptUtilities
{
    /**
     * A callback pair for a tree walk. What a false return from pre means depends on the walk:
     * visit enters no children and skips post, while visit1 aborts the whole walk.
     */
    public interface ElementVisitor
    {
        boolean pre(Element elt);
        void post(Element elt);
    }
    public interface ElementPredicate
    {
        boolean verifies(Element elt);
    }
    
    /**
     * Matches on the exact, case-sensitive tag name of the element.
     */
    public static    class TagPredicate implements ElementPredicate {
        String _tag;
        public TagPredicate(String tag) {
            _tag = tag;
        }
        public boolean verifies(Element elt) {
            return _tag.equals(elt.getTagName());
        }
        
    }
    public static    class AttrExistsPredicate implements ElementPredicate {
        String _name;
        public AttrExistsPredicate(String name) {
            _name = name;
        }
        public boolean verifies(Element elt) {
            return elt.hasAttribute(_name);
        }
        
    }
    /**
     * Compares one attribute of an element with an expected string. In the DOM an absent attribute
     * reads as the empty string, so the single-argument test also matches a missing attribute when
     * the expected value is empty.
     */
    public static    class AttrValuePredicate implements ElementPredicate {
        public static final String PPrefix  = "$";
        public static final String EPrefix  = "%";
        public static final String PEPrefix = "&";
        public static final String Escape   = "/";
        
        protected String _name;
        protected String _value;
        
        public AttrValuePredicate(String name
                                ,String value) {
            _name  = name;
            _value = value;
        }
        public boolean verifies(Element elt) {
            String value = elt.getAttribute(_name);
            return _value.equals(value);
        }
        /**
         * The attribute's first character picks the source: "$" looks the rest of the name up in
         * the map, "%" in the system properties, "&" in both, and "/" escapes a literal value.
         * With exist set, only presence is tested; otherwise the looked-up value must equal the
         * expected one. Example with expected "true": attribute "$debug" and a map holding debug
         * to "true" gives true. A null element, name or expected value gives false.
         */
        public boolean verifies(Element elt, Map dic, boolean exist) {
            if (elt == null || _name == null || _value == null)
                return false;
            String attr = elt.getAttribute(_name);
            if (attr.startsWith(PPrefix))
                return exist ? existProp(attr.substring(PPrefix.length()),  false, dic)
                             : equaleProp(attr.substring(PPrefix.length()), false, dic);
            if (attr.startsWith(EPrefix))
                return exist ? existProp(attr.substring(EPrefix.length()),   true, null)
                             : equaleProp(attr.substring(EPrefix.length()), true, null);
            if (attr.startsWith(PEPrefix))
                return exist ? existProp(attr.substring(PEPrefix.length()),  true, dic)
                             : equaleProp(attr.substring(PEPrefix.length()),true, dic);
            // Strips the single leading "/" so that a literal beginning with a prefix character
            // can still be written, e.g. "/$debug" is compared as "$debug". With exist set, an
            // escaped attribute always counts as present.
            if (attr.startsWith(Escape))
                return exist ? true
                   : _value.equals(attr.substring(PEPrefix.length()));
            // With no prefix, exist only asks whether the attribute is there; otherwise the raw
            // attribute text must equal the expected value.
            return exist ? elt.hasAttribute(_name)
                         : _value.equals(attr);
        }
        /**
         * A system property matches ignoring case, but a map entry matches only when equal with
         * exact case. When both sources are used, either one matching is enough.
         */
        private boolean equaleProp(String name, boolean env, Map dic) {
            if (env && _value.equalsIgnoreCase(System.getProperty(name))
            ||  dic != null && _value.equals(dic.get(name)))
                return true;
            return false;
        }
        private boolean existProp(String name, boolean env, Map dic) {
            if (env && System.getProperty(name) != null
            ||  dic != null && dic.containsKey(name))
                return true;
            return false;
        }
    }
    /**
     * Reads the element's tag as the kind of condition: "exist"/"has" test presence,
     * "is"/"eq"/"if" test equality, "and"/"or"/"not" combine their own test with their child
     * elements, and "else" always passes. Tag names are compared ignoring case. The map, which may
     * be null, feeds the "$" and "&" lookups.
     */
    public static    class AttrValuePredicateEx extends AttrValuePredicate {
        public static final String DEF_TAN = "value";
        public static final String DEF_TAV = "true";
        public static final String ELSE   = "else";
        public static final String IF     = "if";
        public static final String IS     = "is";
        public static final String EQ     = "eq";
        public static final String EXIST  = "exist";
        public static final String HAS    = "has";
        public static final String AND    = "and";
        public static final String OR     = "or";
        public static final String NOT    = "not";
        
        Map _dic;
        public AttrValuePredicateEx(String name
                                  ,String value) {
            this(name,value,null);
        }
        public AttrValuePredicateEx(String name
                                  ,String value
                                  ,Map    dic) {
            super(name,value);
            _dic = dic;
        }
        public boolean  verifies (Element elt) {
            if (elt == null)
                return false;
            String tag = elt.getNodeName();
            // "else" passes unconditionally; it acts as a fallback only because visit1 stops at
            // the first earlier sibling that yields a value.
            if (ELSE.equalsIgnoreCase(tag))
                return true;
            boolean exist = existTag(tag);
            if (exist || eqTag(tag) || logicTag(tag)) {
                // Each logic element first tests its own attribute like an equality element, and
                // its children then refine that result.
                boolean rv = verifies(elt,_dic,exist);
                if (! exist) {
                    if (AND.equalsIgnoreCase(tag)) {
                        NodeList nodes = elt.getChildNodes();
                        if (nodes == null)
                            return rv;
                        // The loop runs only while rv is true, so a failing own test makes "and"
                        // false without looking at children, and the first failing child element
                        // ends the loop. Child elements with unknown tags count as true.
                        for(int i = 0; rv && i < nodes.getLength(); i++) {
                            Node node = nodes.item(i);
                            if (node instanceof Element)
                                rv = verifies((Element)node);
                        }
                    }
                    else if (OR.equalsIgnoreCase(tag)) {
                        // "or" is true when its own test holds, and otherwise when any child
                        // element passes. Example with name "value" and expected "true": an "or"
                        // holding value="false" with a child "is" holding value="true" returns
                        // true through the child.
                        if (rv)
                            return rv;
                        NodeList nodes = elt.getChildNodes();
                        if (nodes == null)
                            return rv;
                        for(int i = 0; ! rv && i < nodes.getLength(); i++) {
                            Node node = nodes.item(i);
                            if (node instanceof Element)
                                rv = verifies((Element)node);
                        }
                    }
                    else if (NOT.equalsIgnoreCase(tag)) {
                        // "not" is false when its own test holds. Otherwise it is true unless some
                        // child element passes, since the loop stops at the first passing child
                        // and the result is then inverted.
                        if (rv)
                            return false;
                        NodeList nodes = elt.getChildNodes();
                        if (nodes == null)
                            return true;
                        for(int i = 0; ! rv && i < nodes.getLength(); i++) {
                            Node node = nodes.item(i);
                            if (node instanceof Element)
                                rv = verifies((Element)node);
                        }
                        rv = ! rv;
                    }
                }
                return rv;
            }
            // Elements whose tag is no known condition, such as plain content elements, always
            // pass.
            return true;
        }
        public static boolean knownTag(Node node) {
            if (node == null)
                return false;
            return knownTag(node.getNodeName());
        }
        public static boolean knownTag(String tag) {
            if (logicTag(tag) || eqTag(tag) || existTag(tag))
                return true;
            return false;
        }
        public static boolean logicTag(String tag) {
            if (NOT.equalsIgnoreCase(tag)
            ||  AND.equalsIgnoreCase(tag)
            ||   OR.equalsIgnoreCase(tag)
            ||ELSE.equalsIgnoreCase(tag))
                    return true;
            return false;
        }
        public static boolean eqTag(String tag) {
            if (IS.equalsIgnoreCase(tag)
            ||  EQ.equalsIgnoreCase(tag) 
            || IF.equalsIgnoreCase(tag))
                return true;
            return false;
        }
        public static boolean existTag(String tag) {
            if (EXIST.equalsIgnoreCase(tag)
            ||   HAS.equalsIgnoreCase(tag))
                return true;
            return false;
        }
    }
   
    /**
     * The combinators short-circuit: "and" never asks the right operand after the left fails, and
     * "or" never asks it after the left passes.
     */
    public static ElementPredicate not(final ElementPredicate operand) {
        return new ElementPredicate() {
			public boolean verifies(Element elt) {
				return ! operand.verifies(elt);
			}
        };
    }
    public static ElementPredicate and(final ElementPredicate left
                                     , final ElementPredicate right) {
        return new ElementPredicate() {
			public boolean verifies(Element elt) {
				if (! left.verifies(elt))
					return false;
				return right.verifies(elt);
			}
        };
    }
    public static ElementPredicate or(final ElementPredicate left
                                    , final ElementPredicate right) {
        return new ElementPredicate() {
			public boolean verifies(Element elt) {
				if (left.verifies(elt))
					return true;
				return right.verifies(elt);
			}
        };
    }

    /**
     * Because && binds tighter than ||, an element rejected by the predicate never reaches "pre",
     * yet post is still called for it after its children. With a null predicate, "pre" alone
     * decides.
     */
    public static void visit(Element root
                           , ElementPredicate pred
                           , ElementVisitor visitor) {
        // An element rejected by the predicate skips "pre" but its children are still visited
        if (pred != null && !pred.verifies(root) || visitor.pre(root)) {
            NodeList children = root.getChildNodes();
            int n = (children == null) ? 0 : children.getLength();
            for (int i = 0; i < n; i++)
                if (children.item(i) instanceof Element)
                    visit((Element)children.item(i),pred,visitor);
            visitor.post(root);
        }
    }
    /**
     * Like visit, but it skips an element rejected by the predicate together with its children,
     * and it returns false to abort the whole walk. It aborts when "pre" declines an
     * element or when it meets an "exist"/"has" element, so the first value found stops the
     * search.
     */
    public static boolean visit1(Element root
                               , ElementPredicate pred
                               , ElementVisitor visitor) {
        if (pred != null && !pred.verifies(root))
            return true;
        if (visitor.pre(root)) {
            // An accepted "exist"/"has" element ends the walk before its children are entered and
            // without its own post call.
            if (AttrValuePredicateEx.existTag(root.getNodeName()))
                return false;
            NodeList children = root.getChildNodes();
            int n = (children == null) ? 0 : children.getLength();
            for (int i = 0; i < n; i++) {
                if (children.item(i) instanceof Element
                ) {
                    // A false from any subtree propagates upward, so no later sibling is visited
                    // and no ancestor gets its post call.
                    if (! visit1((Element)children.item(i),pred,visitor))
                        return false;
                }
            }
            visitor.post(root);
            return true;
        }
        return false;
    }
    public static void visit(Element root
                           , final ElementVisitor visitor) {
        visit(root,null,visitor);
    }
    /**
     * Collects in document order, root included, every element the predicate accepts; a null
     * predicate collects every element. Since visit does not prune rejected elements, matches
     * nested inside non-matching elements are collected too.
     */
    public static Collection findElements(Element root, final ElementPredicate pred) {
        final ArrayList list = new ArrayList();
        visit(root, pred, new ElementVisitor() {
			public boolean pre(Element elt) {
				list.add(elt);
				return true;
			}
			public void post(Element elt) {
			}
        });
        return list;
    }
    /**
     * Returns the first match in document order, or null when there is none, after walking the
     * whole tree.
     */
    public static Element findElement(Element root, ElementPredicate pred) {
        Iterator it = findElements(root,pred).iterator();
        if (it.hasNext())
            return (Element)it.next();
        return null;
    }
    /**
     * Keeps only elements whose parent node is root itself, compared by identity. Root and deeper
     * descendants are therefore excluded, even though the whole subtree is still walked.
     */
    public static Collection findChildren(final Element root, final ElementPredicate pred) {
        return findElements(root, new ElementPredicate() {
			public boolean verifies(Element elt) {
				if (! pred.verifies(elt))
					return false;
				if (elt.getParentNode() != root)
					return false;
				return true;
			}
        });
    }
    public static Element findChild(Element root, ElementPredicate pred) {
        Iterator it = findChildren(root,pred).iterator();
        if (it.hasNext())
            return (Element)it.next();
        return null;
    }
    /**
     * Uses an attribute "value" equal to "true" as the default condition.
     */
    public static String getAttribute(Element root, String valAttr, Map dic) {
        return getAttribute(root,valAttr
                           ,AttrValuePredicateEx.DEF_TAN
                           ,AttrValuePredicateEx.DEF_TAV
                           ,dic);
    }
    /**
     * Returns root's own valAttr if present; otherwise it searches the descendants, skipping each
     * subtree whose element fails the condition built from chkAttr, chkVal and dic, and returns
     * the first value found. Example with valAttr "path": take an element holding an "if" child
     * with value="$dbg" path="/tmp", followed by an "else" child with path="/var". A map with dbg
     * to "true" yields "/tmp", while an empty map skips the "if" and yields "/var". A null root or
     * valAttr gives null.
     */
    public static String getAttribute(final Element root
                                    , final String valAttr
                                    , final String chkAttr, final String chkVal
                                    , final Map dic) {
        if (root == null || valAttr == null)
            return null;
        if (root.hasAttribute(valAttr))
            return root.getAttribute(valAttr);
        if (chkAttr == null)
            return null;
        final StringBuffer sb = new StringBuffer();
        final AttrValuePredicateEx pred = new AttrValuePredicateEx(chkAttr,chkVal,dic);
        // The root itself must pass the condition too; if it fails, visit1 returns at once and the
        // result is null.
        visit1(
            root
           ,pred
           ,new ElementVisitor() {
                // Each accepted descendant is asked recursively, so its own attribute wins and
                // otherwise its subtree is searched under the same condition. A non-null answer is
                // kept, and pre returns false to stop the walk.
                public boolean pre(Element elt) {
                   if (root != elt) {
                        String rv = getAttribute(elt,valAttr,chkAttr,chkVal,dic);
                        if (rv != null) {
                            sb.append(rv);
                            return false;
                        }
                    }
                    return true;                        
                }
                public void post(Element elt) {}
            }
        );
        // A found value that is empty still stops the search, but the buffer then stays empty and
        // null is returned.
        return sb.length() > 0 ? sb.toString() : null;
    }
}


//The visitor is called twice per element, once for "pre" and once for "post". The "pre" is called prior children visit, and "post" is called after them. If "pre" returns false, children (including the call to "post") won't be visited.
