package com.xj.miremex.serialization.imports.mdl;

import com.miremex.ui.ConversionLogEntry.Severity;
import com.miremex.ui.JavaClassFactory;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.dimension.Dimension;
import com.xj.miremex.objectmodel.elements.dimension.DimensionItem;
import com.xj.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.xj.miremex.objectmodel.elements.graphical.connections.FlowStockDependenceConnection;
import com.xj.miremex.objectmodel.elements.graphical.connections.Link;
import com.xj.miremex.objectmodel.elements.graphical.variables.DynamicVariable;
import com.xj.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.xj.miremex.serialization.ObjectModelSerializerImpl;
import com.xj.miremex.serialization.SerializationException;
import com.xj.miremex.serialization.imports.ImportLogEntry;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.graphics.Point;

/**
 * Imports a Vensim model (an .mdl file). {@link #parseVensimModel} reads the file: its equations,
 * each {@code name = expression ~ units ~ comment |}, and the views of its sketch, which tell
 * which of the import options apply. {@link #createMireMexModel} then makes a model of them, saved
 * in its file: an agent type "Main" with a stock for each INTEG equation, a flow for each variable
 * that a stock's rate adds or subtracts, a parameter for each constant and an auxiliary for each
 * other equation, each at its place in the views; a dimension for each subscript range; links from
 * each element to those whose formulas read it. The formulas are written in Java. What cannot be
 * imported as written goes to the import log, which is written beside the model.
 */
public class MDLLoader {

    /** The line after which the sketch of the views begins. */
    private static final String SKETCH_MARKER = "\\\\\\---///"; //$NON-NLS-1$
    /** The color of an arrow drawn in the default color. */
    private static final String DEFAULT_COLOR = "-1--1--1"; //$NON-NLS-1$
    /** The space kept between the cells of the views, and around the elements of no view. */
    private static final int MARGIN = 100;

    private boolean addViewNavigationButtons;
    private int alignToGrid;
    private boolean camelCaseSpaces = true;
    private boolean capitalizeFirstLetterOfSubscript;
    private int maxLineLength;
    private boolean resetDefaultArrowColors;
    private ViewsArrangement viewsArrangement = ViewsArrangement.VERTICAL;

    private String modelPath;
    private final List<Equation> equations = new ArrayList<Equation>();
    private final Map<String, List<String>> subscriptRanges = new LinkedHashMap<String, List<String>>();
    /** The views of the sketch, in their order: where each places the variables, by key. */
    private final List<Map<String, Point>> views = new ArrayList<Map<String, Point>>();
    private boolean coloredArrows;
    private List<ImportLogEntry> lastLog = new ArrayList<ImportLogEntry>();

    private MDLLoader() {
    }

    public static MDLLoader newInstance() {
        return new MDLLoader();
    }

    /**
     * Reads the equations and the views of a Vensim model.
     *
     * @throws SerializationException when the file cannot be read, or holds an equation that has
     *             no name, no expression or no units and comment
     */
    public void parseVensimModel(String path, IProgressMonitor monitor) throws SerializationException {
        monitor.beginTask(path, IProgressMonitor.UNKNOWN);
        String text;
        try {
            byte[] bytes = Files.readAllBytes(new File(path).toPath());
            // Vensim marks the files written in UTF-8; the others are in its Latin encoding.
            Charset charset = new String(bytes, 0, Math.min(bytes.length, 7), StandardCharsets.ISO_8859_1)
                    .equals("{UTF-8}") ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1; //$NON-NLS-1$
            text = new String(bytes, charset);
        } catch (IOException e) {
            throw new SerializationException(path + ": " + e.getMessage(), e); //$NON-NLS-1$
        }
        modelPath = path;
        equations.clear();
        subscriptRanges.clear();
        views.clear();
        coloredArrows = false;
        int sketch = text.indexOf(SKETCH_MARKER);
        parseEquations(sketch < 0 ? text : text.substring(0, sketch));
        if (sketch >= 0) {
            parseSketch(text.substring(sketch));
        }
    }

