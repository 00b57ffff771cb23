/*
 * Builds printf-style text lazily: a Format keeps its pattern and arguments and renders them on
 * the first toString, caching the result in an inner CharBuf. appendFormatted walks the pattern
 * and parses each % spec into the shared width, precision and flag fields. It then hands the
 * argument to CharBuf.appendArg, which reads those same fields from the enclosing Format to pad,
 * group, round or size stack traces. Malformed specs, missing arguments and mismatched types are
 * never thrown: reportError prints them, and placeholder text such as "???" or "null" is written
 * instead.
 */
package flipboard.toolbox;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** printf-like output formatting, evaluated lazily in toString().

    Supports %s, %d, %u, %x, %X, %c, %f, %e, %E, %t, %T and %%, with the flags
    '-', '0', ',' and '*', a width, a precision and "%n$" argument positions.
 */
public class Format {
    public final String pattern;
    public final Object[] args;

    public Format(String pattern, Object ...args) {
        this.pattern = pattern;
        this.args = args;
    }

    /** Join values with separator, using Object.toString(). */
    public static String join(String separator, Iterable items) {
        // The separator goes before every item but the first, so an empty Iterable gives an empty
        // string; a null item throws NullPointerException from toString().
        StringBuilder ret = new StringBuilder();
        int count = 0;
        for (Object item : items) {
            if (count++ > 0)
                ret.append(separator);
            ret.append(item.toString());
        }
        return ret.toString();
    }

    /** Map objects to strings, then join values with separator. */
    public static <T> String joinMapped(String separator, Iterable<T> items, Selector<T> mapFn) {
        StringBuilder ret = new StringBuilder();
        int count = 0;
        for (T t : items) {
            // A null result from mapFn is appended by StringBuilder as the text "null".
            String item = mapFn.get(t);
            if (count++ > 0)
                ret.append(separator);
            ret.append(item);
        }
        return ret.toString();
    }

    /**
     * Growable char array declared as an inner class, so its append methods read width, precision
     * and the flags of the enclosing Format for the spec being written.
     */
    public final class CharBuf implements CharSequence {
        public char[] data;
        public int count;

        public CharBuf(int initial) {
            data = new char[initial];
        }

        public int length() {
            return count;
        }

        public char charAt(int index) {
            if (index >= count)
                throw new IndexOutOfBoundsException(index + " >= limit=" + count);
            return data[index];
        }

        public CharSequence subSequence(int start, int end) {
            throw new UnsupportedOperationException();
        }

        /**
         * Grows only when full, so earlier characters stay in place and indexes taken as
         * startCount remain valid.
         */
        public void append(char c) {
            if (count + 1 > data.length)
                grow(count + 1);
            data[count++] = c;
        }

