package com.xj.miremex.serialization.imports.mdl;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An expression of a Vensim equation, parsed: numbers, names of variables (possibly with
 * subscripts), calls of functions and lookups, tables written in place, and the operators of
 * Vensim with their precedence (from the lowest: :OR:, :AND:, :NOT:, comparisons, + and -, * and
 * /, signs, ^).
 */
final class MDLExpression {

    enum Type {
        NUMBER, NAME, CALL, UNARY, BINARY, GROUP, TABLE
    }

    private static final Pattern NUMBER = Pattern.compile("(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?"); //$NON-NLS-1$
    private static final Pattern NAME = Pattern.compile("[\\p{L}_$][\\p{L}\\p{N} _$'&%.!]*"); //$NON-NLS-1$
    private static final Pattern QUOTED_NAME = Pattern.compile("\"[^\"]*\""); //$NON-NLS-1$
    private static final Pattern OPERATOR = Pattern.compile(":AND:|:OR:|:NOT:|<=|>=|<>|[-+*/^=<>(),\\[\\]]", //$NON-NLS-1$
            Pattern.CASE_INSENSITIVE);

    final Type type;
    /** The number, the name, the function, the operator or the table as written. */
    final String text;
    final List<MDLExpression> operands;

    private MDLExpression(Type type, String text, List<MDLExpression> operands) {
        this.type = type;
        this.text = text;
        this.operands = operands;
    }

    private MDLExpression(Type type, String text, MDLExpression... operands) {
        this(type, text, List.of(operands));
    }

    /**
     * @throws ParseException when the text is not an expression; its offset is where it stops being
     *             one
     */
    static MDLExpression parse(String text) throws ParseException {
        Parser parser = new Parser(text);
        MDLExpression expression = parser.expression();
        if (parser.token != null) {
            throw parser.error();
        }
        return expression;
    }