    private void parseEquations(String text) throws SerializationException {
        int start = text.startsWith("{UTF-8}") ? 7 : 0; //$NON-NLS-1$
        for (int end = text.indexOf('|', start); end >= 0; start = end + 1, end = text.indexOf('|', start)) {
            String entry = text.substring(start, end).trim();
            // Groups ("***...*** .Control ***...***~ comment") and macros are no equations.
            if (entry.isEmpty() || entry.startsWith("*") || entry.startsWith(":")) { //$NON-NLS-1$ //$NON-NLS-2$
                continue;
            }
            int line = 1 + countLines(text, text.indexOf(entry, start));
            String[] parts = entry.split("~", 3); //$NON-NLS-1$
            if (parts.length < 3) {
                throw notParsed(line, entry);
            }
            String definition = parts[0].trim();
            int equals = topLevelIndexOf(definition, '=');
            if (equals < 0) {
                int colon = topLevelIndexOf(definition, ':');
                if (colon > 0) {
                    addSubscriptRange(definition.substring(0, colon), definition.substring(colon + 1));
                } else if (definition.indexOf('(') > 0 && definition.endsWith(")")) { //$NON-NLS-1$
                    int open = definition.indexOf('(');
                    equations.add(new Equation(line, definition.substring(0, open), definition.substring(open), true));
                } else {
                    throw notParsed(line, entry);
                }
                continue;
            }
            String left = definition.substring(0, equals).trim();
            String right = definition.substring(equals + 1).trim();
            // Data (:=) and unchangeable (==) equations
            if (left.endsWith(":")) { //$NON-NLS-1$
                left = left.substring(0, left.length() - 1).trim();
            }
            if (right.startsWith("=")) { //$NON-NLS-1$
                right = right.substring(1).trim();
            }
            if (left.isEmpty() || right.isEmpty()) {
                throw notParsed(line, entry);
            }
            equations.add(new Equation(line, left, right, false));
        }
    }

    private void addSubscriptRange(String name, String definition) {
        // A mapping to another range ("-> other") adds no items.
        String items = definition.split("->")[0]; //$NON-NLS-1$
        List<String> names = new ArrayList<String>();
        for (String item : items.split(",")) { //$NON-NLS-1$
            if (!item.trim().isEmpty()) {
                names.add(item.trim());
            }
        }
        subscriptRanges.put(name.trim(), names);
    }

    /**
     * Reads the views: each begins with a line "*name"; a line "10,id,name,x,y,..." places a
     * variable in it, and a line "1,..." draws an arrow, whose twelfth field is its color.
     */
    private void parseSketch(String text) {
        Map<String, Point> view = null;
        for (String line : text.split("\\R")) { //$NON-NLS-1$
            if (line.startsWith("*")) { //$NON-NLS-1$
                view = new LinkedHashMap<String, Point>();
                views.add(view);
            } else if (line.startsWith("///---\\\\\\")) { //$NON-NLS-1$
                break;
            } else if (view != null) {
                List<String> fields = splitFields(line);
                if (fields.size() > 4 && fields.get(0).equals("10")) { //$NON-NLS-1$
                    try {
                        view.putIfAbsent(MDLExpression.key(fields.get(2)),
                                new Point(Integer.parseInt(fields.get(3)), Integer.parseInt(fields.get(4))));
                    } catch (NumberFormatException e) {
                        // not a variable placed in the view
                    }
                } else if (fields.size() > 11 && fields.get(0).equals("1") //$NON-NLS-1$
                        && !fields.get(11).isEmpty() && !fields.get(11).equals(DEFAULT_COLOR)) {
                    coloredArrows = true;
                }
            }
        }
    }