        /**
         * Writes one argument for the conversion char, then pads the written span out to width.
         * Right-aligned text from appendString is already padded there, leaving fill at or below
         * zero here.
         */
        public void appendArg(char format, Object arg) {
            final int startCount = count;
            try {
                switch (format) {
                    default: {
                        reportError(new IllegalArgumentException("%" + format + ": not supported. SORRY!"));
                        break;
                    }
                    case 's': { // string
                        if (arg == null)
                            arg = "null";
                        // A nested Format is rendered straight into this buffer. appendFormatted
                        // overwrites the spec fields, so they are saved and restored, and the
                        // outer width then pads the whole nested text below.
                        if (arg instanceof Format) {
                            Format fmt = (Format) arg;
                            int savedWidth = width, savedPrecision = precision;
                            boolean savedZeroPad = zeroPad, savedLeftAlign = leftAlign, savedGrouping = grouping;
                            appendFormatted(fmt.pattern, fmt.args);
                            width = savedWidth;
                            precision = savedPrecision;
                            zeroPad = savedZeroPad;
                            leftAlign = savedLeftAlign;
                            grouping = savedGrouping;
                        } else {
                            appendString(arg.toString());
                        }
                        break;
                    }
                    case 'c': { // char
                        if (arg instanceof Character) {
                            append((Character) arg);
                        } else {
                            // The Number is narrowed to char, keeping only its low 16 bits.
                            append((char) ((Number) arg).intValue()); //!!! don't use high utf16 bits.
                        }
                        break;
                    }
                    case 'X':
                    case 'x': {
                        long value = ((Number) arg).longValue();
                        // Masks to the argument's own size so negatives print as that size's two's
                        // complement: Integer -1 gives ffffffff, Byte -1 gives ff.
                        if (arg instanceof Integer) {
                            value &= 0xFFFFFFFFl;
                        } else if (arg instanceof Short) {
                            value &= 0xFFFFl;
                        } else if (arg instanceof Byte) {
                            value &= 0xFFl;
                        }
                        appendHex(value, format == 'X');
                        break;
                    }
                    case 'f': { // float
                        appendFloat(((Number) arg).floatValue());
                        break;
                    }
                    case 'd': // integer
                    case 'u': { // unsigned decimal
                        long value;
                        // Long and Double go through longValue, Integer and Float truncate through
                        // intValue, and Short is kept. Any other Number is reduced to byteValue.
                        if (arg instanceof Long || arg instanceof Double)
                            value = ((Number) arg).longValue();
                        else if (arg instanceof Integer || arg instanceof Float)
                            value = (long) ((Number) arg).intValue();
                        else if (arg instanceof Short)
                            value = ((Short) arg).longValue();
                        else
                            value = ((Number) arg).byteValue();
                        // 'u' masks like hex, so Integer -1 prints 4294967295; Long and Double are
                        // not masked, and appendUnsigned reads all 64 bits as unsigned.
                        if (format == 'u') {
                            if (arg instanceof Integer || arg instanceof Float)
                                value &= 0xFFFFFFFFl;
                            else if (arg instanceof Short)
                                value &= 0xFFFFl;
                            else if (!(arg instanceof Long || arg instanceof Double))
                                value &= 0xFFl;
                            appendUnsigned(value);
                        } else {
                            appendDecimal(value);
                        }
                        break;
                    }
                    case 'e':
                    case 'E': {
                        // Width doubles as the frame limit. A non-Throwable raises
                        // ClassCastException and prints "???"; null prints "null".
                        Throwable t = (Throwable) arg;
                        if (!appendThrowable(t, format == 'E', width))
                            appendString("null");
                        break;
                    }
                }
            } catch (ClassCastException _bad_fmt) {
                reportError(new Exception("%s not compatible with %%%s", arg.getClass(), format));
                appendString("???");
            } catch (NullPointerException _null_arg) {
                reportError(new Exception("null not compatible with %%%s", format));
                appendString("null");
            }

            if (width <= 0)
                return;
            // Example "%05d" with -42: appendDecimal writes "-42", so written is 3 and fill is 2,
            // and the zero padding below yields "-0042".
            int written = count - startCount;
            int fill = width - written;
            if (fill <= 0)
                return;
            char c = zeroPad ? '0' : ' ';
            if (leftAlign) {
                for (int i = written; i < width; i++)
                    append(c);
                return;
            }
            // right-align: move the written text up and pad in front of it, after any sign
            int from = startCount;
            // Zero padding goes after a leading minus; space padding goes before it.
            if (zeroPad && written > 0 && data[from] == '-') {
                ++from;
                --written;
            }
            // Makes room for fill more chars before the written text is shifted right by fill.
            if (count + fill >= data.length)
                grow(count + fill);
            System.arraycopy(data, from, data, from + fill, written);
            count += fill;
            for (int i = from; --fill >= 0; i++)
                data[i] = c;
        }

        /**
         * Recurses into the cause first, so the deepest cause prints first and each outer
         * throwable follows it. width is zeroed meanwhile so appendString does not pad each piece.
         * Returns false only for null.
         */
        public boolean appendThrowable(Throwable t, boolean verbose, int stackSize) {
            if (t == null)
                return false;
            int savedWidth = width;
            width = 0;
            if (appendThrowable(t.getCause(), verbose, stackSize)) {
                appendString(verbose ? "\n" : ", ");
            }
            appendStackTrace(t, verbose, stackSize);
            width = savedWidth;
            return true;
        }

