package flipboard.regex;

import flipboard.util.Log;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

//
// Regular expression compiler for a hand-written lexer.
//    All patterns are compiled into one DFA whose states
//    carry the action of the pattern they match.
//

public final class Regex {
    public ArrayList<State> states;
    public ArrayList<Action> actions;
    public boolean compiled;

    /**
     * @brief               A single pattern
     */
    public static final class Action {
        public String pattern;
        public int order;

        /**
         * @brief               Construct an action
         * @param [in] pattern  The pattern
         * @param [in] order    Order of this pattern in lexer ruleset
         */
        public Action(String pattern, int order) {
            this.pattern = pattern;
            this.order = order;
        }
    }

    /**
     * @brief               An edge (transition) from one state to another
     */
    public static final class Edge {
        public State target;
        public boolean negated;
        public BitSet chars;

        /**
         * @brief               Construct an epsilon edge
         */
        public Edge(State target) {
            this.target = target;
        }

        /**
         * @brief               Construct a normal edge
         */
        public Edge(State target, boolean negated, BitSet chars) {
            this.target = target;
            this.negated = negated;
            this.chars = chars;
        }

        /**
         * @brief               Test whether a certain char label matches
         * @param [in] ch       Character code
         * @return              True if this edge consumes the char
         */
        public boolean matches(int ch) {
            // Null chars marks an epsilon edge, which never consumes a character; a negated edge
            // matches every character not in its set.
            return ((this.chars != null) && (this.negated ^ this.chars.get(ch)));
        }

        /**
         * @brief               If ch matches, add our target closure to the set
         * @param [in,out] set  Set of states to add to
         * @param [in] ch       Character code
         */
        public void collectMatching(int ch, BitSet set) {
            if (this.matches(ch)) {
                // In the DFA construction the target's nfaStates holds its precomputed,
                // accepting-only closure.
                set.or(this.target.nfaStates);
            }
        }

        /**
         * @brief               If the edge is negated, add our target closure to the set
         * @param [in,out] set  Set of states to add to
         */
        public void collectAccepted(BitSet set) {
            // Negated edges are the only edges that can also accept characters outside every
            // explicit set, so they form the default transition.
            if (this.negated) {
                set.or(this.target.nfaStates);
            }
        }

        /**
         * @brief               If the edge is epsilon, add our target's e-closure
         * @param [in,out] set  Set of states to add to
         */
        public void addClosure(BitSet set) {
            if (this.chars == null) {
                this.target.epsilonClosure(set);
            }
        }

        public String escapeChar(int i) {
            switch (i) {
            case 9:
                return "\\t";
            case 10:
                return "\\n";
            case 12:
                return "\\f";
            case 13:
                return "\\r";
            case 45:
                return "\\-";
            case 93:
                return "\\]";
            case 91:
                return "\\[";
            default:
                if (i >= 0x20 && i <= 0xff) {
                    return String.valueOf((char) i);
                } else if (i > 0xff) {
                    return "\\u" + i;
                } else {
                    return "\\" + i;
                }
            }
        }

        public String describeSet(BitSet set) {
            StringBuilder buf = new StringBuilder();
            final int n = set.length();
            for (int i = 0; i < n; i++) {
                if (set.get(i)) {
                    // j becomes the last char of this run
                    int j = i;
                    // Runs of consecutive set bits print as ranges; a run of exactly two prints
                    // both chars without a dash, e.g. bits 97-98 give "ab" and 97-99 give "a-c".
                    while ((j + 1 < n) && set.get(j + 1)) {
                        j++;
                    }
                    if (i < j) {
                        if (i + 1 == j) {
                            buf.append(this.escapeChar(i));
                            i = j;
                            buf.append(this.escapeChar(i));
                        } else {
                            buf.append(this.escapeChar(i));
                            buf.append("-");
                            i = j;
                            buf.append(this.escapeChar(i));
                        }
                    } else {
                        buf.append(this.escapeChar(i));
                    }
                }
            }
            return buf.toString();
        }

        public String toString() {
            if (this.chars == null) {
                return "*:" + this.target.id;
            }
            return (this.negated ? "[^" : "[") + this.describeSet(this.chars) + "]:" + this.target.id;
        }
    }

    /**
     * @brief               A single state in the regular expression
     */
    public static final class State {
        public int id;         // State number, also index into Regex.states
        /**
         * Zero means not final; action n refers to actions.get(n - 1).
         */
        public int action;     // For final states, index into Regex.actions + 1
        public ArrayList<Edge> edges;
        public BitSet nfaStates;