    /**
     * Makes the model of the equations read, with the options set, and saves it.
     *
     * @param folder the folder of the model
     * @param file the path of the model's file; the model is named after it
     * @throws SerializationException when an expression does not parse, or the model cannot be
     *             written
     */
    public Model createMireMexModel(String folder, String file, IProgressMonitor monitor) throws SerializationException {
        lastLog = new ArrayList<ImportLogEntry>();
        monitor.beginTask(file, equations.size() + 1);
        Map<String, MDLExpression> expressions = new LinkedHashMap<String, MDLExpression>();
        Map<String, Equation> byKey = new LinkedHashMap<String, Equation>();
        for (Equation equation : equations) {
            String key = MDLExpression.key(equation.name);
            if (byKey.containsKey(key)) {
                // The other equations of a subscripted variable: its first one is imported.
                log(Severity.WARNING, null, "Line " + equation.line + ": only the first equation of " + equation.name //$NON-NLS-1$ //$NON-NLS-2$
                        + " is imported"); //$NON-NLS-1$
                continue;
            }
            byKey.put(key, equation);
            if (!equation.lookup) {
                try {
                    expressions.put(key, MDLExpression.parse(equation.expression));
                } catch (ParseException e) {
                    throw new SerializationException(modelPath + ", line " + equation.line + ": the equation of " //$NON-NLS-1$ //$NON-NLS-2$
                            + equation.name + " does not parse: " + e.getMessage(), e); //$NON-NLS-1$
                }
            }
        }

        String name = new File(file).getName().replaceFirst("\\.alp$", ""); //$NON-NLS-1$ //$NON-NLS-2$
        Model model = (Model) JavaClassFactory.create(Model.class);
        model.setName(name);
        model.setModelFolder(folder);
        model.setFileName(file);
        ActiveObjectClass main = (ActiveObjectClass) JavaClassFactory.create(ActiveObjectClass.class);
        main.setName("Main"); //$NON-NLS-1$
        model.addModelElement(main);
        for (Map.Entry<String, List<String>> range : subscriptRanges.entrySet()) {
            model.addModelElement(createDimension(range.getKey(), range.getValue()));
        }

        Map<String, List<String>> flowsOfStocks = findFlows(expressions, byKey);
        Set<String> flows = new HashSet<String>();
        for (List<String> stockFlows : flowsOfStocks.values()) {
            flows.addAll(stockFlows);
        }

        Map<String, String> javaNames = new LinkedHashMap<String, String>();
        List<AbstractModelElement> made = new ArrayList<AbstractModelElement>();
        for (Map.Entry<String, Equation> entry : byKey.entrySet()) {
            javaNames.put(entry.getKey(), JavaClassFactory.generateUniqueName(javaName(entry.getValue().name), made));
            if (entry.getValue().lookup) {
                log(Severity.WARNING, null, "Line " + entry.getValue().line + ": the lookup " + entry.getValue().name //$NON-NLS-1$ //$NON-NLS-2$
                        + " is not imported"); //$NON-NLS-1$
                continue;
            }
            MDLExpression expression = expressions.get(entry.getKey());
            AbstractGraphicalElement element;
            if (flowsOfStocks.containsKey(entry.getKey())) {
                element = createVariable(DynamicVariable.Kind.STOCK);
            } else if (flows.contains(entry.getKey())) {
                element = createVariable(DynamicVariable.Kind.FLOW);
            } else if (expression.type == MDLExpression.Type.NUMBER || expression.type == MDLExpression.Type.UNARY
                    && expression.operands.get(0).type == MDLExpression.Type.NUMBER) {
                Parameter parameter = (Parameter) JavaClassFactory.create(Parameter.class);
                parameter.setType("double"); //$NON-NLS-1$
                element = parameter;
            } else {
                element = createVariable(DynamicVariable.Kind.AUXILIARY);
            }
            element.setName(javaNames.get(entry.getKey()));
            made.add(element);
            monitor.worked(1);
        }
        // The formulas, once every name is known.
        int index = 0;
        for (Map.Entry<String, MDLExpression> entry : expressions.entrySet()) {
            AbstractModelElement element = made.get(index++);
            Equation equation = byKey.get(entry.getKey());
            if (element instanceof Parameter) {
                ((Parameter) element).setDefaultValue(javaFormula(entry.getValue(), javaNames, equation));
            } else if (((DynamicVariable) element).getKind() == DynamicVariable.Kind.STOCK) {
                // The initial value; the rate is given by the flows.
                ((DynamicVariable) element).setFormula(javaFormula(entry.getValue().operands.get(1), javaNames, equation));
            } else {
                ((DynamicVariable) element).setFormula(javaFormula(entry.getValue(), javaNames, equation));
            }
        }

        place(made, new ArrayList<String>(expressions.keySet()));
        for (AbstractModelElement element : made) {
            main.addModelElement(element);
        }
        addConnections(main, made, new ArrayList<String>(expressions.keySet()), expressions, flowsOfStocks);

        try {
            new File(folder).mkdirs();
            ObjectModelSerializerImpl.saveModel(model, new File(file));
            writeLog(new File(folder, name + ".log"), model, main); //$NON-NLS-1$
        } catch (IOException e) {
            throw new SerializationException(file + ": " + e.getMessage(), e); //$NON-NLS-1$
        }
        monitor.worked(1);
        return model;
    }

