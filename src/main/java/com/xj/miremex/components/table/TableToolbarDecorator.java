package com.xj.miremex.components.table;

import com.miremex.ui.ValidationMessages;
import com.xj.miremex.views.properties.tabbed.ComplementaryWidgetFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * An editable table with a tool bar above it that adds, removes and pastes rows. The rows (of type
 * T) are made from a list of model values (of type M) by a converter, and turned back into model
 * values by another; with no converter the values are the rows. The columns are given by
 * {@link TableColumnDescriptor}s: a cell that is edited turns its text into a value, checks it with
 * the column's validator and gives it to the column's edit action; a value that is refused leaves
 * the row as it is and its message is shown under the table. New rows are made by the element
 * creator; the add, remove and paste actions are told once the rows have changed.
 */
public class TableToolbarDecorator<T, M> {

    private ComplementaryWidgetFactory widgetFactory;
    private ElementCreator<T> elementCreator;
    private AddAction<T> addAction;
    private RemoveAction<T> removeAction;
    private PasteAction<T> pasteAction;
    private ListToListConverter<M, T> modelToTableInputConverter;
    private ListToListConverter<T, M> tableToModelInputConverter;
    private final List<TableColumnDescriptor> columnDescriptors = new ArrayList<TableColumnDescriptor>();
    private List<T> tableInput = new ArrayList<T>();

    private TableViewer tableViewer;
    private ToolItem addItem;
    private ToolItem removeItem;
    private ToolItem pasteItem;
    private Label messageLabel;

    public static <T, M> TableToolbarDecorator<T, M> create() {
        return new TableToolbarDecorator<T, M>();
    }

    /**
     * @param widgetFactory makes the widgets so that they look like the property pages; null for
     *            plain widgets
     */
    public TableToolbarDecorator<T, M> setWidgetFactory(ComplementaryWidgetFactory widgetFactory) {
        this.widgetFactory = widgetFactory;
        return this;
    }

    /**
     * Without an element creator no row can be added or pasted.
     */
    public TableToolbarDecorator<T, M> setElementCreator(ElementCreator<T> elementCreator) {
        this.elementCreator = elementCreator;
        return this;
    }

    public TableToolbarDecorator<T, M> setAddAction(AddAction<T> addAction) {
        this.addAction = addAction;
        return this;
    }

    public TableToolbarDecorator<T, M> setRemoveButtonAction(RemoveAction<T> removeAction) {
        this.removeAction = removeAction;
        return this;
    }

    public TableToolbarDecorator<T, M> setPasteAction(PasteAction<T> pasteAction) {
        this.pasteAction = pasteAction;
        return this;
    }

    public TableToolbarDecorator<T, M> setModelToTableInputConverter(ListToListConverter<M, T> converter) {
        this.modelToTableInputConverter = converter;
        return this;
    }

    public TableToolbarDecorator<T, M> setTableToModelInputConverter(ListToListConverter<T, M> converter) {
        this.tableToModelInputConverter = converter;
        return this;
    }

    public TableToolbarDecorator<T, M> addColumnDescriptor(TableColumnDescriptor descriptor) {
        columnDescriptors.add(descriptor);
        return this;
    }

    /**
     * Shows the model values as the rows of the table.
     */
    @SuppressWarnings("unchecked")
    public void setInput(List<M> modelInput) {
        List<M> values = modelInput == null ? new ArrayList<M>() : modelInput;
        tableInput = new ArrayList<T>(modelToTableInputConverter != null ? modelToTableInputConverter.convert(values)
                : (List<T>) values);
        if (tableViewer != null && !tableViewer.getControl().isDisposed()) {
            tableViewer.setInput(tableInput);
            showMessage(null);
            updateButtons();
        }
    }

    /**
     * The rows turned back into model values.
     */
    @SuppressWarnings("unchecked")
    public List<M> getModelInput() {
        if (tableToModelInputConverter != null) {
            return tableToModelInputConverter.convert(tableInput);
        }
        return new ArrayList<M>((List<M>) tableInput);
    }

    /**
     * @param live true for the list of rows that the table shows, so that a change to it is a
     *            change of the table; false for a copy of it
     */
    public List<T> getTableInput(boolean live) {
        return live ? tableInput : new ArrayList<T>(tableInput);
    }

