package com.xj.miremex.serialization;

import com.xj.jdom.patch.PatchedJDOMFactory;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.ElementChildren;
import com.xj.miremex.objectmodel.elements.IContainer;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.library.Library;
import com.xj.miremex.objectmodel.elements.treegroups.ITreeNode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Serializer of the object model: model and library files, XML written and read through JDOM.
 * <p>
 * Each model element is one {@code Element} with its class, id and name, and a {@code Field} for
 * each field that the element keeps (fields marked {@code transient} are not kept): a text for a
 * string, a number, a flag, an enumeration constant or a date; a nested {@code Element} for an
 * element the field's holder owns (its children, or an element whose parent is the holder); a
 * {@code ref} to the id of any other element; {@code Item}s for a list; and an {@code Object}
 * with its own fields for any other value. A reference to an element outside the file is
 * resolved among the open models and libraries when the file is read.
 */
public class ObjectModelSerializerImpl {

    private static final String ELEMENT = "Element"; //$NON-NLS-1$
    private static final String FIELD = "Field"; //$NON-NLS-1$
    private static final String ITEM = "Item"; //$NON-NLS-1$
    private static final String OBJECT = "Object"; //$NON-NLS-1$
    private static final String CLASS = "class"; //$NON-NLS-1$
    private static final String ID = "id"; //$NON-NLS-1$
    private static final String NAME = "name"; //$NON-NLS-1$
    private static final String TYPE = "type"; //$NON-NLS-1$
    private static final String REF = "ref"; //$NON-NLS-1$
    private static final String NULL = "null"; //$NON-NLS-1$
    private static final String KIND = "kind"; //$NON-NLS-1$
    private static final String LIST = "list"; //$NON-NLS-1$
    private static final String CHILDREN = "children"; //$NON-NLS-1$
    private static final String PRODUCT = "product"; //$NON-NLS-1$

    private static Product product;

    /**
     * Sets the product that the models written from now on belong to.
     */
    public static void setProduct(Product product) {
        ObjectModelSerializerImpl.product = product;
    }

    /**
     * Writes the model to the file, with the product it belongs to.
     */
    public static void saveModel(Model model, File file) throws IOException {
        Element root = toElement(model);
        if (product != null) {
            root.setAttribute(PRODUCT, product.name());
        }
        write(root, file);
    }

    /**
     * Reads a model file; the model's file name and folder are those of the file.
     *
     * @throws SerializationException when the file does not parse or holds no model
     */
    public static Model loadModel(File file) throws SerializationException {
        Model model = read(file, Model.class);
        model.setFileName(file.getAbsolutePath());
        model.setModelFolder(file.getAbsoluteFile().getParent());
        return model;
    }

    public static void saveLibrary(Library library, File file) throws IOException {
        write(toElement(library), file);
    }

    /**
     * Reads a library file.
     *
     * @throws SerializationException when the file does not parse or holds no library
     */
    public static Library loadLibrary(File file) throws SerializationException {
        return read(file, Library.class);
    }

    /**
     * The element, with all it holds, as XML.
     */
    public static Element toElement(AbstractModelElement element) {
        Element xml = new Element(ELEMENT);
        xml.setAttribute(CLASS, element.getClass().getName());
        xml.setAttribute(ID, Long.toString(element.getId()));
        if (element.getName() != null) {
            xml.setAttribute(NAME, element.getName());
        }
        writeFields(xml, element, element);
        return xml;
    }

    /**
     * The element that the XML describes, with all it holds. A reference to an element outside
     * the XML is resolved among the open models and libraries, or left empty.
     *
     * @throws SerializationException when the XML does not describe an element
     */
    public static AbstractModelElement fromElement(Element xml) throws SerializationException {
        return fromElement(xml, new HashMap<Long, AbstractModelElement>(), new AtomicBoolean());
    }

