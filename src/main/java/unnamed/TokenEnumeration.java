/*
 * Splits a string into tokens separated by any character of a delimiter string, in the manner of
 * StringTokenizer, and hands them out through the Enumeration interface. The public constructor
 * sets the delimiters first and the source second, so setSource has the last say on position,
 * limit and tokenCount. All scanning goes through advance, which moves position one step and
 * reports whether a token ended there. nextToken, hasMoreTokens and countTokens call advance in a
 * loop and stop once a call changes neither position nor pendingEmpty. The look-ahead methods save
 * and restore position and pendingEmpty, so they consume nothing.
 */
package unnamed;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Partial J2SE style implementation of StringTokenizer
 */
public final class TokenEnumeration  implements Enumeration {
    public boolean returnDelimiters;
    /**
     * Highest char among all delimiters; any source char above it is rejected as a delimiter
     * without a string search.
     */
    public char maxDelimiterChar;
    /**
     * Set when advance has just produced an empty token in returnDelimiters mode, so that staying
     * at the same position still counts as progress.
     */
    public boolean pendingEmpty;
    public int limit;
    public String delimiters;
    /**
     * Index of the next char to scan; -1 once the scan has passed the end or the source is empty.
     */
    public int position;
    public String source;
    public int sourceLength;
    /**
     * Chars here end the current token and are themselves returned as one-char tokens, unlike
     * plain delimiters, which are skipped.
     */
    public String extraDelimiters;
    /**
     * Cached number of remaining tokens; any negative value means the count is not known and
     * forces a fresh scan.
     */
    public int tokenCount;
    
    
    private TokenEnumeration(String str, String delim, String extraDelim) {
        this(str, delim, extraDelim, false);
    }
    
    private TokenEnumeration(String str, String delim, String extraDelim, boolean returnDelims) {
        setDelimiters(delim, extraDelim);
        setSource(str);
        setReturnDelimiters(returnDelims);
    }
    
    public TokenEnumeration(String str, String delim) {
        this(str, delim, null);
    }
    
    /* Sets the source of tokenizer to given string and reset
       all internal parameters. */
    private void setSource(String str) {
        if (str == null)
            throw new NullPointerException();

        source = str;
        sourceLength = str.length();
        pendingEmpty = false;
        // An empty source starts out exhausted, so nextToken throws at once and hasMoreTokens
        // returns false.
        position = sourceLength > 0 ? 0 : -1;
        limit = 0;
        tokenCount = -1;
    }
    
    /* Sets delimiter characters by combining delim and extraDelim code.
       Also reset all parameters. */
    private void setDelimiters(String delim, String extraDelim) {
        int i;

        delimiters = delim;
        extraDelimiters = extraDelim;
        // limit marks where scanning began; in returnDelimiters mode advance uses it to spot a
        // delimiter at the start.
        limit = position != -1 ? position : sourceLength;

        maxDelimiterChar = 0;
        for (i = 0; delim != null && i < delim.length(); i++) {
            if (maxDelimiterChar < delim.charAt(i))
                maxDelimiterChar = delim.charAt(i);
        }
        for (i = 0; extraDelim != null && i < extraDelim.length(); i++) {
            if (maxDelimiterChar < extraDelim.charAt(i))
                maxDelimiterChar = extraDelim.charAt(i);
        }
        tokenCount = -1;
    }
    
    public final boolean hasMoreTokens() {
        if (tokenCount == 0)
            return false;
        if (tokenCount > 0)
            return true;

        // Scanning ahead moves position, so both cursor fields are saved here and restored on
        // every exit.
        int savedPosition = position;
        boolean savedPending = pendingEmpty;
        while (true)
        {
            int positionBefore = position;
            boolean pendingBefore = pendingEmpty;
            boolean isToken = advance();
            // No change in either field means advance found nothing left; apart from finding a
            // token, this is the loop's only way out.
            if (position == positionBefore && pendingEmpty == pendingBefore)
                break;
            if (isToken) {
                position = savedPosition;
                pendingEmpty = savedPending;
                return true;
            }
        }
        position = savedPosition;
        pendingEmpty = savedPending;
        return false;
    }
    
    public final String nextToken() {
        int start = position;
        boolean startPending = pendingEmpty;
        boolean isToken = advance();
        // Each advance that returns false has skipped a plain delimiter, so start moves up to the
        // new position; the first true ends the token there. For example, "$1$abc" split on "$":
        // the first call skips '$' and returns "1", the second skips '$' and returns "abc", whose
        // end is sourceLength because indexOfNextDelimiter gave -1.
        for (; position != start || pendingEmpty != startPending; isToken = advance()) {
            if (isToken) {
                tokenCount--;
                if (pendingEmpty) {
                    return "";
                }
                return source.substring(start, position != -1 ? position : sourceLength);
            }
            start = position;
            startPending = pendingEmpty;
        }
        // Reached when the loop sees no progress, including when the source is already used up.
        throw new NoSuchElementException();
    }
    