    /**
     * The viewer of the table, once the composite is built.
     */
    public TableViewer getTableViewer() {
        return tableViewer;
    }

    /**
     * Builds the tool bar, the table with its columns and the message line in a new composite.
     */
    public Composite buildComposite(Composite parent) {
        Composite composite = widgetFactory != null ? widgetFactory.createComposite(parent) : new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        composite.setLayout(layout);

        ToolBar toolBar = new ToolBar(composite, SWT.FLAT | SWT.RIGHT);
        if (widgetFactory != null) {
            widgetFactory.adapt(toolBar);
        }
        addItem = createItem(toolBar, TableMessages.addButton, new Runnable() {
            @Override
            public void run() {
                addRow();
            }
        });
        removeItem = createItem(toolBar, TableMessages.removeButton, new Runnable() {
            @Override
            public void run() {
                removeSelectedRows();
            }
        });
        pasteItem = createItem(toolBar, TableMessages.pasteButton, new Runnable() {
            @Override
            public void run() {
                pasteFromClipboard();
            }
        });

        Composite tableComposite = widgetFactory != null ? widgetFactory.createComposite(composite) : new Composite(composite, SWT.NONE);
        tableComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        TableColumnLayout columnLayout = new TableColumnLayout();
        tableComposite.setLayout(columnLayout);
        int style = SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL;
        Table table = widgetFactory != null ? widgetFactory.createTable(tableComposite, style) : new Table(tableComposite, style);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        tableViewer = new TableViewer(table);
        tableViewer.setContentProvider(ArrayContentProvider.getInstance());
        for (TableColumnDescriptor descriptor : columnDescriptors) {
            TableViewerColumn column = new TableViewerColumn(tableViewer, SWT.LEFT);
            column.getColumn().setText(descriptor.getName() != null ? descriptor.getName() : ""); //$NON-NLS-1$
            columnLayout.setColumnData(column.getColumn(), new ColumnWeightData(1, 50, true));
            final TableColumnDescriptor columnDescriptor = descriptor;
            column.setLabelProvider(new ColumnLabelProvider() {
                @Override
                public String getText(Object element) {
                    return textOf(columnDescriptor, element);
                }
            });
            if (descriptor.isEditable()) {
                column.setEditingSupport(new ColumnEditingSupport(descriptor));
            }
        }
        table.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                updateButtons();
            }
        });
        table.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.keyCode == SWT.DEL) {
                    removeSelectedRows();
                } else if ((e.stateMask & SWT.MOD1) != 0 && (e.keyCode == 'v' || e.keyCode == 'V')) {
                    pasteFromClipboard();
                }
            }
        });

        messageLabel = widgetFactory != null ? widgetFactory.createLabel(composite, "") : new Label(composite, SWT.NONE); //$NON-NLS-1$
        messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        messageLabel.setForeground(composite.getDisplay().getSystemColor(SWT.COLOR_RED));

        tableViewer.setInput(tableInput);
        updateButtons();
        return composite;
    }

    private ToolItem createItem(ToolBar toolBar, String text, final Runnable action) {
        ToolItem item = new ToolItem(toolBar, SWT.PUSH);
        item.setText(text);
        item.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                action.run();
            }
        });
        return item;
    }

    /**
     * Adds a row made by the element creator before the first selected row, or after the last row
     * when none is selected.
     */
    private void addRow() {
        if (elementCreator == null) {
            return;
        }
        int index = tableViewer.getTable().getSelectionIndex();
        if (index < 0 || index > tableInput.size()) {
            index = tableInput.size();
        }
        T element = elementCreator.create(index);
        tableInput.add(index, element);
        if (addAction != null) {
            addAction.add(index, element);
        }
        showMessage(null);
        tableViewer.refresh();
        tableViewer.getTable().setSelection(index);
        updateButtons();
    }

    private void removeSelectedRows() {
        int[] indices = tableViewer.getTable().getSelectionIndices();
        if (indices.length == 0) {
            return;
        }
        Arrays.sort(indices);
        for (int i = indices.length - 1; i >= 0; i--) {
            if (indices[i] < tableInput.size()) {
                tableInput.remove(indices[i]);
            }
        }
        if (removeAction != null) {
            removeAction.remove(indices);
        }
        showMessage(null);
        tableViewer.refresh();
        updateButtons();
    }

    private void pasteFromClipboard() {
        Clipboard clipboard = new Clipboard(tableViewer.getControl().getDisplay());
        try {
            Object contents = clipboard.getContents(TextTransfer.getInstance());
            if (contents instanceof String) {
                paste((String) contents);
            }
        } finally {
            clipboard.dispose();
        }
    }

    /**
     * Adds a row after the last one for each line of the text, as copied from a spreadsheet: the
     * cells of a line, parted by tabs (or else by semicolons or spaces), go to the columns in their
     * order, each checked and given to the row as if it had been typed. The first refused cell's
     * message is shown.
     */
    private void paste(String text) {
        if (elementCreator == null) {
            return;
        }
        String message = null;
        for (String line : text.split("\\r?\\n|\\r")) { //$NON-NLS-1$
            String trimmed = line.trim();
            if (trimmed.isEmpty()) {
                continue;
            }
            String[] cells = line.indexOf('\t') >= 0 ? line.split("\\t") : trimmed.split(";|\\s+"); //$NON-NLS-1$ //$NON-NLS-2$
            int index = tableInput.size();
            T element = elementCreator.create(index);
            tableInput.add(element);
            for (int column = 0; column < cells.length && column < columnDescriptors.size(); column++) {
                TableColumnDescriptor descriptor = columnDescriptors.get(column);
                if (!descriptor.isEditable()) {
                    continue;
                }
                String error = apply(descriptor, element, cells[column]);
                if (message == null) {
                    message = error;
                }
            }
        }
        if (pasteAction != null) {
            pasteAction.paste();
        }
        showMessage(message);
        tableViewer.refresh();
        updateButtons();
    }

    /**
     * Turns the text into the column's value, checks it and gives it to the row.
     *
     * @return the message saying why the value is refused, or null when the row took it
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private String apply(TableColumnDescriptor descriptor, Object element, String text) {
        Object value;
        try {
            Converter converter = descriptor.getStringToValueConverter();
            value = converter != null ? converter.convert(text.trim()) : text;
        } catch (RuntimeException e) {
            return ValidationMessages.invalidNumberFormat;
        }
        Validator validator = descriptor.getValidator();
        if (validator != null) {
            String error = validator.validate(element, value);
            if (error != null) {
                return error;
            }
        }
        ((EditAction) descriptor.getEditAction()).edit(element, value);
        return null;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static String textOf(TableColumnDescriptor descriptor, Object element) {
        LabelProvider provider = descriptor.getLabelProvider();
        return provider != null ? provider.getText(element) : String.valueOf(element);
    }

    private void showMessage(String message) {
        if (messageLabel != null && !messageLabel.isDisposed()) {
            messageLabel.setText(message != null ? message : ""); //$NON-NLS-1$
            messageLabel.getParent().layout();
        }
    }

    private void updateButtons() {
        if (addItem == null || addItem.isDisposed()) {
            return;
        }
        addItem.setEnabled(elementCreator != null);
        pasteItem.setEnabled(elementCreator != null);
        removeItem.setEnabled(tableViewer.getTable().getSelectionCount() > 0);
    }

    /**
     * Edits the cells of an editable column with a text field.
     */
    private final class ColumnEditingSupport extends EditingSupport {

        private final TableColumnDescriptor descriptor;
        private final CellEditor cellEditor;

        ColumnEditingSupport(TableColumnDescriptor descriptor) {
            super(tableViewer);
            this.descriptor = descriptor;
            this.cellEditor = new TextCellEditor(tableViewer.getTable());
        }

        @Override
        protected CellEditor getCellEditor(Object element) {
            return cellEditor;
        }

        @Override
        protected boolean canEdit(Object element) {
            return descriptor.isEditable();
        }

        @Override
        protected Object getValue(Object element) {
            return descriptor.isShowDefaultValue() ? textOf(descriptor, element) : ""; //$NON-NLS-1$
        }

        @Override
        protected void setValue(Object element, Object value) {
            String text = value == null ? "" : value.toString(); //$NON-NLS-1$
            if (text.trim().isEmpty() && !descriptor.isShowDefaultValue()) {
                // An editor that opened empty and is left empty changes nothing.
                return;
            }
            showMessage(apply(descriptor, element, text));
            getViewer().refresh();
        }
    }
}
