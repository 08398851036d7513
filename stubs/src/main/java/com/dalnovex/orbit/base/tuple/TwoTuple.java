// Stand-in for the maker's base library: a pair of values.
package com.dalnovex.orbit.base.tuple;

public class TwoTuple<A, B> {

    public final A first;
    public final B second;

    public TwoTuple(A first, B second) {
        this.first = first;
        this.second = second;
    }
}
