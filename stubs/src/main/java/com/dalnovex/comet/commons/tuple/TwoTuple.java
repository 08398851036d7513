// Stand-in for the maker's common library: a pair of values.
package com.dalnovex.comet.commons.tuple;

public class TwoTuple<A, B> {

    public final A first;
    public final B second;

    public TwoTuple(A first, B second) {
        this.first = first;
        this.second = second;
    }
}