        public void appendStackTrace(Throwable t, boolean verbose, int stackSize) {
            // the '-' flag shows all frames, not only flipboard ones
            boolean showAll = leftAlign;
            boolean noStack = true;
            boolean skipFormat = true;
            boolean ellipsis = false;

            StackTraceElement[] stack = t.getStackTrace();
            // A negative limit uses its magnitude and zero means 20; only frames shown in full
            // count toward it.
            if (stackSize < 0) {
                stackSize = -stackSize;
            } else if (stackSize == 0) {
                stackSize = 20;
            }

            appendString(t.getClass().getName() + ": " + t.getLocalizedMessage());

            for (int i = 0; i < stack.length && stackSize > 0; ++i) {
                StackTraceElement frame = stack[i];
                String clsName = frame.getClassName();
                // Leading frames whose class name starts with Format's name, including its nested
                // classes, are skipped so the trace starts at the caller.
                if (skipFormat) {
                    if (clsName.startsWith(CLASS_NAME))
                        continue;
                    skipFormat = false;
                }

                // Without the '-' flag, frames outside the app's package prefix collapse into a
                // single "..." per consecutive run and do not count toward the limit.
                if (!showAll && !clsName.startsWith("flipboard.")) {
                    if (ellipsis)
                        continue;
                    clsName = "...";
                    ellipsis = true;
                } else {
                    if (!verbose) {
                        int last = clsName.lastIndexOf('.');
                        if (last >= 0) {
                            clsName = clsName.substring(last + 1);
                        }
                        // The short form keeps only the simple class name, as "Name:method:12".
                        clsName = format("%s:%s:%d", clsName, frame.getMethodName(), frame.getLineNumber());
                    } else {
                        clsName = frame.toString();
                    }
                    --stackSize;
                    ellipsis = false;
                }
                noStack = false; // yeah, we saw something.
                appendString(verbose ? "\n    " : ", ");
                appendString(clsName);
            }

            if (noStack)
                appendString("<no stack trace>");
        }

        /**
         * Right-aligned padding is written before the text; left-aligned padding is added
         * afterwards by appendArg. A string as long as width or longer gets no padding.
         */
        public void appendString(String str) {
            final int len = str.length();

            int pad = zeroPad ? '0' : ' ';
            if (!leftAlign && width > 0) {
                int fill = width - len;
                while (--fill >= 0)
                    append((char) pad);
            }

            int count = this.count;
            if (count + len >= data.length)
                grow(count + len);
            str.getChars(0, len, data, this.count);
            this.count += len;
        }

        /**
         * Float.toString is trimmed through BigDecimal with HALF_UP when it has more decimals than
         * precision, but it is never padded with zeros. With precision 2, 1.23456f gives "1.23";
         * with precision 3, 1.5f stays "1.5". NaN and infinities skip rounding.
         */
        public void appendFloat(float f) {
            String str = Float.toString(f);

            if (precision >= 0 && !Float.isNaN(f) && !Float.isInfinite(f)) {
                BigDecimal value = new BigDecimal(str);
                if (value.scale() > precision) {
                    str = value.setScale(precision, RoundingMode.HALF_UP).toPlainString();
                }
            }

            appendString(str);
        }

        /**
         * Long.MIN_VALUE negates to itself, but appendUnsigned reads it as 2^63, giving
         * "-9223372036854775808".
         */
        public void appendDecimal(long lval) {
            if (lval < 0) {
                append('-');
                lval = -lval;
            }
            appendUnsigned(lval);
        }

        private void appendUnsigned(long lval) {
            final int startCount = count;
            int groupCount = 0;
            do {
                // Digits are produced lowest first, so the comma goes before every fourth digit:
                // 1234567 is built as "765,432,1" and reversed to "1,234,567".
                if (grouping && groupCount == 3) {
                    append(',');
                    groupCount = 0;
                }
                // An unsigned shift followed by division by 5 divides by ten even when the top bit
                // is set. Example: 1234 gives quot 617/5 = 123 and digit 4.
                long quot = (lval >>> 1) / 5;
                append((char) ('0' + (lval - quot * 10)));
                lval = quot;
                ++groupCount;
            } while (lval != 0);
            reverseFrom(startCount);
        }

