package com.xj.miremex.objectmodel.elements.graphical;

import com.xj.miremex.codegen.IGeneratable;
import com.xj.miremex.objectmodel.elements.AccessTypeEnum;
import com.xj.miremex.objectmodel.elements.MethodArgument;

import java.util.ArrayList;
import java.util.List;

/**
 * A function of an agent type: a method of the class generated for it, with its arguments and
 * the code of its body.
 */
public class Function extends AbstractGraphicalElement implements IGeneratable {

    static {
        declareProperty(Function.class, "Body", Function::getBody, (f, v) -> f.setBody((String) v)); //$NON-NLS-1$
    }

    private AccessTypeEnum access = AccessTypeEnum.publicAccess;
    private boolean staticFunction;
    private ReturnModificatorEnum returnModificator = ReturnModificatorEnum.JUST_ACTION;
    private String returnType;
    private List<MethodArgument> arguments = new ArrayList<MethodArgument>();
    private String body;
    private String customModifierCode;

    /**
     * The access of the method; public unless set.
     */
    public AccessTypeEnum getAccess() {
        return access;
    }

    public void setAccess(AccessTypeEnum access) {
        this.access = access;
    }

    public boolean isStaticFunction() {
        return staticFunction;
    }

    public void setStaticFunction(boolean staticFunction) {
        this.staticFunction = staticFunction;
    }

    public ReturnModificatorEnum getReturnModificator() {
        return returnModificator;
    }

    public void setReturnModificator(ReturnModificatorEnum returnModificator) {
        this.returnModificator = returnModificator;
    }

    /**
     * The Java type of the value returned, when the function returns one.
     */
    public String getReturnType() {
        return returnType;
    }

    public void setReturnType(String returnType) {
        this.returnType = returnType;
    }

    public List<MethodArgument> getArguments() {
        return arguments;
    }

    public void setArguments(List<MethodArgument> arguments) {
        this.arguments = arguments;
    }

    /**
     * The code of the method's body, without its braces.
     */
    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Code written before the method's declaration besides its access, e.g. annotations; or null.
     */
    public String getCustomModifierCode() {
        return customModifierCode;
    }

    public void setCustomModifierCode(String customModifierCode) {
        this.customModifierCode = customModifierCode;
    }

    /**
     * The copy has its own list of arguments.
     */
    @Override
    public Function clone() throws CloneNotSupportedException {
        Function copy = (Function) super.clone();
        copy.arguments = new ArrayList<MethodArgument>(arguments);
        return copy;
    }
}
