package com.xj.miremex.util;

/**
 * Two values held together, such as a name and its value.
 */
public class MutablePair<A, B> {

    private A first;
    private B second;

    public MutablePair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }

    public void setSecond(B second) {
        this.second = second;
    }
}