        /**
         * Emits the low nibble first and then reverses, so 255 gives "ff". The unsigned shift ends
         * a negative value after 16 digits.
         */
        public void appendHex(long lval, boolean upper) {
            char[] xied = upper ? HEX_UPPER : HEX_LOWER;
            final int startCount = count;
            do {
                int digit = (int) (lval & 0xF);
                append(xied[digit]);
                lval >>>= 4;
            } while (lval != 0);
            reverseFrom(startCount);
        }

        /**
         * Reverses data[from, count) in place by swapping from both ends.
         */
        public final void reverseFrom(int from) {
            int last = count;
            while (last - from >= 2) {
                char c = data[from];
                data[from] = data[--last];
                data[last] = c;
                ++from;
            }
        }

        /**
         * The new capacity is twice the requested size; the first count chars are copied over.
         */
        public final void grow(int moar) {
            char[] old = data;
            data = new char[moar * 2];
            System.arraycopy(old, 0, data, 0, count);
        }

        /**
         * A fresh Exception captures the current call stack; appendStackTrace drops its leading
         * Format frames.
         */
        public void dumpStack(boolean verbose, int size) {
            appendThrowable(new Exception("dump stack"), verbose, size);
        }

        @Override
        public String toString() {
            return new String(data, 0, count);
        }
    }

    /**
     * Renders only once. With an empty args array no buffer is made, so toString returns the
     * pattern verbatim and "%%" or "%d" stay as typed.
     */
    public final void ensureBuilt() {
        if (args.length > 0 && buffer == null) {
            buffer = new CharBuf(pattern.length() * 3);
            appendFormatted(pattern, args);
        }
    }


    /** Format is used to lazily evaluate the string.
        Evaluation is done here, the buffer is built only once.
     */
    public String toString() {
        // The text is cached, so later changes inside objects referenced by args do not show.
        ensureBuilt();
        return (buffer == null) ? pattern : buffer.toString();
    }

    /** Does not return a Format object. Returns the string.
     */
    public static String format(String pattern, Object ...args) {
        return new Format(pattern, args).toString();
    }

    public static final char[] HEX_LOWER = "0123456789abcdef".toCharArray();
    public static final char[] HEX_UPPER = "0123456789ABCDEF".toCharArray();
    // Frames of this class are left out of exception traces.
    public static final String CLASS_NAME = Format.class.getName();

    /** formatting state of the % spec being processed. */
    public CharBuf buffer;
    /**
     * Zero means no width. It is set from leading digits, from flags followed by digits, or from a
     * '*' argument, and it also serves as the frame limit for %e and %t.
     */
    public int width;
    /**
     * -1 means no precision was given; "%.f" sets it to 0.
     */
    public int precision;
    public boolean zeroPad;
    public boolean leftAlign;
    public boolean grouping;
    /**
     * '*' consumes the next sequential argument as the width, before the value itself.
     */
    public boolean widthFromArg;


