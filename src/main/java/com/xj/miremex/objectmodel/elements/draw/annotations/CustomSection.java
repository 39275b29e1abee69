package com.xj.miremex.objectmodel.elements.draw.annotations;

public class CustomSection {
}
