package com.welvivio.util.object;

import com.welvivio.util.key.IKeyMaker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public interface IObject {

	/**
	 * Non-IObject values get a null key.
	 */
	static final IKeyMaker MakeKey = new IKeyMaker() {
		public Object makeKey(Object value) {
			if (value instanceof IObject) return ((IObject)value).getKey();
			return null;
		}
	};

	
	/**
	 * Optional unique ID (int or Number or String) or null
	 * @return unique ID or null (if no ID)
	 */
	Object getKey();
	
	/**
	 * return A short description of this Object
	 * @return A short description of this Object
	 */
	public String getUsualName();

	public static class Tools {
		private Tools() { super(); }
		/**
		 * Returns null for a null input; non-IObject elements and null keys are skipped, so the
		 * result may be shorter than c.
		 */
		public static final ArrayList getKeys(Collection c) {
			if (c==null) return null;
			ArrayList a = new ArrayList(c.size());
			for (Iterator it = c.iterator(); it.hasNext(); ) {
				Object o = it.next();
				if (!(o instanceof IObject)) continue;
				IObject so = (IObject)o;
				if (so.getKey()!=null) a.add(so.getKey());
			}
			return a;
		}
		/**
		 * Same rules as getKeys: null input gives null, and null names are left out.
		 */
		public static final ArrayList getUsualNames(Collection c) {
			if (c==null) return null;
			ArrayList a = new ArrayList(c.size());
			for (Iterator it = c.iterator(); it.hasNext(); ) {
				Object o = it.next();
				if (!(o instanceof IObject)) continue;
				IObject so = (IObject)o;
				String s = so.getUsualName();
				if (s!=null) a.add(s);
			}
			return a;
		}
	}
}
