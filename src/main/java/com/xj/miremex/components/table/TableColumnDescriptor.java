package com.xj.miremex.components.table;

/**
 * Describes a column of a {@link TableToolbarDecorator}: its title, the text it shows for a row and,
 * when it is editable, how a typed text becomes a value, how that value is checked and how the row
 * takes it. The setters return the descriptor so that they can be chained.
 */
public class TableColumnDescriptor {

    private String name;
    private boolean showDefaultValue;
    private LabelProvider<?> labelProvider;
    private boolean editable;
    private CellEditorTypeEnum cellEditorType = CellEditorTypeEnum.TEXT;
    private Converter<String, ?> stringToValueConverter;
    private EditAction<?, ?> editAction;
    private Validator<?, ?> validator;

    public TableColumnDescriptor setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * @param showDefaultValue whether the cell editor opens with the text that the cell shows;
     *            otherwise it opens empty
     */
    public TableColumnDescriptor setShowDefaultValue(boolean showDefaultValue) {
        this.showDefaultValue = showDefaultValue;
        return this;
    }

    public TableColumnDescriptor setLabelProvider(LabelProvider<?> labelProvider) {
        this.labelProvider = labelProvider;
        return this;
    }

    public TableColumnDescriptor setEditable(boolean editable) {
        this.editable = editable;
        return this;
    }

    public TableColumnDescriptor setCellEditorType(CellEditorTypeEnum cellEditorType) {
        this.cellEditorType = cellEditorType;
        return this;
    }

    public TableColumnDescriptor setStringToValueConverter(Converter<String, ?> stringToValueConverter) {
        this.stringToValueConverter = stringToValueConverter;
        return this;
    }

    public TableColumnDescriptor setEditAction(EditAction<?, ?> editAction) {
        this.editAction = editAction;
        return this;
    }

    public TableColumnDescriptor setValidator(Validator<?, ?> validator) {
        this.validator = validator;
        return this;
    }

    String getName() {
        return name;
    }

    boolean isShowDefaultValue() {
        return showDefaultValue;
    }

    LabelProvider<?> getLabelProvider() {
        return labelProvider;
    }

    /**
     * Whether its cells can be edited: it is editable and has an action that gives the row the value.
     */
    boolean isEditable() {
        return editable && editAction != null;
    }

    CellEditorTypeEnum getCellEditorType() {
        return cellEditorType;
    }

    Converter<String, ?> getStringToValueConverter() {
        return stringToValueConverter;
    }

    EditAction<?, ?> getEditAction() {
        return editAction;
    }

    Validator<?, ?> getValidator() {
        return validator;
    }
}
