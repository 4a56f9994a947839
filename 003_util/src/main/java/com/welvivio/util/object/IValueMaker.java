package com.welvivio.util.object;

/**
 * Predefined makers: the value itself, its index boxed as Integer, or its toString(), which throws
 * on a null value.
 */
public interface IValueMaker {

	IValueMaker Self = new IValueMaker() {
		public Object makeValue(Object value, int index) { return value; }
	};

	IValueMaker Index = new IValueMaker() {
		public Object makeValue(Object value, int index) { return new Integer(index); }
	};
	IValueMaker ToString = new IValueMaker() {
		public Object makeValue(Object value, int index) {  return value.toString(); }
	};

	/**
	 * Builds a value which is exploitable for object in position 'index' of a set of object
	 * 
	 * @param value exploiting information for the object
	 * @param index Index of value and the object which is in relation with
	 * @return useful value
	 */
	Object makeValue(Object value, int index);
}