        /**
         * @brief               Initialize a state
         */
        public State(int id) {
            this.id = id;
        }

        /**
         * @brief               Initialize a state
         */
        public State(int id, int action) {
            this.id = id;
            this.action = action;
        }

        /**
         * @brief               Adds a state to our list of edges
         * @param [in] edge     The edge to add
         */
        public void addEdge(Edge edge) {
            if (this.edges == null) {
                this.edges = new ArrayList<Edge>();
            }
            this.edges.add(edge);
        }

        /**
         * @brief               Add direct edge or append char to char set
         * @param [in] target   Transition target
         * @param [in] chr      Character for transition
         */
        public void addCharEdge(State target, int chr) {
            if (this.edges == null) {
                this.edges = new ArrayList<Edge>();
            }
            int n = this.edges.size();
            while (n-- > 0) {
                Edge edge = this.edges.get(n);
                // Chars are merged into an existing edge to the same target so each target keeps a
                // single edge.
                if (edge.target == target) {
                    edge.chars.set(chr);
                    return;
                }
            }
            BitSet chars = new BitSet();
            chars.set(chr);
            this.edges.add(new Edge(target, false, chars));
        }

        /**
         * @brief               Add a negated edge or merge chars into its exclusion set
         * @param [in] target   Transition target
         * @param [in] chars    Excluded character set
         */
        public void addNegatedEdge(State target, BitSet chars) {
            if (this.edges == null) {
                this.edges = new ArrayList<Edge>();
            }
            int n = this.edges.size();
            while (n-- > 0) {
                Edge edge = this.edges.get(n);
                if (edge.target == target) {
                    // Two negated edges to one target accept anything outside either set, so the
                    // exclusion sets are intersected.
                    if (edge.negated) {
                        edge.chars.and(chars);
                    } else {
                        // A positive edge merged into a negated one keeps its chars accepted by
                        // removing them from the exclusion set. The passed set is modified and
                        // kept.
                        edge.negated = true;
                        chars.andNot(edge.chars);
                        edge.chars = chars;
                    }
                    return;
                }
            }
            this.edges.add(new Edge(target, true, chars));
        }

        /**
         * @brief               Collect all accepted, rejected characters
         * @param [in,out] pset Set of accepted chars goes here
         * @param [in,out] nset Set of rejected chars goes here
         */
        public void collectTransitions(BitSet pset, BitSet nset) {
            if (this.edges != null) {
                int n = this.edges.size();
                while (n-- > 0) {
                    Edge edge = this.edges.get(n);
                    if (edge.chars != null) {
                        if (edge.negated) {
                            nset.or(edge.chars);
                        } else {
                            pset.or(edge.chars);
                        }
                    }
                }
            }
        }

        /**
         * @brief               Step one transition using a character
         * @param [in] ch       Character code
         * @return              Next state
         */
        public State step(int ch) {
            if (this.edges != null) {
                int n = this.edges.size();
                while (n-- > 0) {
                    // Edges are scanned from the end, so the most recently added matching edge
                    // wins.
                    if (this.edges.get(n).matches(ch)) {
                        return this.edges.get(n).target;
                    }
                }
            }
            return null;
        }

        /**
         * @brief               Add all destination states reachable from this state using ch
         * @param [in] ch       Character code
         * @param [in,out] set  Done set goes here
         */
        public void collectMoves(int ch, BitSet set) {
            if (this.edges != null) {
                int n = this.edges.size();
                while (n-- > 0) {
                    this.edges.get(n).collectMatching(ch, set);
                }
            }
        }

        /**
         * @brief               Add all destination states reachable from this state
         * through negated edges
         * @param [in,out] set  Done set goes here
         */
        public void collectEpsilonTargets(BitSet set) {
            if (this.edges != null) {
                int n = this.edges.size();
                while (n-- > 0) {
                    this.edges.get(n).collectAccepted(set);
                }
            }
        }

        /**
         * @brief               Add all epsilon-reachable states from this to the set.
         * @param [in,out] set  A set of states. Keeps track of all reachable state numbers
         */
        public void epsilonClosure(BitSet set) {
            // Once a closure is cached it is reused; otherwise the id check stops recursion
            // through epsilon cycles.
            if (this.nfaStates != null) {
                set.or(this.nfaStates);
            } else if (!set.get(this.id)) {
                set.set(this.id);
                if (this.edges != null) {
                    int n = this.edges.size();
                    while (n-- > 0) {
                        this.edges.get(n).addClosure(set);
                    }
                }
            }
        }