    /**
     * As {@link #fromElement(Element)}; references are first resolved among the given elements,
     * to which the elements read are added by id.
     *
     * @param unresolved set to true when a reference finds no element
     */
    static AbstractModelElement fromElement(Element xml, Map<Long, AbstractModelElement> elementsById, AtomicBoolean unresolved)
            throws SerializationException {
        Reader reader = new Reader(elementsById);
        AbstractModelElement element = reader.readElement(xml);
        if (!reader.resolveReferences()) {
            unresolved.set(true);
        }
        return element;
    }

    private static void write(Element root, File file) throws IOException {
        Format format = Format.getPrettyFormat();
        format.setTextMode(Format.TextMode.PRESERVE);
        try (OutputStream out = new FileOutputStream(file)) {
            new XMLOutputter(format).output(new Document(root), out);
        }
    }

    private static <T extends AbstractModelElement> T read(File file, Class<T> kind) throws SerializationException {
        SAXBuilder builder = new SAXBuilder();
        builder.setFactory(new PatchedJDOMFactory());
        Document document;
        try {
            document = builder.build(file);
        } catch (JDOMException e) {
            throw new SerializationException(file + ": " + e.getMessage(), e); //$NON-NLS-1$
        } catch (IOException e) {
            throw new SerializationException(file + ": " + e.getMessage(), e); //$NON-NLS-1$
        }
        AbstractModelElement element = fromElement(document.getRootElement());
        if (!kind.isInstance(element)) {
            throw new SerializationException(file + ": no " + kind.getSimpleName()); //$NON-NLS-1$
        }
        return kind.cast(element);
    }