    /**
     * The key under which Vensim knows a name: its subscripts, case, quotes and the difference
     * between spaces and underscores do not count.
     */
    static String key(String name) {
        String unquoted = name.replaceFirst("\\[.*", "").trim(); //$NON-NLS-1$ //$NON-NLS-2$
        if (unquoted.length() > 1 && unquoted.startsWith("\"") && unquoted.endsWith("\"")) { //$NON-NLS-1$ //$NON-NLS-2$
            unquoted = unquoted.substring(1, unquoted.length() - 1);
        }
        return unquoted.trim().replaceAll("[\\s_]+", " ").toLowerCase(); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * The terms that this expression adds or subtracts: a - (b + c) gives a, b and c.
     */
    void collectTerms(List<MDLExpression> terms) {
        if (type == Type.BINARY && (text.equals("+") || text.equals("-")) || type == Type.GROUP //$NON-NLS-1$ //$NON-NLS-2$
                || type == Type.UNARY && (text.equals("+") || text.equals("-"))) { //$NON-NLS-1$ //$NON-NLS-2$
            for (MDLExpression operand : operands) {
                operand.collectTerms(terms);
            }
        } else {
            terms.add(this);
        }
    }

    /**
     * The expression as Vensim writes it.
     */
    @Override
    public String toString() {
        switch (type) {
            case CALL:
                StringBuilder call = new StringBuilder(text).append('(');
                for (int i = 0; i < operands.size(); i++) {
                    call.append(i > 0 ? ", " : "").append(operands.get(i)); //$NON-NLS-1$ //$NON-NLS-2$
                }
                return call.append(')').toString();
            case UNARY:
                return text + operands.get(0);
            case BINARY:
                return operands.get(0) + " " + text + " " + operands.get(1); //$NON-NLS-1$ //$NON-NLS-2$
            case GROUP:
                return "(" + operands.get(0) + ")"; //$NON-NLS-1$ //$NON-NLS-2$
            default:
                return text;
        }
    }

    /**
     * This expression and all those inside it, depth first.
     */
    List<MDLExpression> getAll() {
        List<MDLExpression> all = new ArrayList<MDLExpression>();
        all.add(this);
        for (MDLExpression operand : operands) {
            all.addAll(operand.getAll());
        }
        return all;
    }

    /**
     * Reads the tokens of the text and builds the expression from them, by recursive descent.
     */
    private static final class Parser {

        private final String source;
        private int position;
        private int tokenStart;
        /** The token being looked at, upper case for the keyword operators; null at the end. */
        private String token;
        private Type tokenType;

        Parser(String source) throws ParseException {
            this.source = source;
            next();
        }

        MDLExpression expression() throws ParseException {
            MDLExpression left = and();
            while (":OR:".equals(token)) { //$NON-NLS-1$
                next();
                left = new MDLExpression(Type.BINARY, ":OR:", left, and()); //$NON-NLS-1$
            }
            return left;
        }

        private MDLExpression and() throws ParseException {
            MDLExpression left = not();
            while (":AND:".equals(token)) { //$NON-NLS-1$
                next();
                left = new MDLExpression(Type.BINARY, ":AND:", left, not()); //$NON-NLS-1$
            }
            return left;
        }

        private MDLExpression not() throws ParseException {
            if (":NOT:".equals(token)) { //$NON-NLS-1$
                next();
                return new MDLExpression(Type.UNARY, ":NOT:", not()); //$NON-NLS-1$
            }
            return comparison();
        }

        private MDLExpression comparison() throws ParseException {
            MDLExpression left = sum();
            if (isOperator("=", "<>", "<", ">", "<=", ">=")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
                String operator = token;
                next();
                left = new MDLExpression(Type.BINARY, operator, left, sum());
            }
            return left;
        }

        private MDLExpression sum() throws ParseException {
            MDLExpression left = product();
            while (isOperator("+", "-")) { //$NON-NLS-1$ //$NON-NLS-2$
                String operator = token;
                next();
                left = new MDLExpression(Type.BINARY, operator, left, product());
            }
            return left;
        }

        private MDLExpression product() throws ParseException {
            MDLExpression left = sign();
            while (isOperator("*", "/")) { //$NON-NLS-1$ //$NON-NLS-2$
                String operator = token;
                next();
                left = new MDLExpression(Type.BINARY, operator, left, sign());
            }
            return left;
        }

        private MDLExpression sign() throws ParseException {
            if (isOperator("+", "-")) { //$NON-NLS-1$ //$NON-NLS-2$
                String operator = token;
                next();
                return new MDLExpression(Type.UNARY, operator, sign());
            }
            MDLExpression base = primary();
            if (isOperator("^")) { //$NON-NLS-1$
                next();
                return new MDLExpression(Type.BINARY, "^", base, sign()); //$NON-NLS-1$
            }
            return base;
        }

        private MDLExpression primary() throws ParseException {
            if (tokenType == Type.NUMBER) {
                MDLExpression number = new MDLExpression(Type.NUMBER, token);
                next();
                return number;
            }
            if (tokenType == Type.NAME) {
                String name = token;
                next();
                if (isOperator("[")) { //$NON-NLS-1$
                    name += subscripts();
                }
                if (isOperator("(")) { //$NON-NLS-1$
                    next();
                    List<MDLExpression> arguments = new ArrayList<MDLExpression>();
                    if (!isOperator(")")) { //$NON-NLS-1$
                        arguments.add(argument());
                        while (isOperator(",")) { //$NON-NLS-1$
                            next();
                            arguments.add(argument());
                        }
                    }
                    expect(")"); //$NON-NLS-1$
                    return new MDLExpression(Type.CALL, name, arguments);
                }
                return new MDLExpression(Type.NAME, name, Collections.<MDLExpression>emptyList());
            }
            if (isOperator("(")) { //$NON-NLS-1$
                next();
                MDLExpression inner = expression();
                expect(")"); //$NON-NLS-1$
                return new MDLExpression(Type.GROUP, "()", inner); //$NON-NLS-1$
            }
            throw error();
        }

        /**
         * An argument of a call: an expression, or a table written in place, such as the lookup of
         * WITH LOOKUP: ([(0,0)-(1,1)],(0,0),(1,1)).
         */
        private MDLExpression argument() throws ParseException {
            int start = tokenStart;
            if (isOperator("(") && source.substring(position).trim().startsWith("[")) { //$NON-NLS-1$ //$NON-NLS-2$
                int depth = 0;
                do {
                    if (isOperator("(")) { //$NON-NLS-1$
                        depth++;
                    } else if (isOperator(")")) { //$NON-NLS-1$
                        depth--;
                    }
                    next();
                } while (depth > 0 && token != null);
                if (depth > 0) {
                    throw error();
                }
                return new MDLExpression(Type.TABLE, source.substring(start, tokenStart).trim());
            }
            return expression();
        }

        /**
         * The subscripts after a name, as written: "[region, age]".
         */
        private String subscripts() throws ParseException {
            int start = tokenStart;
            next();
            do {
                if (tokenType != Type.NAME) {
                    throw error();
                }
                next();
            } while (isOperator(",") && next());
            expect("]"); //$NON-NLS-1$
            return source.substring(start, tokenStart).replaceAll("\\s+$", ""); //$NON-NLS-1$ //$NON-NLS-2$
        }

        private void expect(String operator) throws ParseException {
            if (!isOperator(operator)) {
                throw error();
            }
            next();
        }

        private boolean isOperator(String... operators) {
            if (tokenType != Type.BINARY) {
                return false;
            }
            for (String operator : operators) {
                if (operator.equals(token)) {
                    return true;
                }
            }
            return false;
        }

        ParseException error() {
            return new ParseException(token == null ? "Unexpected end" : "Unexpected \"" + token + "\"", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    tokenStart);
        }

        /**
         * Moves to the next token; a backslash at the end of a line continues the line.
         *
         * @return true
         */
        private boolean next() throws ParseException {
            while (position < source.length()
                    && (Character.isWhitespace(source.charAt(position)) || source.charAt(position) == '\\')) {
                position++;
            }
            tokenStart = position;
            if (position == source.length()) {
                token = null;
                tokenType = null;
                return true;
            }
            Matcher matcher;
            if ((matcher = match(NUMBER)) != null) {
                tokenType = Type.NUMBER;
            } else if ((matcher = match(QUOTED_NAME)) != null || (matcher = match(NAME)) != null) {
                tokenType = Type.NAME;
            } else if ((matcher = match(OPERATOR)) != null) {
                tokenType = Type.BINARY;
            } else {
                token = source.substring(position, position + 1);
                throw error();
            }
            position = matcher.end();
            token = matcher.group().trim();
            if (tokenType == Type.BINARY) {
                token = token.toUpperCase();
            }
            return true;
        }

        private Matcher match(Pattern pattern) {
            Matcher matcher = pattern.matcher(source).region(position, source.length());
            return matcher.lookingAt() ? matcher : null;
        }
    }
}
