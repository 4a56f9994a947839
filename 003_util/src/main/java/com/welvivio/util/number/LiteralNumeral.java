/*
 * Spells a long, or a money amount held as a double, in English words. Each constructor fills one
 * source and marks the other as unset, with Long.MAX_VALUE for the long and NaN for the double.
 * toString picks its path from these marks: the amount when the double is set, else the long, else
 * "Not Initialized". The long path spells three-digit groups using the tables below. The amount
 * path spells whole units and cents through the long path and adds the currency, separator and
 * cent words.
 */
package com.welvivio.util.number;

/**
  *  This class converts numeric types into text. 
  *  e.g. change the number 65 into the sixty five
  */

public class LiteralNumeral {

    /**
     * Scale words indexed by three-digit group, counting up from the units; seven entries cover
     * every group a positive long can have.
     */
    private static final String[]
        majs   = { "", " thousand", " million", " billion", " trillion", " quadrillion", " quintillion" };

    private static final String[]
       tens   = { "", " ten", " twenty", " thirty", " forty",
              " fifty", " sixty", " seventy", " eighty", " ninety" };

   /**
    * Words for 0 to 19, each with a leading space so pieces can be joined directly; index 0 is
    * empty, so zero digits add nothing.
    */
   private static final String[] 
      nums   = { "", " one", " two", " three", " four", " five",
          " six", " seven", " eight", " nine", " ten", " eleven",
          " twelve", " thirteen", " fourteen", " fifteen",
          " sixteen", " seventeen", " eighteen", " nineteen" };

    private final long   _long;
    private final double _double;
    private final String _cur;
    private final String _cents;
    private final String _decimalSep;


    public LiteralNumeral(double db, String cur, String cents, String decimalSep) {
        _double    = db;
        _long      = Long.MAX_VALUE;
        _cur       = cur;
        _cents     = cents;
        _decimalSep = ((decimalSep != null) ? decimalSep : "and");
    }


    public LiteralNumeral(long l, String decimalSep) {
        _long = l;
        _double = Double.NaN;
        _cur = null;
        _cents = null;
        _decimalSep = (decimalSep != null ? decimalSep : "and");
    }


    public LiteralNumeral(long l) {
        this(l, "and");
    }


    private String toString(long num) {
        String px = "";
        String so = "";
        int pc = 0;
        if (num == 0) return "zero";
        if (num < 0) {
            num = -num;
            px  = "minus";
        }

        // Walks the groups from the lowest. Example, 1234: group 234 becomes " two hundred thirty
        // four" with no scale word. Group 1 then becomes " one thousand" and is prepended, giving
        // "one thousand two hundred thirty four" after the trim.
        do {
            long n = num % 1000;
            String s = "";
            // All-zero groups add neither words nor a scale word, so 1000000 gives "one million".
            if (n != 0) {
                // A remainder below 20 is a single table word. From 20 on it is split into a tens
                // word and a units word, e.g. 45 gives " forty five". In both cases n is left
                // holding the hundreds digit.
                if (n % 100 < 20) {
                    s = nums[(int) n % 100];
                    n /= 100;
                }
                else {
                    s = nums[(int) n % 10];
                    n /= 10;
                    s = tens[(int) n % 10] + s;
                    n /= 10;
                }
                if (n != 0) s = nums[(int)n] + " hundred" + s;
                so = s + majs[pc] + so;
            }
            pc++;
            num /= 1000;
        }
        while (num > 0);
        // The "minus" prefix needs no trailing space because the words already start with one.
        return (px + so).trim();
    }


    private String toString(double num, String dols, String cts) {
        // Floor of the amount's size then cents rounded to two places; 12.345 gives 12 and 35, and
        // -5.25 gives "minus" 5 and 25. Cents rounding to 100 are spelled as "one hundred".
        long d = (long)Math.floor(Math.abs(num));
        long c = Math.round((Math.abs(num) - d) * 100);
        // The sign is written once here because both parts are spelled from absolute values.
        StringBuffer sb = new StringBuffer(num < 0 ? "minus " : "").append(toString(d));
        // A blank or null currency is left out; otherwise it is trimmed and follows the whole
        // units. For example, 12.5 with "$", "c" and "and" gives "twelve $ and fifty c".
        if(_cur != null && !_cur.trim().equals("")){
            sb.append(" ");
            sb.append(_cur.trim());
        }
        // A cent count of zero drops the separator and the cent word entirely, so the demo's
        // 1000000.00 gives "one million $".
        if(c != 0) {
            sb.append(" ");
            if(_decimalSep != null)
                sb.append(_decimalSep).append(" ");
            sb.append(toString(c));
            if(_cents != null && !_cents.trim().equals("")){
                sb.append(" ");
                sb.append(_cents.trim());
            }
          }
        return sb.toString();
    }


    public String toString() {
       if(!Double.isNaN(_double)){
            return toString(_double, _cur, _cents);
       }
       else if (_long != Long.MAX_VALUE) {
            return toString(_long);
       } else {
            return "Not Initialized";
       }
    }

    /**
     * Prints the long form and the amount form of one million as a demo.
     */
    public static void main(String[] args) {

        System.out.println(
            (new LiteralNumeral(1000000)).toString()
            );

        System.out.println(
            (new LiteralNumeral(1000000.00, "  $  ", "  c", "and")).toString()
            );

    }

} // end of class LiteralNumeral