    /**
     * The flows of each stock, by key: the terms of its rate that are variables.
     */
    private Map<String, List<String>> findFlows(Map<String, MDLExpression> expressions, Map<String, Equation> byKey) {
        Map<String, List<String>> flowsOfStocks = new LinkedHashMap<String, List<String>>();
        for (Map.Entry<String, MDLExpression> entry : expressions.entrySet()) {
            MDLExpression integ = entry.getValue();
            if (integ.type == MDLExpression.Type.CALL && MDLExpression.key(integ.text).equals("integ") //$NON-NLS-1$
                    && integ.operands.size() == 2) {
                List<MDLExpression> terms = new ArrayList<MDLExpression>();
                integ.operands.get(0).collectTerms(terms);
                List<String> flows = new ArrayList<String>();
                for (MDLExpression term : terms) {
                    if (term.type == MDLExpression.Type.NAME && expressions.containsKey(MDLExpression.key(term.text))) {
                        flows.add(MDLExpression.key(term.text));
                    } else {
                        log(Severity.WARNING, null, "The rate of " + byKey.get(entry.getKey()).name + " adds " + term //$NON-NLS-1$ //$NON-NLS-2$
                                + ", which is no flow: it is left out"); //$NON-NLS-1$
                    }
                }
                flowsOfStocks.put(entry.getKey(), flows);
            }
        }
        return flowsOfStocks;
    }

    private Dimension createDimension(String name, List<String> items) {
        Dimension dimension = (Dimension) JavaClassFactory.create(Dimension.class);
        dimension.setName(javaName(name));
        for (int i = 0; i < items.size(); i++) {
            String item = javaName(items.get(i));
            if (capitalizeFirstLetterOfSubscript) {
                item = Character.toUpperCase(item.charAt(0)) + item.substring(1);
            }
            dimension.addItem(new DimensionItem(item, i));
        }
        return dimension;
    }

    private static DynamicVariable createVariable(DynamicVariable.Kind kind) {
        DynamicVariable variable = (DynamicVariable) JavaClassFactory.create(DynamicVariable.class);
        variable.setType("double"); //$NON-NLS-1$
        variable.setKind(kind);
        return variable;
    }

    /**
     * Links each element from the elements its formula reads, and each stock from its flows.
     */
    private static void addConnections(ActiveObjectClass main, List<AbstractModelElement> made, List<String> keys,
            Map<String, MDLExpression> expressions, Map<String, List<String>> flowsOfStocks) {
        for (int i = 0; i < keys.size(); i++) {
            AbstractModelElement target = made.get(i);
            List<String> flows = flowsOfStocks.getOrDefault(keys.get(i), List.of());
            for (String flow : flows) {
                main.addModelElement(new FlowStockDependenceConnection(made.get(keys.indexOf(flow)), target));
            }
            Set<String> linked = new HashSet<String>(flows);
            for (MDLExpression read : expressions.get(keys.get(i)).getAll()) {
                String key = MDLExpression.key(read.text);
                if (read.type == MDLExpression.Type.NAME && keys.contains(key) && !key.equals(keys.get(i)) && linked.add(key)) {
                    Link link = (Link) JavaClassFactory.create(Link.class);
                    link.setSource(made.get(keys.indexOf(key)));
                    link.setTarget(target);
                    main.addModelElement(link);
                }
            }
        }
    }