    /**
     * The fields kept of an object: those of its class and its base classes, but static and
     * transient ones, each name once.
     */
    private static List<Field> keptFields(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        Set<String> names = new HashSet<String>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()
                        && names.add(field.getName())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static void writeFields(Element xml, Object object, AbstractModelElement holder) {
        for (Field field : keptFields(object.getClass())) {
            if (object instanceof AbstractModelElement && (field.getName().equals(ID) || field.getName().equals(NAME))
                    && field.getDeclaringClass() == AbstractModelElement.class) {
                continue;
            }
            Element fieldXml = new Element(FIELD);
            fieldXml.setAttribute(NAME, field.getName());
            try {
                writeValue(fieldXml, field.get(object), holder);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            xml.addContent(fieldXml);
        }
    }

    private static void writeValue(Element xml, Object value, AbstractModelElement holder) {
        if (value == null) {
            xml.setAttribute(NULL, "true"); //$NON-NLS-1$
        } else if (value instanceof String) {
            xml.setText((String) value);
        } else if (value instanceof Number || value instanceof Boolean || value instanceof Character) {
            xml.setAttribute(TYPE, value.getClass().getName());
            xml.setText(value.toString());
        } else if (value instanceof Enum) {
            xml.setAttribute(TYPE, ((Enum<?>) value).getDeclaringClass().getName());
            xml.setText(((Enum<?>) value).name());
        } else if (value instanceof Date) {
            xml.setAttribute(TYPE, Date.class.getName());
            xml.setText(Long.toString(((Date) value).getTime()));
        } else if (value instanceof Class) {
            xml.setAttribute(TYPE, Class.class.getName());
            xml.setText(((Class<?>) value).getName());
        } else if (value instanceof AbstractModelElement) {
            AbstractModelElement element = (AbstractModelElement) value;
            if (isOwned(element, holder)) {
                xml.addContent(toElement(element));
            } else {
                xml.setAttribute(REF, Long.toString(element.getId()));
            }
        } else if (value instanceof ElementChildren) {
            xml.setAttribute(KIND, CHILDREN);
            for (AbstractModelElement child : ((ElementChildren) value).getChildren()) {
                xml.addContent(toElement(child));
            }
        } else if (value instanceof Collection) {
            xml.setAttribute(KIND, LIST);
            for (Object item : (Collection<?>) value) {
                Element itemXml = new Element(ITEM);
                writeValue(itemXml, item, holder);
                xml.addContent(itemXml);
            }
        } else {
            Element objectXml = new Element(OBJECT);
            objectXml.setAttribute(CLASS, value.getClass().getName());
            writeFields(objectXml, value, holder);
            xml.addContent(objectXml);
        }
    }

    /**
     * Whether the field of the holder that refers to the element holds it: the element belongs to
     * no other element, or to the holder but not as one of its children, which are kept apart.
     */
    private static boolean isOwned(AbstractModelElement element, AbstractModelElement holder) {
        AbstractModelElement parent = element.getParent();
        return parent == null
                || parent == holder && !(holder instanceof IContainer && ((IContainer) holder).getChildren().contains(element));
    }

    /**
     * Builds the elements of one file, then resolves the references between them.
     */
    private static final class Reader {

        private final Map<Long, AbstractModelElement> elementsById;
        private final List<Runnable> references = new ArrayList<Runnable>();
        private boolean allFound = true;

        Reader(Map<Long, AbstractModelElement> elementsById) {
            this.elementsById = elementsById;
        }

        AbstractModelElement readElement(Element xml) throws SerializationException {
            if (!ELEMENT.equals(xml.getName())) {
                throw new SerializationException("<" + xml.getName() + "> is no element"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            AbstractModelElement element = (AbstractModelElement) instantiate(xml.getAttributeValue(CLASS));
            try {
                element.setId(Long.parseLong(xml.getAttributeValue(ID)));
            } catch (NumberFormatException e) {
                throw new SerializationException("Element without id: " + xml.getAttributeValue(CLASS), e); //$NON-NLS-1$
            }
            element.setName(xml.getAttributeValue(NAME));
            elementsById.put(element.getId(), element);
            readFields(xml, element, element);
            return element;
        }

        private void readFields(Element xml, Object object, AbstractModelElement holder) throws SerializationException {
            Map<String, Field> fields = new HashMap<String, Field>();
            for (Field field : keptFields(object.getClass())) {
                fields.put(field.getName(), field);
            }
            for (Object child : xml.getChildren(FIELD)) {
                Element fieldXml = (Element) child;
                final Field field = fields.get(fieldXml.getAttributeValue(NAME));
                if (field == null) {
                    throw new SerializationException(object.getClass().getName() + " has no field " + fieldXml.getAttributeValue(NAME)); //$NON-NLS-1$
                }
                final Object target = object;
                if (CHILDREN.equals(fieldXml.getAttributeValue(KIND))) {
                    ElementChildren children = new ElementChildren(holder);
                    for (Object elementXml : fieldXml.getChildren(ELEMENT)) {
                        children.insertBefore(readElement((Element) elementXml), null);
                    }
                    set(field, target, children);
                } else if (LIST.equals(fieldXml.getAttributeValue(KIND))) {
                    set(field, target, readList(fieldXml, field, target, holder));
                } else if (fieldXml.getAttributeValue(REF) != null) {
                    final long id = Long.parseLong(fieldXml.getAttributeValue(REF));
                    references.add(() -> set(field, target, findElement(id)));
                } else {
                    set(field, target, readValue(fieldXml, field.getType(), holder));
                }
            }
        }

        private Collection<Object> readList(Element xml, Field field, Object object, AbstractModelElement holder) throws SerializationException {
            final Collection<Object> list = newCollection(field, object);
            final List<Object> items = new ArrayList<Object>();
            for (Object child : xml.getChildren(ITEM)) {
                Element itemXml = (Element) child;
                if (itemXml.getAttributeValue(REF) != null) {
                    final long id = Long.parseLong(itemXml.getAttributeValue(REF));
                    final int index = items.size();
                    items.add(null);
                    references.add(() -> items.set(index, findElement(id)));
                } else {
                    items.add(readValue(itemXml, Object.class, holder));
                }
            }
            references.add(() -> {
                list.clear();
                list.addAll(items);
            });
            return list;
        }

        @SuppressWarnings("unchecked")
        private static Collection<Object> newCollection(Field field, Object object) {
            if (field.getType().isAssignableFrom(ArrayList.class)) {
                return new ArrayList<Object>();
            }
            if (field.getType().isAssignableFrom(LinkedHashSet.class)) {
                return new LinkedHashSet<Object>();
            }
            try {
                return (Collection<Object>) field.get(object).getClass().getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        private Object readValue(Element xml, Class<?> fieldType, AbstractModelElement holder) throws SerializationException {
            if ("true".equals(xml.getAttributeValue(NULL))) { //$NON-NLS-1$
                return null;
            }
            Element elementXml = xml.getChild(ELEMENT);
            if (elementXml != null) {
                AbstractModelElement element = readElement(elementXml);
                if (holder != null && element.getParent() == null) {
                    element.setParent(holder);
                }
                return element;
            }
            Element objectXml = xml.getChild(OBJECT);
            if (objectXml != null) {
                Object object = instantiate(objectXml.getAttributeValue(CLASS));
                readFields(objectXml, object, holder);
                return object;
            }
            String type = xml.getAttributeValue(TYPE);
            String text = xml.getText();
            if (type == null) {
                return text;
            }
            try {
                Class<?> valueType = Class.forName(type, false, ObjectModelSerializerImpl.class.getClassLoader());
                if (valueType.isEnum()) {
                    return enumConstant(valueType, text);
                }
                if (valueType == Date.class) {
                    return new Date(Long.parseLong(text));
                }
                if (valueType == Class.class) {
                    return Class.forName(text, false, ObjectModelSerializerImpl.class.getClassLoader());
                }
                if (valueType == Character.class) {
                    return text.charAt(0);
                }
                if (!Number.class.isAssignableFrom(valueType) && valueType != Boolean.class) {
                    throw new SerializationException("Not a value type: " + type); //$NON-NLS-1$
                }
                return valueType.getMethod("valueOf", String.class).invoke(null, text); //$NON-NLS-1$
            } catch (ReflectiveOperationException e) {
                throw new SerializationException("Value " + text + " of " + type + ": " + e, e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            } catch (RuntimeException e) {
                throw new SerializationException("Value " + text + " of " + type + ": " + e, e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        private static Object enumConstant(Class<?> type, String name) {
            return Enum.valueOf((Class) type, name);
        }

        private static Object instantiate(String className) throws SerializationException {
            try {
                Class<?> type = Class.forName(className, false, ObjectModelSerializerImpl.class.getClassLoader());
                if (!AbstractModelElement.class.isAssignableFrom(type) && !className.startsWith("com.xj.miremex.") && !className.startsWith("com.miremex.")) { //$NON-NLS-1$ //$NON-NLS-2$
                    throw new SerializationException("Not a class of the model: " + className); //$NON-NLS-1$
                }
                Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                return constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new SerializationException("Cannot make a " + className + ": " + e, e); //$NON-NLS-1$ //$NON-NLS-2$
            } catch (RuntimeException e) {
                throw new SerializationException("Cannot make a " + className + ": " + e, e); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }

        private static void set(Field field, Object object, Object value) {
            try {
                field.set(object, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (IllegalArgumentException e) {
                throw new IllegalStateException(field + " cannot hold " + value, e); //$NON-NLS-1$
            }
        }

        /**
         * The element of the id: one read, or one of the open models and libraries; null when
         * there is none.
         */
        private AbstractModelElement findElement(long id) {
            AbstractModelElement element = elementsById.get(id);
            if (element == null) {
                MiremexWorkspace workspace = MiremexWorkspace.getWorkspace();
                List<ITreeNode> roots = new ArrayList<ITreeNode>(workspace.getModels());
                roots.addAll(workspace.getLibraries());
                for (ITreeNode root : roots) {
                    root.accept(node -> {
                        if (node instanceof AbstractModelElement) {
                            elementsById.putIfAbsent(((AbstractModelElement) node).getId(), (AbstractModelElement) node);
                        }
                    });
                }
                element = elementsById.get(id);
            }
            allFound &= element != null;
            return element;
        }

        /**
         * @return whether every reference found its element
         */
        boolean resolveReferences() {
            for (Runnable reference : references) {
                reference.run();
            }
            return allFound;
        }
    }
}