    public final int countTokens() {
        if (tokenCount >= 0) {
            return tokenCount;
        }
        int count = 0;
        int savedPosition = position;
        boolean savedPending = pendingEmpty;
        while (true) {
            int positionBefore = position;
            boolean pendingBefore = pendingEmpty;
            boolean isToken = advance();
            if (position == positionBefore && pendingEmpty == pendingBefore) {
                break;
            }
            if (isToken) {
                count++;
            }
        }
        position = savedPosition;
        pendingEmpty = savedPending;
        // The count is cached; nextToken lowers it by one per token, so later calls can skip the
        // scan.
        tokenCount = count;
        return count;
    }
    
    /**
     * Steps the scan once and returns true when a token ends at the new position, false when only
     * a delimiter was skipped or nothing is left.
     */
    private boolean advance() {
        if (returnDelimiters && !pendingEmpty) {
            if (limit == position || (position == -1 && sourceLength == limit)) {
                if (sourceLength == limit) {
                    pendingEmpty = true;
                    return true;
                }
                char c = source.charAt(position);
                if ((c <= maxDelimiterChar && delimiters != null && delimiters.indexOf(c) != -1) ||
                (extraDelimiters != null && extraDelimiters.indexOf(c) != -1))
                {
                    pendingEmpty = true;
                    return true;
                }
            }
        } // returnDelimiters
        if (position != -1) {
            char c = source.charAt(position);
            // Two adjacent delimiters after the start give an empty token between them.
            if (returnDelimiters && !pendingEmpty && position > limit) {
                char c1 = source.charAt(position - 1);
                if (c <= maxDelimiterChar && c1 <= maxDelimiterChar && (
                (delimiters != null && delimiters.indexOf(c) != -1) || (extraDelimiters != null && extraDelimiters.indexOf(c) != -1)) && (
                (delimiters != null && delimiters.indexOf(c1) != -1) || (extraDelimiters != null && extraDelimiters.indexOf(c1) != -1)))
                {
                    pendingEmpty = true;
                    return true;
                }
            } // returnDelimiters
            int i;
            // At the last char there is nothing after it, so -1 stands for a token that runs to
            // the end.
            if (position < sourceLength - 1) {
                i = indexOfNextDelimiter(position + 1);
            } else {
                i = -1;
            }
            if (c <= maxDelimiterChar && ((delimiters != null && delimiters.indexOf(c) != -1) ||
            (extraDelimiters != null && extraDelimiters.indexOf(c) != -1))) {
                if (extraDelimiters != null && extraDelimiters.indexOf(c) != -1) {
                    pendingEmpty = false;
                    if (position < sourceLength - 1) {
                        position++;
                    } else {
                        position = -1;
                    }
                    return true;
                }
                // A plain delimiter is stepped over and not reported as a token, so nextToken
                // starts its token after it.
                pendingEmpty = false;
                if (position < sourceLength - 1) {
                    position++;
                } else {
                    position = -1;
                }
                return false;
            }
            // A non-delimiter starts a token that runs up to the next delimiter, or to the end
            // when i is -1.
            position = i;
            pendingEmpty = false;
            return true;
        }
        // trailing delimiter yields an empty token when delimiters are returned
        if (returnDelimiters && !pendingEmpty && sourceLength > 0) {
        char c = source.charAt(sourceLength - 1);
        if (c <= maxDelimiterChar && (
        (delimiters != null && delimiters.indexOf(c) != -1) 
                        || (extraDelimiters != null && extraDelimiters.indexOf(c) != -1))) {
            pendingEmpty = true;
            return true;
        }
        }
        return false;
    }
    
    /**
     * Returns the index of the first delimiter at or after i, or -1 if none comes before the end;
     * callers must pass i below sourceLength.
     */
    private int indexOfNextDelimiter(int i) {
        char c;
        int j;
        for (j = i; (c = source.charAt(j)) > maxDelimiterChar ||
        (delimiters == null || delimiters.indexOf(c) == -1) &&
        (extraDelimiters == null || extraDelimiters.indexOf(c) == -1); j++) {
            if (j == sourceLength - 1) {
                return -1;
            }
        }
        return j;
    }
    
    public final boolean hasMoreElements() {
        return hasMoreTokens();
    }
    
    public final Object nextElement() {
        return nextToken();
    }
    
    /**
     * Changing the mode changes what counts as a token, so the cached count is dropped.
     */
    private void setReturnDelimiters(boolean returnDelims) {
        tokenCount = -1;
        returnDelimiters = returnDelims;
    }
}
