/*
 * Strategy that copies a source object; two shared instances delegate the copying to the source
 * itself.
 */
package com.welvivio.util.object;

public interface IDuplicator {
	
	public static final IDuplicator SelfDuplicable = new IDuplicator() {
		public Object duplicate(Object source) {
			return ((IDuplicatable)source).duplicate();
		}
	};
	public static final IDuplicator SelfClone = new IDuplicator() {
		public Object duplicate(Object source) {
			try {
				// Null passes through; otherwise only a public clone method is found, called
				// reflectively, and any failure is rethrown unchecked.
				return (source==null) ? source : source.getClass().getMethod("clone", null).invoke(source, null);
			}
			catch (Exception e) {
				throw new RuntimeException(new StringBuffer("Unable to clone Object: ").append(source.getClass().getName()).toString(), e);
			}
		}
	};


	Object duplicate(Object source);

}
