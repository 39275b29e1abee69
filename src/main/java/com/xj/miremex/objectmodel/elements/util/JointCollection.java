package com.xj.miremex.objectmodel.elements.util;

public class JointCollection {
}
