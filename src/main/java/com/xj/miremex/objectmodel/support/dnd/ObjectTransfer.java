package com.xj.miremex.objectmodel.support.dnd;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Moves model objects inside the program by drag and drop or through the clipboard: the object
 * stays here, and only a marker of its type goes through the platform.
 */
public final class ObjectTransfer extends ByteArrayTransfer {

    private static final String TYPE_NAME = "com.xj.miremex.objectTransfer"; //$NON-NLS-1$
    private static final int TYPE_ID = registerType(TYPE_NAME);
    private static final ObjectTransfer instance = new ObjectTransfer();

    private Object object;

    private ObjectTransfer() {
    }

    public static Transfer getInstance() {
        return instance;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    @Override
    public void javaToNative(Object object, TransferData transferData) {
        this.object = object;
        super.javaToNative(TYPE_NAME.getBytes(), transferData);
    }

    /**
     * The object held, when the data is of this transfer's type.
     */
    @Override
    public Object nativeToJava(TransferData transferData) {
        return isSupportedType(transferData) && super.nativeToJava(transferData) != null ? object : null;
    }

    @Override
    protected int[] getTypeIds() {
        return new int[] {TYPE_ID};
    }

    @Override
    protected String[] getTypeNames() {
        return new String[] {TYPE_NAME};
    }
}
