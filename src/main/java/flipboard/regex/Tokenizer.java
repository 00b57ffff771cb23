package flipboard.regex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Stack;

//
// Hand-written lexer driven by compiled Regex patterns.
//

public class Tokenizer {
    public StringBuilder text;
    public BufferedReader reader;
    public Stack<Regex> regexStack;
    public boolean pendingNewline;
    /// Current line
    public int line;
    /// Current column
    public int column;
    /// Column before the last character read
    public int previousColumn;
    /// Line where current token began
    public int tokenLine;
    /// Token type
    public int tokenType;

    /**
     * @brief               Main Tokenizer
     * @param [i] reader    Source of character data.
     */
    public Tokenizer(Reader reader) {
        this(new BufferedReader(reader));
    }

    public Tokenizer(String str) {
        this(new StringReader(str));
    }

    public Tokenizer(BufferedReader reader) {
        this.text = new StringBuilder();
        this.reader = reader;
        this.pendingNewline = true;
        this.regexStack = new Stack<Regex>();
    }

    public void pushRegex(Regex regex) {
        if (!regex.compiled) {
            throw new RuntimeException("Regex not compiled: " + regex);
        }
        this.regexStack.push(regex);
    }

    /**
     * @brief               Return current token type
     * @return              Value from pattern order.
     */
    public int getTokenType() throws IOException {
        return this.tokenType;
    }

    /**
     * @brief               Return current token
     * @return              Current token's text
     */
    public String getText() {
        return this.text.toString();
    }

    /**
     * @brief               Read the next token
     * @return              The read token type
     */
    public int nextToken() throws IOException {
        this.readToken();
        return this.getTokenType();
    }

    public void readToken() throws IOException {
        // i holds a character to replay instead of reading; -3333 marks it as empty because real
        // reads are at least -1.
        int i = -3333;              // -3333 means the `ch` token will come from the reader
        int ch;
        int j;
        Regex regex = this.regexStack.peek();
        this.text.setLength(0);
        this.tokenType = 0;
        if (this.pendingNewline) {
            this.pendingNewline = false;
            // The replayed newline increments line again, so decrementing first keeps the count
            // unchanged.
            this.line--;
            i = 10;     // Replay the pending newline
        }
        while (((ch = (i == -3333 ? this.reader.read() : i)) >= 0)) {
            i = -3333;
            // Update line/column data.
            if (ch == 13) {
                // A lone CR is treated as a newline; a CRLF pair is folded into one newline.
                this.reader.mark(1);
                if ((ch = this.reader.read()) != 10) {
                    this.reader.reset();
                    ch = 10;
                }
            }
            if (ch == 10) {
                this.tokenLine = ++this.line;
                this.column = this.previousColumn = 0;
                // A newline is fed to the DFA as char 1 so ^ patterns can match after it.
                ch = 1;         // Start-of-line marker
            } else {
                this.tokenLine = this.line;
                this.previousColumn = this.column++;
            }
            // Take an initial step
            Regex.State state;
            if ((state = regex.states.get(0).step(ch)) != null) {
                // So 'ch' matches. Remember the line, column and buffer.
                int action = state.action;
                int line2 = this.line;
                int column2 = this.column;
                // The mark is where input resumes if this first char alone is the longest match;
                // 32768 limits how far a token may run past its last match.
                reader.mark(32768);
                if (ch != 1) {
                    this.text.append((char) ch);
                }
                int bufsize = this.text.length();
                Regex.State endState;
                // Talk to the reader until the state machine dies
                while (((ch = i == -3333 ? reader.read() : i) >= 0)) {
                    i = -3333;
                    if (ch == 13) {
                        if (state.step(2) != null) {
                            reader.mark(1);
                        }
                        if ((ch = reader.read()) != 10) {
                            i = ch;
                            ch = 10;
                        }
                    }
                    if (ch == 10) {
                        this.line++;
                        this.column = 0;
                        // At a newline the end-of-line marker is tried first; if it ends a token
                        // the newline is replayed on the next call as start of line.
                        if ((endState = state.step(2)) != null) {
                            this.tokenType = regex.actions.get(endState.action - 1).order;
                            this.pendingNewline = true;
                            if (i != -3333) {
                                reader.reset();
                            }
                            return;
                        }
                    } else {
                        this.column++;
                    }
                    // The DFA has no transition, so the token ends at the last accepting position
                    // seen.
                    if ((state = state.step(ch)) == null) {
                        // Death. Restore a match in the buffer.
                        if (action != 0) {
                            this.text.setLength(bufsize);
                            this.line = line2;
                            this.column = column2;
                            // Reset returns to the mark taken at the last accepting state, so
                            // extra chars read past it are read again.
                            reader.reset();
                            this.tokenType = regex.actions.get(action - 1).order;
                            return;
                        }
                        // Discard non-match
                        this.text.setLength(0);
                        // Fudge newline
                        if (ch == 10) {
                            this.line--;
                        } else {
                            this.column--;
                        }
                        break;
                    }
                    this.text.append((char) ch);
                    if ((j = state.action) != 0) {
                        // If this state is a match, remember the info.
                        action = j;
                        line2 = this.line;
                        column2 = this.column;
                        bufsize = this.text.length();
                        reader.mark(32768);
                    }
                }
                if (state == null) {
                    // No match: scan again from the char that ended it
                    i = ch;
                    continue;
                }
                // End of input: use the end marker or the last match.
                if ((endState = state.step(2)) != null) {
                    this.tokenType = regex.actions.get(endState.action - 1).order;
                } else if (action != 0) {
                    this.text.setLength(bufsize);
                    this.line = line2;
                    this.column = column2;
                    reader.reset();
                    this.tokenType = regex.actions.get(action - 1).order;
                } else {
                    // -1 means no token: end of input with no match.
                    this.tokenType = -1;
                }
                return;
            }
        }
        this.tokenType = -1;
    }
}