    /**
     * Places each element where the first view that shows it does, the views laid out as
     * arranged, aligned to the grid; the elements of no view go in a column to the right of them.
     */
    private void place(List<AbstractModelElement> elements, List<String> keys) {
        int cellWidth = 0;
        int cellHeight = 0;
        for (Map<String, Point> view : views) {
            for (Point position : view.values()) {
                cellWidth = Math.max(cellWidth, position.x + MARGIN);
                cellHeight = Math.max(cellHeight, position.y + MARGIN);
            }
        }
        int right = 0;
        int unplaced = 0;
        List<AbstractGraphicalElement> notInAnyView = new ArrayList<AbstractGraphicalElement>();
        for (int i = 0; i < keys.size(); i++) {
            AbstractGraphicalElement element = (AbstractGraphicalElement) elements.get(i);
            Point position = null;
            for (int v = 0; v < views.size() && position == null; v++) {
                Point inView = views.get(v).get(keys.get(i));
                if (inView != null) {
                    Point origin = viewsArrangement.getCellOrigin(v, views.size(), cellWidth, cellHeight);
                    position = new Point(origin.x + inView.x, origin.y + inView.y);
                }
            }
            if (position == null) {
                notInAnyView.add(element);
                continue;
            }
            element.setX(align(position.x));
            element.setY(align(position.y));
            right = Math.max(right, position.x);
        }
        for (AbstractGraphicalElement element : notInAnyView) {
            element.setX(align(right + MARGIN));
            element.setY(align(MARGIN / 2 * ++unplaced));
        }
    }

    private int align(int coordinate) {
        return alignToGrid > 0 ? Math.round((float) coordinate / alignToGrid) * alignToGrid : coordinate;
    }

    /**
     * The Java name of a Vensim name, without its subscripts: its words joined in camel case, or by
     * underscores.
     */
    private String javaName(String vensimName) {
        StringBuilder name = new StringBuilder();
        for (String word : vensimName.replaceFirst("\\[.*", "").replace("\"", "").trim().split("[\\s_]+")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
            String part = word.replaceAll("[^\\p{L}\\p{N}_$]", ""); //$NON-NLS-1$ //$NON-NLS-2$
            if (part.isEmpty()) {
                continue;
            }
            if (name.length() > 0) {
                if (camelCaseSpaces) {
                    part = Character.toUpperCase(part.charAt(0)) + part.substring(1);
                } else {
                    name.append('_');
                }
            }
            name.append(part);
        }
        if (name.length() == 0 || !Character.isJavaIdentifierStart(name.charAt(0))) {
            name.insert(0, '_');
        }
        return name.toString();
    }

    /**
     * The expression in Java, broken into lines no longer than the longest allowed.
     */
    private String javaFormula(MDLExpression expression, Map<String, String> javaNames, Equation equation) {
        String formula = toJava(expression, javaNames, equation, false);
        if (maxLineLength <= 0 || formula.length() <= maxLineLength) {
            return formula;
        }
        StringBuilder lines = new StringBuilder();
        int lineStart = 0;
        for (String word : formula.split(" ")) { //$NON-NLS-1$
            if (lines.length() > lineStart && lines.length() - lineStart + 1 + word.length() > maxLineLength) {
                lines.append('\n');
                lineStart = lines.length();
            } else if (lines.length() > lineStart) {
                lines.append(' ');
            }
            lines.append(word);
        }
        return lines.toString();
    }

