/*
 * A Number holding a double together with a display pattern, a percent flag and an optional
 * prefix. getFormattedValue, which toString also uses, renders the value through
 * NumberTransformer.format with the stored pattern. equals and hashCode cover the value bits, the
 * pattern and the prefix but not the percent flag. compareTo looks only at the value, so two
 * instances can compare as 0 yet still be unequal.
 */
package com.welvivio.util.number;

public class FormattedNumber extends Number implements Comparable {

	private static final String NOT_A_NUMBER = "NA";
	
	public static final String DEFAULT_FORMAT = "#,##0.00";

	private double 	_value;
	private boolean _isPercent;
	private String 	_format;
	private String 	_prefix;

	public FormattedNumber () {
		this(0.0, false, null, null);
	}
	public FormattedNumber (double value) {
		this(value, false, null, null);
	}
	public FormattedNumber (double value, String format) {
		this(value, false, format, null);
	}
	public FormattedNumber (double value, String format, String prefix) {
		this(value, false, format, prefix);
	}
	public FormattedNumber (double value, boolean percent, String format) {
		this(value, percent, format, null);
	}

	public FormattedNumber (double value, boolean percent, String format, 
		String prefix) {

		_value = value;
		_isPercent = percent;
		
		// The assignment inside the test trims a given pattern before its length is checked, so an
		// all-blank pattern falls back to the default and any other pattern is stored trimmed.
		// Only the default gets "%" appended for percent values.
		if (format == null || (format=format.trim()).length() == 0) {
			_format = DEFAULT_FORMAT;
			if (_isPercent) _format += "%";
		}
		else {	_format = format; }
		// An empty prefix is stored as null, so "" and null compare and hash the same.
		if (prefix != null && prefix.length() == 0) _prefix = null;
		else _prefix = prefix;
	}

	public boolean isPercent () { return _isPercent; }
	public String getFormat () { return _format; }
	public String getPrefix () { return _prefix; }

	public double doubleValue () { return _value; }
	public float floatValue () { return (float) _value; }
	/**
	 * Narrowing casts truncate toward zero, e.g. 2.9 gives 2 and -2.9 gives -2.
	 */
	public int intValue () { return (int) _value; }
	public long longValue () { return (long) _value; }

	public boolean isNaN () { return Double.isNaN(_value); }
	public boolean isInfinite () { return Double.isInfinite(_value); }

	public boolean equals (Object o) {

		if (this == o) return true;
		else if (o instanceof FormattedNumber) {
			FormattedNumber that = (FormattedNumber) o;
			// Comparing raw bits makes NaN equal NaN and keeps 0.0 apart from -0.0, which matches
			// hashCode.
			if (Double.doubleToLongBits(this._value) != 
				Double.doubleToLongBits(that._value)) {
					return false;
				}
			if (!this._format.equals(that._format)) return false;

            if (this._prefix == null) {
                if (that._prefix != null) return false;
            }
            else { // this._prefix != null
                if (that._prefix == null) return false;
                else { // this._prefix != null && that._prefix != null 
                    if (!this._prefix.equals(that._prefix)) return false;
                }
            }
            return true;
		}
		else return false;
	}

	public int hashCode () {
		long bits = Double.doubleToLongBits(_value);
		// Folds the 64 value bits the way Double.hashCode does, then adds the pattern hash and the
		// prefix hash.
		int h = (int) (bits ^ (bits >>> 32));
		h += _format.hashCode();
		if (_prefix != null) h+= _prefix.hashCode();
		return h;
	}

	public int compareTo (FormattedNumber that) {
		return Double.compare(this._value, that._value);
	}

	public int compareTo (Object that) {
		// Throws ClassCastException for anything other than a FormattedNumber.
		return compareTo((FormattedNumber)that);
	}

	public String getFormattedValue () {
		if (Double.isNaN(_value)) return NOT_A_NUMBER;
		else {
			// The tolerance is half the given width, so non-percent values below 5e-6 in size and
			// percent values below 5e-8 print as "-". For example, 0.000004 prints "-" unless it
			// is a percent. Infinities are not caught here and go on to the formatter.
			if (NumberComparison.isZero(_value, _isPercent ? 1.0E-7 : 1.0E-5)) {
				return "-";
			}
			else {
				if (_prefix == null) {
					return NumberTransformer.format(_value, _format);
				}
				else {
					StringBuffer sb = new StringBuffer(_prefix);
					sb.append(" ");
					String s = NumberTransformer.format(_value, _format);
					// With a prefix, the output is the prefix, one space and the formatted text.
					// If that text comes out exactly "0.00" or "-0.00", the result is "-" instead.
					// Without a prefix, such text is returned as it is.
					if (s != null && (s.equals("0.00") || s.equals("-0.00"))) {
						return "-";
					}
					else {
						sb.append(s);
						return sb.toString();
					}
				}
			}
		}
	}
	
	public String toString()
		{
		return getFormattedValue();
		}
}