    /**
     * Writes into buffer, which must already exist; ensureBuilt creates it, and nested Formats
     * reuse it. objIndex is the next sequential argument.
     */
    public void appendFormatted(String str, Object[] objects) {
        final int max = str.length();

        // plain characters are copied to the buffer as they are.
        int objIndex = 0;
        for (int i = 0; i < max; i++) {
            char c = str.charAt(i);

            if (c != '%') {
                buffer.append(c);
                continue;
            }

            // process % format. this gets messy....
            final int start = i;
            // Reset for every spec so one spec's width cannot leak into the next.
            width = 0;
            ++i;
            if (checkEnd(i, max))
                return;
            c = str.charAt(i);

            // position index "n$"; digits without '$' are the width
            int index = 0;
            // A first digit 1-9 starts either an "n$" position or a width. A leading '0' is a flag
            // instead. "%5d" sets width 5; "%2$s" sets index 2.
            if (c >= '1' && c <= '9') {
                int number = c - '0';
                while (++i < max) {
                    c = str.charAt(i);
                    switch (c) {
                        case '$':
                            // Moves past '$' so flags are read from the following character.
                            ++i;
                            index = number;
                            break;
                        case '0':
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9':
                            number = 10 * number + c - '0';
                            continue;
                        default:
                            width = number;
                            break;
                    }
                    break;
                }
            }

            // flags
            widthFromArg = false;
            zeroPad = false;
            grouping = false;
            leftAlign = false;
            // Flags are parsed only when no width was read, so flags must come before the width:
            // "%-5s" works, while in "%5-s" the '-' becomes the conversion char.
            if (width == 0) {
                boolean isFlag = true;
                while (isFlag) {
                    c = str.charAt(i);
                    switch (c) {
                        case '*':
                            widthFromArg = true;
                            break;
                        case '0':
                            zeroPad = true;
                            break;
                        case ',':
                            grouping = true;
                            break;
                        case '-':
                            leftAlign = true;
                            break;
                        default:
                            isFlag = false;
                            break;
                    }
                    // Stops at the end of the pattern; checkEnd below then reports the cut-off
                    // spec.
                    if (isFlag && ++i >= max)
                        break;
                }

                if (checkEnd(i, max))
                    return;

                // width
                width = 0;
                // Example format("%*d", 5, 42): width 5 comes from the first argument and 42 from
                // the next, giving "   42".
                if (widthFromArg) {
                    if (objIndex >= objects.length) {
                        reportError(new Exception("missing argument for %s at index %d", str.substring(start, i + 1), start));
                    } else {
                        width = ((Number) objects[objIndex]).intValue();
                        objIndex += 1;
                    }
                } else {
                    while (c >= '0' && c <= '9') {
                        width = width * 10 + c - '0';
                        ++i;
                        if (i >= max)
                            break;
                        c = str.charAt(i);
                    }
                }
            }

            if (checkEnd(i, max))
                return;

            // precision
            precision = -1;
            // Digits after '.' build the precision: "%.2f" gives 2.
            if (c == '.') {
                precision = 0;
                while (++i < max) {
                    c = str.charAt(i);
                    switch (c) {
                        case '0':
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9':
                            precision = 10 * precision + c - '0';
                            continue;
                        default:
                            break;
                    }
                    break;
                }
            }

            if (checkEnd(i, max))
                return;

            // "%%" writes one literal '%' and consumes no argument.
            if (c == '%') {
                buffer.append('%');
                continue;
            }

            // 't' appends the current call stack in short form and 'T' in full, with width as the
            // frame limit; neither consumes an argument.
            if (c == 't' || c == 'T') {
                buffer.dumpStack(c == 'T', width);
                continue;
            }

            // an explicit position does not advance the sequential index
            int argIndex = objIndex;
            int nextIndex = objIndex + 1;
            if (index > 0) {
                argIndex = index - 1;
                nextIndex = objIndex;
            }

            // A missing argument is reported, and "???" is written through 's' so padding still
            // applies.
            if (argIndex >= objects.length) {
                reportError(new Exception("missing argument for %s at index %d", str.substring(start, i + 1), start));
                buffer.appendArg('s', "???");
            } else {
                buffer.appendArg(c, objects[argIndex]);
            }
            objIndex = nextIndex;
        }
    }

    /**
     * Returns true, after reporting, when the spec runs past the end; appendFormatted then stops
     * and drops the partial spec.
     */
    public boolean checkEnd(int i, int max) {
        if (i < max)
            return false;
        reportError(new Exception("malformed format: %s at index %d", pattern, i));
        return true;
    }

    /**
     * Only prints to standard output; nothing is thrown.
     */
    public void reportError(RuntimeException exception) {
        System.out.println("ERROR: suppressing format exception: " + exception);
    }

    /**
     * The message is formatted eagerly with this same formatter, so "%%%s" in the patterns above
     * gives '%' followed by the conversion char.
     */
    public static class Exception extends RuntimeException {
        public Exception(String pattern, Object... args) {
            super(new Format(pattern, args).toString());
        }
    }

    public interface Selector<T> {
        String get(T t);
    }
}
