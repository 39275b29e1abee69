package com.xj.miremex.serialization;

/**
 * Serializer of the object model.
 */
public class ObjectModelSerializerImpl {

    private static Product product;

    /**
     * Sets the product that the models written from now on belong to.
     */
    public static void setProduct(Product product) {
        ObjectModelSerializerImpl.product = product;
    }
}