        /**
         * @brief               Predicate for keeping a state in a closure
         * @return              True if we have an action or a character edge.
         */
        public boolean isAccepting() {
            // States with only epsilon edges are dropped from closures since they neither consume
            // input nor finish a match.
            if (this.action != 0) {
                return true;
            }
            if (this.edges != null) {
                int n = this.edges.size();
                while (n-- > 0) {
                    if (this.edges.get(n).chars != null) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * @brief               Debug and dump
         */
        public String toString() {
            StringBuilder buf = new StringBuilder();
            buf.append(this.id);
            buf.append(":");
            if (this.action != 0) {
                buf.append(" <");
                buf.append(this.action);
                buf.append(">");
            } else {
                buf.append("    ");
            }
            if (this.nfaStates != null) {
                int count = 0;
                buf.append(" {");
                int j = this.nfaStates.length();
                for (int n = 0; n < j; n++) {
                    if (this.nfaStates.get(n)) {
                        if (count++ > 0) {
                            buf.append(",");
                        }
                        buf.append(n);
                    }
                }
                buf.append("}");
            }
            if (this.edges != null) {
                for (int i = 0; i < this.edges.size(); i++) {
                    buf.append(' ');
                    buf.append(this.edges.get(i));
                }
            }
            return buf.toString();
        }
    }

    /**
     * @brief               Add a new action Action
     * @param [in] pattern  String representation of the pattern
     * @param [in] order    Order of this pattern in the lexer ruleset
     */
    public boolean addPattern(String pattern, int order) throws IllegalArgumentException {
        if (this.compiled) {
            throw new RuntimeException("Regex already compiled");
        }
        Action action = new Action(pattern, order);
        this.actions.add(action);
        // Every pattern gets its own final state whose action is the 1-based index of the new
        // action.
        State state = new State(this.states.size(), this.actions.size());
        this.states.add(state);
        try {
            // State 0 is the shared start state, so all patterns become alternatives of one NFA.
            this.parse(new StringReader(pattern), this.states.get(0), state);
            return true;
        } catch (IOException e) {
            Log.main.error("invalid regular expression: '%s', %s", pattern, e.getMessage());
            return false;
        }
    }

    /**
     * @brief Compile the NFA into a DFA.
     */
    public boolean compile() {
        if (this.compiled) {
            Log.main.warning("Regex already compiled");
            return true;
        }

        // Step 1: Create a map of epsilon closures
        ArrayList<State> states = this.states;
        BitSet acceptStates = new BitSet();
        int i = states.size();
        // Closures are computed before any state's nfaStates is used, because epsilonClosure
        // reuses cached sets of reached states.
        while (i-- > 0) {
            State state = states.get(i);
            BitSet done = new BitSet();
            state.epsilonClosure(done);
            state.nfaStates = done;
            if (state.isAccepting()) {
                acceptStates.set(i);
            }
        }

        // Optimization: keep only accepting states in each closure
        i = states.size();
        while (i-- > 0) {
            State state = states.get(i);
            // Removing non-accepting states makes equal DFA state sets compare equal in the index
            // map.
            state.nfaStates.and(acceptStates);
        }

        // Step 2: Generate DFA from NFA
        this.states = new ArrayList<State>();
        State dstate = this.newState();
        dstate.nfaStates = states.get(0).nfaStates;
        Map<BitSet, State> stateIndex = new HashMap<BitSet, State>();
        BitSet stateSet;
        stateIndex.put(dstate.nfaStates, dstate);
        // The list grows while this loop runs, so every newly created DFA state is processed in
        // turn.
        for (i = 0; i < this.states.size(); i++) {
            State newState = this.states.get(i);
            BitSet stateSet1 = newState.nfaStates;
            // Step 2A: For each character, collect all next-states
            // Two sets because of negations
            BitSet pos_chars = new BitSet();
            BitSet neg_chars = new BitSet();
            // First find the action for this NFA state set
            int n;
            int actionNum = 0;
            for (n = stateSet1.length(); n-- > 0;) {
                if (stateSet1.get(n)) {
                    State state = states.get(n);
                    // When several patterns end in the same DFA state the lowest action number,
                    // i.e. the earliest added pattern, wins.
                    if (state.action != 0 && (actionNum == 0 || state.action < actionNum)) {
                        actionNum = state.action;
                    }
                    state.collectTransitions(pos_chars, neg_chars);
                }
            }
            // Chars excluded by negated edges must also be tried one by one, since some other NFA
            // state may accept them positively.
            pos_chars.or(neg_chars);
            newState.action = actionNum;

            // Step 2B: For each positive character, compute the new set
            n = pos_chars.length();
            while (n-- > 0) {
                if (pos_chars.get(n)) {
                    stateSet = new BitSet();
                    // Compute potential next-set
                    int j = stateSet1.length();
                    while (j-- > 0) {
                        if (stateSet1.get(j)) {
                            states.get(j).collectMoves(n, stateSet);
                        }
                    }
                    // See if there is a state for this
                    if (!stateSet.isEmpty()) {
                        State dstate1 = stateIndex.get(stateSet);
                        if (dstate1 == null) {
                            dstate1 = this.newState();
                            stateIndex.put(stateSet, dstate1);
                            dstate1.nfaStates = stateSet;
                        }
                        newState.addCharEdge(dstate1, n);
                    }
                }
            }

            // Step 2C: For all other characters, collect all reachable edges
            // Negated edges can reach other DFA states
            pos_chars.or(neg_chars);
            stateSet = new BitSet();
            int j = stateSet1.length();
            while (j-- > 0) {
                if (stateSet1.get(j)) {
                    states.get(j).collectEpsilonTargets(stateSet);
                }
            }
            // Either the entire default transition is here, or it is nowhere
            if (!stateSet.isEmpty()) {
                State dstate1 = stateIndex.get(stateSet);
                if (dstate1 == null) {
                    dstate1 = this.newState();
                    stateIndex.put(stateSet, dstate1);
                    dstate1.nfaStates = stateSet;
                }
                newState.addNegatedEdge(dstate1, pos_chars);
            }
        }

        // Step 3: Find unmatched action patterns
        BitSet actionSet = new BitSet();

        boolean rc = true;
        for (i = 0; i < this.states.size(); i++) {
            State newState = this.states.get(i);
            int n = newState.action;
            if (n > 0) {
                actionSet.set(n - 1);
            }
            // The NFA sets are dropped after compilation; the DFA uses only edges and actions.
            newState.nfaStates = null;
            // Char 2 is the end-of-input marker; a transition on it must land on a final state,
            // otherwise a pattern has input after $.
            dstate = this.states.get(i).step(2);
            if ((dstate != null) && (dstate.action == 0)) {
                this.dump("compiled");
                Log.main.info("invalid action after $ (state %d)", i);
                rc = false;
            }
        }
        // A pattern whose action reaches no DFA state is fully shadowed by earlier patterns.
        for (i = 0; i < this.actions.size(); i++) {
            if (!actionSet.get(i)) {
                Log.main.debug("pattern never matched: %s", this.actions.get(i).pattern);
                rc = false;
            }
        }
        this.compiled = true;
        return rc;
    }

    public void dump(String name) {
        System.out.println("---- " + name + " ----");
        for (int i = 0; i < this.actions.size(); i++) {
            System.out.println("<" + (i + 1) + "> = /" + this.actions.get(i).pattern + "/ --> " + this.actions.get(i).order);
        }
        for (int i = 0; i < this.states.size(); i++) {
            System.out.println(this.states.get(i));
        }
    }

    /**
     * @brief               Initialize a Regex descriptor object
     */
    public Regex() {
        this.states = new ArrayList<State>();
        this.actions = new ArrayList<Action>();
        this.compiled = false;
        // State 0 is created up front as the common start state.
        this.newState();
    }

    public State newState() {
        State state = new State(this.states.size());
        this.states.add(state);
        return state;
    }

    /**
     * @brief               Do a step of the parser
     * @param [in] reader   Reading stream
     * @param [in] from     Previous end state
     * @param [in] next     This fragment's final state
     */
    public void parse(Reader reader, State from, State next) throws IOException {
        int ch;
        State prev;
        State start = newState();
        // Each fragment begins at a fresh state joined by an epsilon edge, which keeps the repeat
        // operators local to that fragment.
        from.addEdge(new Edge(start));
        // Leading ^ matches the start-of-line marker
        if ((ch = reader.read()) == '^') {
            BitSet bs = new BitSet();
            // Char 1 stands for the start-of-line marker the tokenizer feeds in place of a
            // newline.
            bs.set(1);
            prev = newState();
            start.addEdge(new Edge(prev));
            start = newState();
            prev.addEdge(new Edge(start, false, bs));
            ch = reader.read();
        } else {
            prev = null;
        }
        while (ch >= 0) {
            switch (ch) {
            case '(': {
                prev = newState();
                start.addEdge(new Edge(prev));
                start = newState();
                this.parse(reader, prev, start);
                break;
            }
            // prev is the entry of the last atom and start its exit, so looping exit back to entry
            // repeats it; no prev means nothing to repeat.
            case '+': {         // 1+ repeat
                if (prev == null) {
                    throw new IllegalArgumentException("invalid regex at +");
                }
                start.addEdge(new Edge(prev));
                break;
            }
            case '*': {         // 0+ repeat
                if (prev == null) {
                    throw new IllegalArgumentException("invalid regex at *");
                }
                start.addEdge(new Edge(prev));
                // The extra entry-to-exit edge lets * also match zero times.
                prev.addEdge(new Edge(start));
                break;
            }
            case '?': {
                if (prev == null) {
                    throw new IllegalArgumentException("invalid regex at ?");
                }
                prev.addEdge(new Edge(start));
                break;
            }
            case '\\': {                // escape
                BitSet bs = new BitSet();
                ch = reader.read();
                switch (ch) {                   // short codes
                case 'f':
                    ch = '\f';
                    break;
                case 'n':
                    ch = 10;
                    break;
                case 'r':
                    ch = 13;
                    break;
                case 't':
                    ch = 9;
                    break;
                }
                bs.set(ch);
                prev = newState();
                start.addEdge(new Edge(prev));
                start = newState();
                prev.addEdge(new Edge(start, false, bs));
                break;
            }
            case '[': {         // special [chars]
                BitSet bs = new BitSet();
                ch = reader.read();
                // Despite the name, positive is true for a negated class; the class then also
                // excludes the start and end markers.
                boolean positive = (ch == '^');
                if (positive) {
                    ch = reader.read();
                    bs.set(1);      // BOS
                    bs.set(2);      // EOS
                }
                int prevChar = -1;
                while ((ch >= 0) && (ch != ']')) {
                    if (ch == '-' && prevChar != -1) {
                        // Range
                        int ch2 = reader.read();
                        // A dash just before the closing bracket is literal.
                        if (ch2 == ']') {
                            bs.set('-');
                            break;
                        }
                        // A range includes both ends; if the end is below the start nothing is
                        // added. Reading "-" as a range needs a preceding char, so a leading dash
                        // is literal.
                        while (prevChar <= ch2) {
                            bs.set(prevChar++);
                        }
                        prevChar = -1;
                        ch = reader.read();
                    } else {
                        if (ch == '\\') {               // escape
                            switch (ch = reader.read()) {       // short codes
                            case 'f':
                                ch = '\f';
                                break;
                            case 'n':
                                ch = 10;
                                break;
                            case 'r':
                                ch = 13;
                                break;
                            case 't':
                                ch = 9;
                                break;
                            }
                        }
                        bs.set(ch);
                        prevChar = ch;
                        ch = reader.read();
                    }
                }
                prev = newState();
                start.addEdge(new Edge(prev));
                start = newState();
                prev.addEdge(new Edge(start, positive, bs));
                break;
            }
            case '.': {         // anything
                BitSet bs = new BitSet();
                // Dot excludes newline and the two markers, so it never crosses a line or the ends
                // of input.
                bs.set(10);     // \n rejected
                bs.set(1);      // BOS
                bs.set(2);      // EOS
                prev = newState();
                start.addEdge(new Edge(prev));
                start = newState();
                prev.addEdge(new Edge(start, true, bs));
                break;
            }
            case '|': {         // pattern alternation
                // The current branch ends at the fragment's final state, and a new branch starts
                // from the same entry state.
                start.addEdge(new Edge(next));
                start = newState();
                from.addEdge(new Edge(start));
                prev = null;
                break;
            }
            case ')': {         // ends grouping
                start.addEdge(new Edge(next));
                // The nested call returns at ')' and the outer loop continues reading after it.
                return;
            }
            case '$': {         // end-of-line marker
                BitSet bs = new BitSet();
                // Char 2 is the end-of-input marker the tokenizer probes at the end of a line or
                // input.
                bs.set(2);
                prev = newState();
                start.addEdge(new Edge(prev));
                start = newState();
                prev.addEdge(new Edge(start, false, bs));
                if (reader.read() >= 0) {
                    throw new IllegalArgumentException("stuff after $");
                }
                break;
            }
            default: {
                BitSet bs = new BitSet();
                bs.set(ch);
                prev = newState();
                start.addEdge(new Edge(prev));
                start = newState();
                prev.addEdge(new Edge(start, false, bs));
                break;
            }
            }
            ch = reader.read();
        }
        start.addEdge(new Edge(next));
    }
}