    private String toJava(MDLExpression e, Map<String, String> javaNames, Equation equation, boolean divisor) {
        List<String> operands = new ArrayList<String>();
        for (int i = 0; i < e.operands.size(); i++) {
            operands.add(toJava(e.operands.get(i), javaNames, equation, e.type == MDLExpression.Type.BINARY
                    && e.text.equals("/") && i == 1 || divisor && (e.type == MDLExpression.Type.GROUP //$NON-NLS-1$
                    || e.type == MDLExpression.Type.UNARY || e.type == MDLExpression.Type.BINARY && i == 0)));
        }
        String key = MDLExpression.key(e.text);
        switch (e.type) {
            case NUMBER:
                // Vensim divides numbers as real numbers.
                return divisor && e.text.matches("\\d+") ? e.text + ".0" : e.text; //$NON-NLS-1$ //$NON-NLS-2$
            case NAME:
                if (javaNames.containsKey(key)) {
                    return javaNames.get(key);
                }
                if (key.equals("time")) { //$NON-NLS-1$
                    return "time()"; //$NON-NLS-1$
                }
                log(Severity.ERROR, null, "Line " + equation.line + ": " + e.text + ", read by " + equation.name //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        + ", has no equation"); //$NON-NLS-1$
                return javaName(e.text);
            case GROUP:
                return "(" + operands.get(0) + ")"; //$NON-NLS-1$ //$NON-NLS-2$
            case UNARY:
                return (e.text.equals(":NOT:") ? "!" : e.text) + operands.get(0); //$NON-NLS-1$ //$NON-NLS-2$
            case BINARY:
                switch (e.text) {
                    case "^": //$NON-NLS-1$
                        return "pow(" + operands.get(0) + ", " + operands.get(1) + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    case "=": //$NON-NLS-1$
                        return operands.get(0) + " == " + operands.get(1); //$NON-NLS-1$
                    case "<>": //$NON-NLS-1$
                        return operands.get(0) + " != " + operands.get(1); //$NON-NLS-1$
                    case ":AND:": //$NON-NLS-1$
                        return operands.get(0) + " && " + operands.get(1); //$NON-NLS-1$
                    case ":OR:": //$NON-NLS-1$
                        return operands.get(0) + " || " + operands.get(1); //$NON-NLS-1$
                    default:
                        return operands.get(0) + " " + e.text + " " + operands.get(1); //$NON-NLS-1$ //$NON-NLS-2$
                }
            case TABLE:
                log(Severity.WARNING, null, "Line " + equation.line + ": the table in the equation of " + equation.name //$NON-NLS-1$ //$NON-NLS-2$
                        + " is not imported"); //$NON-NLS-1$
                return "null"; //$NON-NLS-1$
            default:
                return call(key, e.text, operands, javaNames, equation);
        }
    }

    private String call(String key, String function, List<String> arguments, Map<String, String> javaNames, Equation equation) {
        String list = String.join(", ", arguments); //$NON-NLS-1$
        switch (key) {
            case "if then else": //$NON-NLS-1$
                if (arguments.size() == 3) {
                    return "(" + arguments.get(0) + " ? " + arguments.get(1) + " : " + arguments.get(2) + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                }
                break;
            case "modulo": //$NON-NLS-1$
                if (arguments.size() == 2) {
                    return "(" + arguments.get(0) + " % " + arguments.get(1) + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                }
                break;
            case "min": case "max": case "abs": case "exp": case "sqrt": case "sin": case "cos": case "tan": //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
                return key + "(" + list + ")"; //$NON-NLS-1$ //$NON-NLS-2$
            case "ln": //$NON-NLS-1$
                return "log(" + list + ")"; //$NON-NLS-1$ //$NON-NLS-2$
            case "integer": //$NON-NLS-1$
                return "(double) (long) (" + list + ")"; //$NON-NLS-1$ //$NON-NLS-2$
            case "power": //$NON-NLS-1$
                return "pow(" + list + ")"; //$NON-NLS-1$ //$NON-NLS-2$
            default:
                if (javaNames.containsKey(key)) {
                    // A lookup, called with its input.
                    return javaNames.get(key) + "(" + list + ")"; //$NON-NLS-1$ //$NON-NLS-2$
                }
        }
        log(Severity.WARNING, null, "Line " + equation.line + ": the function " + function.toUpperCase(Locale.ROOT) //$NON-NLS-1$ //$NON-NLS-2$
                + " in the equation of " + equation.name + " has no counterpart"); //$NON-NLS-1$ //$NON-NLS-2$
        return javaName(function.toLowerCase(Locale.ROOT)) + "(" + list + ")"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    private void log(Severity severity, AbstractModelElement element, String message) {
        lastLog.add(new ImportLogEntry(severity, element, message));
    }

    /**
     * Writes what the import made, then the messages of the import log.
     */
    private void writeLog(File file, Model model, ActiveObjectClass main) throws IOException {
        try (PrintWriter out = new PrintWriter(file, StandardCharsets.UTF_8)) {
            out.println(modelPath + " -> " + model.getFileName()); //$NON-NLS-1$
            out.println(main.getStockVariables().size() + " stocks, " + main.getFlows().size() + " flows, " //$NON-NLS-1$ //$NON-NLS-2$
                    + main.getAuxVariables().size() + " auxiliaries, " + main.getParameters().size() + " parameters, " //$NON-NLS-1$ //$NON-NLS-2$
                    + model.getDimensions().size() + " dimensions"); //$NON-NLS-1$
            for (ImportLogEntry entry : lastLog) {
                out.println(entry.getSeverity() + ": " + entry.getMessage()); //$NON-NLS-1$
            }
        }
    }

    /**
     * @return the messages of the last import; empty when all was imported as written
     */
    public List<ImportLogEntry> getLastLog() {
        return lastLog;
    }

    /**
     * Whether the model has subscript items whose names begin with a small letter.
     */
    public boolean isActualCapitalizeFirstLetterOfSubscript() {
        for (List<String> items : subscriptRanges.values()) {
            for (String item : items) {
                if (Character.isLowerCase(item.charAt(0))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Whether the model has views to arrange so: more than one, and more than two for a square
     * grid.
     */
    public boolean isActualViewsArrangement(ViewsArrangement arrangement) {
        return views.size() > (arrangement == ViewsArrangement.SQUARE_GRID ? 2 : 1);
    }

    /**
     * Whether the model has more than one view to go between.
     */
    public boolean isActualAddViewNavigationButtons() {
        return views.size() > 1;
    }

    /**
     * Whether the model has arrows drawn in a color of their own.
     */
    public boolean isActualResetDefaultArrowColors() {
        return coloredArrows;
    }

    public void setAddViewNavigationButtons(boolean addViewNavigationButtons) {
        this.addViewNavigationButtons = addViewNavigationButtons;
    }

    /**
     * @param alignToGrid the step of the grid the elements are placed on, in pixels; 0 for none
     */
    public void setAlignToGrid(int alignToGrid) {
        this.alignToGrid = alignToGrid;
    }

    /**
     * @param camelCaseSpaces whether the words of a name are joined in camel case rather than by
     *            underscores
     */
    public void setCamelCaseSpaces(boolean camelCaseSpaces) {
        this.camelCaseSpaces = camelCaseSpaces;
    }

    public void setCapitalizeFirstLetterOfSubscript(boolean capitalizeFirstLetterOfSubscript) {
        this.capitalizeFirstLetterOfSubscript = capitalizeFirstLetterOfSubscript;
    }

    /**
     * @param maxLineLength the length of the longest line of a formula; 0 for no limit
     */
    public void setMaxLineLength(int maxLineLength) {
        this.maxLineLength = maxLineLength;
    }

    public void setResetDefaultArrowColors(boolean resetDefaultArrowColors) {
        this.resetDefaultArrowColors = resetDefaultArrowColors;
    }

    public void setViewsArrangement(ViewsArrangement viewsArrangement) {
        this.viewsArrangement = viewsArrangement;
    }

    private SerializationException notParsed(int line, String entry) {
        return new SerializationException(modelPath + ", line " + line + ": the equation does not parse: " + entry); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private static int countLines(String text, int end) {
        int lines = 0;
        for (int i = 0; i < end; i++) {
            if (text.charAt(i) == '\n') {
                lines++;
            }
        }
        return lines;
    }

    /**
     * The first place of the character outside parentheses, brackets and quotes, or -1.
     */
    private static int topLevelIndexOf(String text, char wanted) {
        int depth = 0;
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (!quoted && (c == '(' || c == '[')) {
                depth++;
            } else if (!quoted && (c == ')' || c == ']')) {
                depth--;
            } else if (!quoted && depth == 0 && c == wanted) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The comma-separated fields of a line of the sketch; a field in quotes may hold commas.
     */
    private static List<String> splitFields(String line) {
        List<String> fields = new ArrayList<String>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        for (char c : line.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
            } else if (c == ',' && !quoted) {
                fields.add(field.toString());
                field.setLength(0);
                continue;
            }
            field.append(c);
        }
        fields.add(field.toString());
        return fields;
    }

    /**
     * One equation as written: the name (with its subscripts) and the expression, and the line it
     * begins on. Its units and comment are not imported.
     */
    private static final class Equation {
        final int line;
        final String name;
        final String expression;
        /** Whether it defines a lookup: its expression is then the table. */
        final boolean lookup;

        Equation(int line, String name, String expression, boolean lookup) {
            this.line = line;
            this.name = name.trim();
            this.expression = expression;
            this.lookup = lookup;
        }
    }
}
